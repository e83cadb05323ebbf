/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * a part of a page that draws itself, takes the posted values and answers a click.
 */
package next.wo;

public class Element {
  public void appendToResponse(Response response, Context context) {
  }

  public void takeValuesFromRequest(Request request, Context context) {
  }

  /** The element that answers the request, or null where this one has nothing to do. */
  public Element invokeAction(Request request, Context context) {
    return null;
  }
}
