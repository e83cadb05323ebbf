/*
 * PDF page that shows the message the tax form sets on submission.
 */
import pdf.PdfComponent;

public class ThankYou extends PdfComponent {
  public String message;
}
