/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers.
 * The URL /Page opens a new page of that name; /Page/elementID is a click on that element of Page,
 * with the form fields posted as application/x-www-form-urlencoded.
 */
package next.wo;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
  private final String _page;
  private final String _senderID;
  private final String _applicationHost;
  private final Map<String, String> _formValues = new HashMap<>();

  public Request(String path, String applicationHost, String formContent) {
    String[] parts = path.replaceFirst("^/", "").split("/", 2);
    _page = parts[0];
    _senderID = parts.length > 1 ? parts[1] : "";
    _applicationHost = applicationHost;
    for (String pair : formContent.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0)
        _formValues.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
    }
  }

  private static String decode(String string) {
    return URLDecoder.decode(string, StandardCharsets.UTF_8);
  }

  /** The posted value of the field of that name; null where the field was not posted. */
  public String formValueForKey(String key) {
    return _formValues.get(key);
  }

  /** The element ID that the URL names; "" where it names none. */
  public String senderID() {
    return _senderID;
  }

  /** The page that sent the request; "" where the request only opens a page. */
  public String pageName() {
    return _senderID.equals("") ? "" : _page;
  }

  /** The host and port that the client asked for, e.g. localhost:8080. */
  public String applicationHost() {
    return _applicationHost;
  }

  String requestedPageName() {
    return _page;
  }
}
