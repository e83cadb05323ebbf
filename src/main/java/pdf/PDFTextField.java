/*
 * Binds a PDF form field to a component value. On output it writes an FDF field dictionary with /T
 * set to the PDF name and, unless the bound value is the default tag, a /V literal string. On
 * input it copies the form value named by the PDF name into the binding unless a readOnly binding
 * exists. Errors while reading or writing the binding are rethrown as PDFException, and subclasses
 * change only how the value is written.
 */
package pdf;

import next.util.ImmutableHashtable;
import next.util.NextObject;
import next.wo.Context;
import next.wo.Element;
import next.wo.Request;
import next.wo.Response;

public class PDFTextField extends PDFDynamicElement {
  private NextObject _value;
  private static final String valueKeyword = "value";
  private static final String readOnlyKeyword = "readOnly";
  private String _readOnly;

  public static final String defaultValueTag = "<PDFTextField::Default>";

  public PDFTextField(String elementName, ImmutableHashtable associations,
		      Element children) {
    super(elementName, associations, children);


    if (associations.get(valueKeyword) != null)
      _value = (NextObject) associations.get(valueKeyword);

    if (associations.get(readOnlyKeyword) != null) {
      _readOnly =
	(String) ((NextObject) associations.get(readOnlyKeyword)).valueForKey(
									      "value");
    }
  }

  public void appendToResponse(Response response, Context context) {
    // Writes the field as an FDF dictionary: the field name as /T and,
    // unless it still holds the default tag, the value as /V.

    int newline = 13;

    response.appendContentString("<<");
    // Byte 13 is a carriage return, used as the line separator inside the dictionary.
    response.appendContentCharacter((byte) newline);
    response.appendContentString("/T ");
    response.appendContentString("(" + pdfName() + ") ");	
    response.appendContentCharacter((byte) newline);
    
    String value = "";
    try {
      if (_value != null)
        value = (String)_value.valueForKey("value");
    } catch (Throwable e) {
        throw new PDFException("Problem accessing value of " + pdfName() + ": " + e);
    }

    // A null or missing value still writes an empty /V () entry, because only the default tag
    // suppresses /V.
    if (value == null)
      value = "";

    if (!value.equals(defaultValueTag))
      appendValueToResponse(value, response, context);
    
    response.appendContentString(" >> ");
  }

  public void appendValueToResponse(String value, Response response,
				    Context context) {
    response.appendContentString("/V (");
    response.appendContentString(escapeLiteralString(value));
    response.appendContentString(") ");
  }

  /**
   * Backslashes and parentheses get a backslash prefix so that the value cannot close the PDF
   * literal early; for example, a(b) becomes a\(b\).
   */
  static String escapeLiteralString(String value) {
    StringBuffer buf = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' || c == '(' || c == ')')
        buf.append('\\');
      buf.append(c);
    }
    return buf.toString();
  }

  public void takeValuesFromRequest(Request request, Context context) {
    try {
      // Any readOnly binding, whatever its value, blocks the write.
      if (_readOnly == null)
	_value.takeValueForKey(request.formValueForKey(pdfName()), "value");	
    } catch (Throwable e) {
        throw new PDFException("Problem setting value of " + pdfName() + ": " + e);
      }
    super.takeValuesFromRequest(request, context);
  }
}
