/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * the content, as ISO-8859-1 bytes, and the headers that the server sends.
 */
package next.wo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
  private final ByteArrayOutputStream _content = new ByteArrayOutputStream();
  private final Map<String, String> _headers = new LinkedHashMap<>();

  public void appendContentString(String string) {
    _content.writeBytes(string.getBytes(StandardCharsets.ISO_8859_1));
  }

  public void appendContentCharacter(byte character) {
    _content.write(character);
  }

  /** The value comes first. */
  public void setHeader(String value, String key) {
    _headers.put(key, value);
  }

  public byte[] content() {
    return _content.toByteArray();
  }

  public Map<String, String> headers() {
    return Collections.unmodifiableMap(_headers);
  }
}
