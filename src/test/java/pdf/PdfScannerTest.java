/*
 * PdfScanner.parsePdfString is fed PDF text and must write one WEBOBJECT tag per form field into
 * html and one WOD declaration into wod. The pdf helper builds a minimal file: a catalog whose
 * /AcroForm points at object 2, then object 2's /Fields list, the field objects and xref. Each
 * field's type and flag bits choose its element.
 */
package pdf;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PdfScannerTest {
  private static String pdf(String fields, String objects) {
    return "%PDF-1.4\n1 0 obj << /Type /Catalog /AcroForm 2 0 R >> endobj\n"
      + "2 0 obj << /Fields [" + fields + "] >> endobj\n" + objects + "xref\n0 11\ntrailer\n";
  }

  @Test
  void everyKindOfFieldBecomesAnElementOfTheTemplate() {
    StringBuffer html = new StringBuffer();
    StringBuffer wod = new StringBuffer();
    // Ff 1 is the read-only bit. 49152 sets the radio and no-toggle-to-off bits and still gives a
    // check box. 65536 is the push-button bit: the button's SubmitForm URL string is copied into
    // the bindings, whether the action is a reference such as 9 0 R or written inline. A choice
    // field becomes a text field, and a / in a name becomes . in the value key path.
    new PdfScanner().parsePdfString(pdf("3 0 R 4 0 R 5 0 R 6 0 R 7 0 R 8 0 R 10 0 R\r\n",
        "3 0 obj << /T (a/b) /FT /Tx /Ff 1 >> endobj\n"
        + "4 0 obj << /T (c) /FT /Tx >> endobj\n"
        + "5 0 obj << /T (d) /FT /Ch >> endobj\n"
        + "6 0 obj << /T (e) /FT /Btn >> endobj\n"
        + "7 0 obj << /T (f) /FT /Btn /Ff 49152 >> endobj\n"
        + "8 0 obj << /T (g) /FT /Btn /Ff 65536 /A 9 0 R >> endobj\n"
        + "9 0 obj << /S /SubmitForm /F << /FS /URL /F (pagename=\"P\") >> >> endobj\n"
        + "10 0 obj << /T (h) /FT /Btn /Ff 65536 /A << /S /SubmitForm /F << /FS /URL /F (action=\"go\") >> >> >> endobj\n"),
      html, wod);
    assertTrue(html.toString().contains("\n<WEBOBJECT NAME=a/b> dummy </WEBOBJECT>"), html.toString());
    String[] expected = {
      "a/b: pdf/PDFTextField { pdfname=\"a/b\"; value =a.b; readOnly=\"1\";  };",
      "c: pdf/PDFTextField { pdfname=\"c\"; value =c;  };",
      "d: pdf/PDFTextField { pdfname=\"d\"; value =d;  };",
      "e: pdf/PDFCheckBox { pdfname=\"e\"; value =e;  };",
      "f: pdf/PDFCheckBox { pdfname=\"f\"; value =f;  };",
      "g: pdf/PDFHyperlink { pdfname=\"g\"; pagename=\"P\";  };",
      "h: pdf/PDFHyperlink { pdfname=\"h\"; action=\"go\";  };",
    };
    for (String line : expected)
      assertTrue(wod.toString().contains("\n" + line), wod.toString());
  }

  @Test
  void objectsBeforeTheAcroFormObjectAreNeitherTakenForItNorRead() {
    // Object 12, a submit action with a /Fields list of its own, comes first and ends with "2 0 obj".
    StringBuffer wod = new StringBuffer();
    new PdfScanner().parsePdfString("%PDF-1.4\n1 0 obj << /AcroForm 2 0 R >> endobj\n"
        + "12 0 obj << /S /SubmitForm /Fields [3 0 R] /F << /FS /URL /F (pagename=\"P\") >> >> endobj\n"
        + "2 0 obj << /Fields [3 0 R 4 0 R] >> endobj\n"
        + "3 0 obj << /T (g) /FT /Btn /Ff 65536 /A 12 0 R >> endobj\n"
        + "4 0 obj << /T (c) /FT /Tx >> endobj\nxref\n", new StringBuffer(), wod);
    // Only c is declared. Field g, whose action object comes before object 2, gives no
    // declaration, and object 12's /Fields list is not taken for the form's.
    assertEquals("\nc: pdf/PDFTextField { pdfname=\"c\"; value =c;  };", wod.toString());
  }

  @Test
  void aNumberAtTheEndOfTheTextIsRead() {
    // 12 ends the text with nothing after it and must still be read.
    Scanner scanner = new Scanner("7 12");
    assertEquals(7, scanner.scanInt());
    assertEquals(12, scanner.scanInt());
  }

  @Test
  void aFieldCountThatDoesNotMatchTheFieldsFails() {
    // The list names two fields, but only object 3 exists.
    PDFException e = assertThrows(PDFException.class, () -> new PdfScanner().parsePdfString(
        pdf("3 0 R 4 0 R", "3 0 obj << /T (c) /FT /Tx >> endobj\n"), new StringBuffer(), new StringBuffer()));
    assertEquals("Expected 2 fields, found 1.", e.getMessage());
  }
}
