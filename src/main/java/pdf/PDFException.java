/*
 * Unchecked exception used for failures with PDF fields and templates.
 */
package pdf;

public class PDFException extends RuntimeException
{
  public PDFException(String s)
  {
    super(s);
  }
}
