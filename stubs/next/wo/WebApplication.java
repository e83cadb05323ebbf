/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers.
 * Like the host, main creates the class named Application and sends it every request; it serves
 * HTTP on localhost, port -Dport (8080 by default). GET /Page opens a new page of that name;
 * POST /Page/elementID clicks that element of a new Page with the posted form fields; GET under
 * /resources/ serves a resource file.
 */
package next.wo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebApplication {
  private final ResourceManager _resourceManager = new ResourceManager();

  public ResourceManager resourceManager() {
    return _resourceManager;
  }

  /** A new instance of the component class of that name, whatever its constructor's access. */
  public Component pageWithName(String name) {
    try {
      Constructor<? extends Component> constructor
        = Class.forName(name).asSubclass(Component.class).getDeclaredConstructor();
      constructor.setAccessible(true);
      Component page = constructor.newInstance();
      page._application = this;
      return page;
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new IllegalArgumentException("No page named " + name + ": " + e, e);
    }
  }

  /**
   * A new page of the name that the request names takes the posted values and runs the click, if
   * any; the page that the click returns (this one where it returns null) draws the response.
   */
  public Response handleRequest(Request request) {
    Component page = pageWithName(request.requestedPageName());
    Context context = new Context(request, page);
    if (!request.senderID().equals("")) {
      page.takeValuesFromRequest(request, context);
      Element next = page.invokeAction(request, context);
      if (next != null)
        context._page = (Component) next;
    }
    Response response = new Response();
    context._page.appendToResponse(response, context);
    return response;
  }

  public static void main(String[] args) throws Exception {
    WebApplication application
      = (WebApplication) Class.forName("Application").getDeclaredConstructor().newInstance();
    int port = Integer.getInteger("port", 8080);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", application::serve);
    server.start();
    System.out.println("Serving on http://localhost:" + port + "/MainPDF");
  }

  private void serve(HttpExchange exchange) throws IOException {
    int status = 200;
    byte[] body;
    String path = exchange.getRequestURI().getPath();
    try {
      if (path.startsWith(ResourceManager.urlPrefix)) {
        String file = _resourceManager.pathForResourceNamedInFramework(path.substring(ResourceManager.urlPrefix.length()), null);
        if (file == null)
          throw new IllegalArgumentException("No resource " + path);
        body = Files.readAllBytes(Path.of(file));
        exchange.getResponseHeaders().set("content-type", file.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
      } else {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Response response = handleRequest(new Request(path, exchange.getRequestHeaders().getFirst("Host"), form));
        body = response.content();
        for (Map.Entry<String, String> header : response.headers().entrySet())
          exchange.getResponseHeaders().set(header.getKey(), header.getValue());
      }
    } catch (RuntimeException | IOException e) {
      System.err.println(path + ": " + e);
      status = 500;
      body = e.toString().getBytes(StandardCharsets.ISO_8859_1);
      exchange.getResponseHeaders().set("content-type", "text/plain");
    }
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
