/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * a page, whose template is read from its <name>.html and <name>.wod resources.
 */
package next.wo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Component extends Element {
  WebApplication _application;

  /** The class's simple name, which names the component's resources. */
  public String name() {
    return getClass().getSimpleName();
  }

  public WebApplication application() {
    return _application;
  }

  public Element templateWithName(String name) {
    String html = application().resourceManager().pathForResourceNamedInFramework(name + ".html", null);
    String wod = application().resourceManager().pathForResourceNamedInFramework(name + ".wod", null);
    if (html == null || wod == null)
      throw new IllegalStateException("No template " + name + ".html/" + name + ".wod for component " + name());
    try {
      return templateWithHTMLString(Files.readString(Path.of(html), StandardCharsets.ISO_8859_1),
                                    Files.readString(Path.of(wod), StandardCharsets.ISO_8859_1));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static Element templateWithHTMLString(String html, String wod) {
    return Template.parse(html, wod);
  }

  public void appendToResponse(Response response, Context context) {
    context._component = this;
    templateWithName(name()).appendToResponse(response, context);
  }

  public void takeValuesFromRequest(Request request, Context context) {
    context._component = this;
    templateWithName(name()).takeValuesFromRequest(request, context);
  }

  public Element invokeAction(Request request, Context context) {
    context._component = this;
    return templateWithName(name()).invokeAction(request, context);
  }
}
