/*
 * Text field variant that writes its value as a PDF name object instead of a literal string. Each
 * character outside printable ASCII, and each PDF delimiter or '#', is written as '#' followed by
 * two uppercase hex digits.
 */
package pdf;

import next.util.ImmutableHashtable;
import next.wo.Context;
import next.wo.Element;
import next.wo.Response;

public class PDFCheckBox extends PDFTextField {
  public PDFCheckBox(String elementName, ImmutableHashtable associations,
		     Element children) {
    super(elementName, associations, children);
  }

  public void appendValueToResponse(String value, Response response,
				    Context context)
  {
    response.appendContentString("/V /");
    response.appendContentString(escapeName(value));
  }

  private static String escapeName(String value) {
    StringBuffer buf = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < 0x21 || c > 0x7E || "#()<>[]{}/%".indexOf(c) >= 0) {
        // Only the low eight bits are encoded; for example, a space (0x20) becomes #20.
        int b = c & 0xFF;
        buf.append('#');
        buf.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
        buf.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
      } else {
        buf.append(c);
      }
    }
    return buf.toString();
  }
}
