package pdf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import next.util.ImmutableHashtable;
import next.util.NextObject;
import next.wo.Context;
import next.wo.Element;
import next.wo.Request;
import next.wo.Response;

public class PDFHyperlink extends PDFDynamicElement {
  private static final String actionKeyword = "action";
  private static final String pagenameKeyword = "pagename";
  private NextObject _action;
  private String _pagename;

  public PDFHyperlink(String elementName, ImmutableHashtable associations,
		      Element children) {
    super(elementName, associations, children);

    // The target is given in the tag either as an action method name
    // or as a page name: pagename="nameofpage".

    if (associations.get(actionKeyword) != null) {
      _action = (NextObject) associations.get(actionKeyword);
    }

    if (associations.get(pagenameKeyword) != null) {
      _pagename =
	(String) ((NextObject) associations.get(pagenameKeyword)).valueForKey(
									      "value");
    }
  }

  public void appendToResponse(Response response, Context context) {
    // 13 is a carriage return, used as the line break inside the dictionary.
    int newline = 13;

    response.appendContentString("<<");
    response.appendContentCharacter((byte) newline);
    response.appendContentString("/T ");
    response.appendContentString("(" + pdfName() + ") ");	
    response.appendContentCharacter((byte) newline);
    response.appendContentString("/A << /S /SubmitForm "); //it is always a submit form.
    // Flags 4 sets the ExportFormat bit, so the viewer posts the fields as an HTML form, which
    // formValueForKey then reads.
    response.appendContentString("/Flags 4 ");
    response.appendContentString("/F << /FS /URL /F ");
    response.appendContentString("(" + context.url() +  "#FDF" + ")");
    response.appendContentString(" >> >>");
    response.appendContentString(" >>");
    response.appendContentCharacter((byte) newline);
  }

  public Element invokeAction(Request request, Context context) {
    // The action is invoked by calling the named no-argument method on the
    // current component via reflection; otherwise the named page is
    // returned.

    if (request.senderID().equals(context.elementID())) {
      // When both are bound, the action takes precedence over the pagename.
      if (_action != null) {
	Element nextElement = null;

	try {
	  Method m
	    = context.component().getClass().getMethod((String) _action.valueForKey("value"));

	  // The method must return an Element; any other type fails the cast with ClassCastException,
	  // which none of the handlers below catch.
	  nextElement = (Element) m.invoke(context.component());
	} catch (NoSuchMethodException ex) {
	  // The getMethod method fails with an exception if the
	  // specified method is not in the object's class
	  System.out.println(ex);
	} catch (IllegalAccessException ex2) {
	  // The invoke method fails with an exception if the method
	  // is not accessible
	  System.out.println(ex2);
	} catch (IllegalArgumentException ex3) {
	  // this happens when the wrong number of arguments is
	  // passed in.
	  System.out.println(ex3);
	} catch (InvocationTargetException e) {
	  // This Exception wraps an exception thrown by the
	  // method that was called.
	  System.out.println(e);
	}

	// Any reflection failure is only printed, and null is then returned as the next element.
	return nextElement;
      } else {
	// With neither action nor pagename bound, the click fails with PDFException.
	if (_pagename != null) {
	  return context.application().pageWithName(_pagename);
	} else
	  throw new PDFException("PDF hyperlink: missing pagename or action tag");
      }
    } else
      return super.invokeAction(request, context);
  }
}
