/*
 * Stand-in for the host web component framework (next.wo), written from this project's callers:
 * a template built from HTML text holding <WEBOBJECT NAME=x> ... </WEBOBJECT> tags and WOD
 * declarations such as
 *   x: pdf/PDFTextField { pdfname="x"; value =a.b; readOnly="1"; };
 * Each tag becomes the element its declaration names (a class name with '/' for '.'), the text
 * around the tags is written out as it stands, and each part gets its index as element ID.
 */
package next.wo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import next.util.ImmutableHashtable;
import next.util.NextObject;

class Template extends Element {
  private static final Pattern tag = Pattern.compile(
      "<WEBOBJECT\\s+NAME\\s*=\\s*\"?([^\"\\s>]+)\"?\\s*>(.*?)</WEBOBJECT>",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern declaration = Pattern.compile(
      "([^\\s:]+)\\s*:\\s*([^\\s{]+)\\s*\\{(.*?)\\}\\s*;?", Pattern.DOTALL);
  private static final Pattern binding = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|[^;]*?)\\s*;");

  private final List<Element> _parts = new ArrayList<>();

  static Template parse(String html, String wod) {
    Map<String, String[]> declarations = new HashMap<>();
    Matcher found = declaration.matcher(wod);
    while (found.find())
      declarations.put(found.group(1), new String[] { found.group(2), found.group(3) });
    Template template = new Template();
    Matcher element = tag.matcher(html);
    int end = 0;
    while (element.find()) {
      template._parts.add(new Text(html.substring(end, element.start())));
      template._parts.add(create(element.group(1), declarations.get(element.group(1)), new Text(element.group(2))));
      end = element.end();
    }
    template._parts.add(new Text(html.substring(end)));
    return template;
  }

  /** declared holds the element's type and the bindings between its braces. */
  private static Element create(String name, String[] declared, Element children) {
    if (declared == null)
      throw new IllegalArgumentException("No WOD declaration for element " + name);
    Map<String, NextObject> associations = new HashMap<>();
    Matcher bound = binding.matcher(declared[1]);
    while (bound.find())
      associations.put(bound.group(1), new Association(bound.group(2)));
    try {
      return (Element) Class.forName(declared[0].replace('/', '.'))
        .getConstructor(String.class, ImmutableHashtable.class, Element.class)
        .newInstance(name, new ImmutableHashtable(associations), children);
    } catch (InvocationTargetException e) {
      throw new IllegalArgumentException("Cannot create element " + name + ": " + e.getCause(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot create element " + name + ": " + e, e);
    }
  }

  public void appendToResponse(Response response, Context context) {
    for (int i = 0; i < _parts.size(); i++) {
      context._elementID = String.valueOf(i);
      _parts.get(i).appendToResponse(response, context);
    }
  }

  public void takeValuesFromRequest(Request request, Context context) {
    for (int i = 0; i < _parts.size(); i++) {
      context._elementID = String.valueOf(i);
      _parts.get(i).takeValuesFromRequest(request, context);
    }
  }

  public Element invokeAction(Request request, Context context) {
    for (int i = 0; i < _parts.size(); i++) {
      context._elementID = String.valueOf(i);
      Element result = _parts.get(i).invokeAction(request, context);
      if (result != null)
        return result;
    }
    return null;
  }

  private static class Text extends Element {
    private final String _text;

    Text(String text) {
      _text = text;
    }

    public void appendToResponse(Response response, Context context) {
      response.appendContentString(_text);
    }
  }

  /**
   * A quoted value is a constant string; any other is a key path on the context's component.
   * Either is read as the key "value".
   */
  private static class Association extends NextObject {
    private final String _constant;
    private final String _keyPath;

    Association(String value) {
      boolean quoted = value.startsWith("\"");
      _constant = quoted ? value.substring(1, value.length() - 1) : null;
      _keyPath = quoted ? null : value;
    }

    public Object valueForKey(String key) {
      return _keyPath == null ? _constant : valueForKeyPath(Context.current().component(), _keyPath);
    }

    public void takeValueForKey(Object value, String key) {
      if (_keyPath == null)
        throw new IllegalStateException("A constant cannot be set");
      takeValueForKeyPath(Context.current().component(), value, _keyPath);
    }
  }
}
