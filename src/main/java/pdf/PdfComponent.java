/*
 * Builds a component's template from a PDF resource named after the component, and falls back to
 * the superclass template when that file is missing or unreadable. It prefers a matching HTML and
 * WOD resource pair when both paths resolve. Otherwise PdfScanner derives both from the PDF text.
 * The parsed template is cached per instance.
 */
package pdf;

import java.io.File;
import java.io.IOException;

import next.wo.Component;
import next.wo.Element;

public class PdfComponent extends PdfStaticComponent {
  // The template parsed from the PDF file is cached here.
  private Element _cachedElement;

  public Element templateWithName(String name) {
    String pdfFileName = name() + "." + pdfExtension;
    String absoluteFilePath
      = application().resourceManager().pathForResourceNamedInFramework(pdfFileName, null);

    File file = (absoluteFilePath == null) ? null : new File(absoluteFilePath);

    if (file == null || !(file.exists() && file.isFile() && file.canRead())) {
      return super.templateWithName(name);
    }

    // The cache is checked only after the PDF file is found, and it ignores the name argument, so
    // later calls return the first template built.
    if (_cachedElement != null)
      return _cachedElement;

     
    String htmlString = null;
    String wodString = null;

    String htmlPath = application().resourceManager().pathForResourceNamedInFramework(name() + "." + htmlExtension, null);
    String wodPath = application().resourceManager().pathForResourceNamedInFramework(name() + "." + wodExtension, null);
    if (!(htmlPath == null || htmlPath.equals("") || wodPath == null || wodPath.equals(""))) {
      File htmlFile = new File(htmlPath);
      File wodFile = new File(wodPath);

      try {
        htmlString = stringFileContents(htmlFile);
        wodString = stringFileContents(wodFile);
      } catch (IOException e) {
    	throw new PDFException("Could not read expected HTML/WOD files: " + htmlFile + ", " + wodFile);
      }
    } else {
      // No HTML/WOD pair: derive both from the PDF file itself
      StringBuffer html = new StringBuffer();
      StringBuffer wod = new StringBuffer();

      PdfScanner pdfScanner = new PdfScanner();

      try {
        // If reading the PDF fails, the error is only logged, and the template is built from empty
        // strings.
        pdfScanner.parsePdfString(stringFileContents(file), html, wod);
      } catch (IOException e) {
	System.err.println("Could not find .pdf file ;" + e);
  	}
        htmlString = html.toString();
        wodString = wod.toString();
      }

    _cachedElement = Component.templateWithHTMLString(htmlString, wodString);

    return _cachedElement;
  }
}
