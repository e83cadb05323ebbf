/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * an element declared in a template's WOD, created with its associations and the content of its
 * tag, which it hands every phase to.
 */
package next.wo;

import next.util.ImmutableHashtable;

public class DynamicElement extends Element {
  private final Element _children;

  public DynamicElement(String elementName, ImmutableHashtable associations, Element children) {
    _children = children;
  }

  public void appendToResponse(Response response, Context context) {
    if (_children != null)
      _children.appendToResponse(response, context);
  }

  public void takeValuesFromRequest(Request request, Context context) {
    if (_children != null)
      _children.takeValuesFromRequest(request, context);
  }

  public Element invokeAction(Request request, Context context) {
    return _children == null ? null : _children.invokeAction(request, context);
  }
}
