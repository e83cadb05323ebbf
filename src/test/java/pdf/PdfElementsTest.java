/*
 * Builds a Form page whose template comes from HTML and WOD strings in code rather than from
 * resource files. The tests then draw it, post values to it and click its elements by calling the
 * page's three phases directly, with no handleRequest in between. Each phase rebuilds the
 * template.
 */
package pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import next.wo.Component;
import next.wo.Context;
import next.wo.Element;
import next.wo.Request;
import next.wo.Response;
import next.wo.WebApplication;

/** The field and button elements, in a template built as the pages build theirs. */
class PdfElementsTest {
  public static class Form extends PdfStaticComponent {
    /**
     * The parentheses must come out escaped as \( and \) in the FDF string.
     */
    public String title = "a(b)";
    /**
     * The default-value tag makes the field go out with no /V at all.
     */
    public String untouched = PDFTextField.defaultValueTag;
    /**
     * readOnly keeps the posted value out: posting locked=changed leaves kept.
     */
    public String locked = "kept";
    /**
     * The space must be escaped as #20 in the name object /On#20Off.
     */
    public String box = "On Off";

    public Element templateWithName(String name) {
      return Component.templateWithHTMLString(
          "<WEBOBJECT NAME=title> dummy </WEBOBJECT><WEBOBJECT NAME=untouched> dummy </WEBOBJECT>"
          + "<WEBOBJECT NAME=locked> dummy </WEBOBJECT><WEBOBJECT NAME=box> dummy </WEBOBJECT>"
          + "<WEBOBJECT NAME=act> dummy </WEBOBJECT><WEBOBJECT NAME=open> dummy </WEBOBJECT>"
          + "<WEBOBJECT NAME=none> dummy </WEBOBJECT>",
          "title: pdf/PDFTextField { pdfname=\"title\"; value =title; };\n"
          + "untouched: pdf/PDFTextField { pdfname=\"untouched\"; value =untouched; };\n"
          + "locked: pdf/PDFTextField { pdfname=\"locked\"; value =locked; readOnly=\"1\"; };\n"
          + "box: pdf/PDFCheckBox { pdfname=\"box\"; value =box; };\n"
          + "act: pdf/PDFHyperlink { pdfname=\"act\"; action=\"act\"; };\n"
          + "open: pdf/PDFHyperlink { pdfname=\"open\"; pagename=\"pdf.PdfElementsTest$Form\"; };\n"
          + "none: pdf/PDFHyperlink { pdfname=\"none\"; };\n");
    }

    /**
     * Returning this makes the click answer with the same page, which assertSame checks.
     */
    public Component act() {
      title = "acted";
      return this;
    }
  }

  private final WebApplication application = new WebApplication();
  private final Form form = (Form) application.pageWithName("pdf.PdfElementsTest$Form");

  /**
   * The path /Form names no element, so this only draws. The Context constructor also makes this
   * context the current one, which the bindings read.
   */
  private String draw(String path) {
    Response response = new Response();
    form.appendToResponse(response, new Context(new Request(path, "localhost:8080", ""), form));
    return new String(response.content(), StandardCharsets.ISO_8859_1);
  }

  /**
   * The ID picks out the element. For example, act is the fifth element, so with n counted from 0
   * its ID is 2×4+1 = 9.
   */
  private Element click(String elementID) {
    Request request = new Request("/Form/" + elementID, "localhost:8080", "");
    return form.invokeAction(request, new Context(request, form));
  }

  @Test
  void fieldsWriteTheirValuesAndTakeThePostedOnes() {
    String fdf = draw("/Form");
    assertTrue(fdf.contains("<<\r/T (title) \r/V (a\\(b\\)) "), fdf);
    assertTrue(fdf.contains("<<\r/T (untouched) \r >> "), fdf);
    assertTrue(fdf.contains("<<\r/T (box) \r/V /On#20Off >> "), fdf);

    Request request = new Request("/Form/9", "localhost:8080", "title=new&locked=changed");
    form.takeValuesFromRequest(request, new Context(request, form));
    assertEquals("new", form.title);
    assertEquals("kept", form.locked);
  }

  @Test
  void buttonsPostToTheirElementAndRunTheirActionOrOpenTheirPage() {
    // The template's parts alternate text and element, so the nth element has the ID 2n+1.
    String fdf = draw("/Form");
    assertTrue(fdf.contains("<<\r/T (act) \r/A << /S /SubmitForm /Flags 4 /F << /FS /URL /F (/Form/9#FDF) >> >> >>\r"), fdf);
    assertSame(form, click("9"));
    assertEquals("acted", form.title);
    Element opened = click("11");
    // open builds a new Form from its pagename instead of handing back this one.
    assertTrue(opened instanceof Form && opened != form);
    // none has neither a pagename nor an action, so clicking it throws.
    PDFException e = assertThrows(PDFException.class, () -> click("13"));
    assertEquals("PDF hyperlink: missing pagename or action tag", e.getMessage());
  }

  @Test
  void statusFillsTheFdfAndFilesAreRead(@TempDir File folder) throws Exception {
    // The expected status shows newStatus(null) leaving first in place for addToStatus to append
    // to.
    form.newStatus("first");
    form.newStatus(null);
    form.addToStatus(" then");
    assertTrue(draw("/Form").contains("/Status (first then) "));

    File file = new File(folder, "data");
    // 0xE9 reads as é, as ISO-8859-1 decodes it. The byte variant returns the bytes as they were
    // written.
    Files.write(file.toPath(), new byte[] { 'a', (byte) 0xE9, 'b' });
    assertEquals("a\u00E9b", PdfStaticComponent.stringFileContents(file));
    assertArrayEquals(new byte[] { 'a', (byte) 0xE9, 'b' }, form.immutableBytesFileContents(file).bytes());
  }
}
