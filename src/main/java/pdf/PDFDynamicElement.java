/*
 * Base dynamic element that reads the optional pdfname binding once, at construction, and exposes
 * its "value" as the PDF field name that subclasses write as /T. Without the binding the name
 * stays null.
 */
package pdf;

import next.util.ImmutableHashtable;
import next.util.NextObject;
import next.wo.DynamicElement;
import next.wo.Element;

public class PDFDynamicElement extends DynamicElement
{
  private final String pdfNameKey = "pdfname";
  private String _pdfName;

  public PDFDynamicElement(String elementName, 
			   ImmutableHashtable associations,
			   Element children)
  {
    super(elementName, associations, children);

    if(associations.get(pdfNameKey) != null)
    {
      _pdfName
	= (String)((NextObject)associations.get(pdfNameKey)).valueForKey("value");
    }
  }

  public String pdfName()
  {
    return _pdfName;
  }
}
