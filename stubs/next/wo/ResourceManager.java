/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * finds the application's resource files (src/main/resources) on the class path.
 */
package next.wo;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceManager {
  /** The URL path under which the server serves the resource files. */
  static final String urlPrefix = "/resources/";

  /** The absolute path of the resource file; null where there is none. */
  public String pathForResourceNamedInFramework(String name, String framework) {
    URL url = ResourceManager.class.getClassLoader().getResource(name);
    if (url == null || !url.getProtocol().equals("file"))
      return null;
    try {
      return new File(url.toURI()).getAbsolutePath();
    } catch (URISyntaxException e) {
      return null;
    }
  }

  public String urlForResourceNamedInFramework(String name, String framework) {
    return urlPrefix + name;
  }
}
