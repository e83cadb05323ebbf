/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * the state of the request in progress on this thread.
 */
package next.wo;

public class Context {
  private static final ThreadLocal<Context> current = new ThreadLocal<>();

  private final Request _request;
  Component _page;
  Component _component;
  String _elementID = "";

  public Context(Request request, Component page) {
    _request = request;
    _page = page;
    current.set(this);
  }

  static Context current() {
    return current.get();
  }

  public Request request() {
    return _request;
  }

  /** The page being drawn into the response. */
  public Component page() {
    return _page;
  }

  /** The component whose template is running. */
  public Component component() {
    return _component;
  }

  public WebApplication application() {
    return _page.application();
  }

  public String elementID() {
    return _elementID;
  }

  /** The URL that, posted to, invokes the current element of the page being drawn. */
  public String url() {
    return "/" + _page.name() + "/" + _elementID;
  }
}
