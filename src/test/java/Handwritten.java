import pdf.PdfComponent;

/** A page whose template is the hand-written Handwritten.html and Handwritten.wod. */
public class Handwritten extends PdfComponent {
  public String given = "by hand";
}
