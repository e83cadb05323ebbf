/*
 * Static PDF component with only a package-private no-argument constructor.
 */
import pdf.PdfStaticComponent;

public class Mechanics extends PdfStaticComponent
{
    Mechanics() { }
}
