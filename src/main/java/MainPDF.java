/*
 * PDF component whose action opens the TenFortyEZ page by name.
 */
import next.wo.Component;

import pdf.PdfComponent;

public class MainPDF extends PdfComponent
{
  public Component File1040EZ() { return application().pageWithName("TenFortyEZ"); }

}
