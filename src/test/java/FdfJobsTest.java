/*
 * Drives the tax application the way a PDF viewer does. Each test asks an Application for an FDF
 * page, pulls the submit URL of a named button out of the FDF text, posts URL-encoded fields to
 * that URL and checks the FDF that comes back. Requests go straight to handleRequest with the host
 * fixed at localhost:8080, which is why that host appears in the expected PDF URLs. Only the first
 * test starts the real HTTP server.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import next.wo.Request;
import next.wo.Response;
import next.wo.WebApplication;
import pdf.PdfComponent;

/** The jobs of the application, played as a PDF viewer plays them. */
class FdfJobsTest {
  /**
   * JUnit Jupiter makes a new test instance for each test method by default, so each test gets its
   * own Application.
   */
  private final Application application = new Application();

  /**
   * Fails unless the answer is typed as FDF. ISO-8859-1 maps each byte to one char, so the text
   * keeps every byte for the regexes below.
   */
  private String fdf(String path, String form) {
    Response response = application.handleRequest(new Request(path, "localhost:8080", form));
    assertEquals("application/vnd.fdf", response.headers().get("content-type"));
    return new String(response.content(), StandardCharsets.ISO_8859_1);
  }

  /** The URL that the FDF's button of that name posts to. */
  private static String buttonUrl(String fdf, String button) {
    // Captures the path before #FDF in the button's SubmitForm URL; for example, a button drawn as
    // element 9 of Form gives /Form/9. The button name goes into the pattern as it stands, so it
    // must hold no regex metacharacters.
    Matcher m = Pattern.compile("/T \\(" + button + "\\) \r/A << /S /SubmitForm /Flags 4 /F << /FS /URL /F \\((/[^#]*)#FDF\\)").matcher(fdf);
    assertTrue(m.find(), fdf);
    return m.group(1);
  }

  /**
   * Takes name, value, name, value, and so on; an odd count throws at pairs[i + 1]. Each pair ends
   * with '&', so form("a b", "1") gives a+b=1&, and Request skips the empty piece after the last
   * '&'.
   */
  private static String form(String... pairs) {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i < pairs.length; i += 2)
      form.append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8)).append('=')
        .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8)).append('&');
    return form.toString();
  }

  /**
   * The expected amounts follow from these: wages 20000 plus interest 500 less exemption 6000 is
   * 14500 taxable, and tax 2175 is 15% of that. Withholding 3000 leaves a refund of 825, while
   * withholding 1000 leaves 1175 owed.
   */
  private static String amounts(String wages, String withheld) {
    return form("firstName", "Ann", "lastName", "Lee", "totalWages/stringValue", wages,
                "taxableInterest/stringValue", "500", "unemploymentCompensation/stringValue", "0",
                "exemption/stringValue", "6000", "federalTaxWitheld/stringValue", withheld,
                "earnedIncome/stringValue", "0");
  }

  private String tenFortyEZ() {
    return fdf(buttonUrl(fdf("/MainPDF", ""), "File1040EZ"), "");
  }

  @Test
  void startServesTheStartPageAndItsPdfOverHttp() throws Exception {
    // Port 0 makes the OS pick a free port. The socket is closed before the server binds the port,
    // and main reads it through the port system property.
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    System.setProperty("port", String.valueOf(port));
    WebApplication.main(new String[0]);
    HttpClient client = HttpClient.newHttpClient();
    String fdf = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/MainPDF")).build(),
                             HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1)).body();
    // The start page's /F holds an absolute PDF URL built from the Host header, and the file it
    // names must be served byte for byte.
    Matcher pdfUrl = Pattern.compile("/F \\((http://[^)]*)\\)").matcher(fdf);
    assertTrue(pdfUrl.find(), fdf);
    HttpResponse<byte[]> pdf = client.send(HttpRequest.newBuilder(URI.create(pdfUrl.group(1))).build(),
                                           HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("application/pdf", pdf.headers().firstValue("content-type").orElse(""));
    assertArrayEquals(Files.readAllBytes(Path.of("src/main/resources/MainPDF.pdf")), pdf.body());
  }

  @Test
  void startPageNamesItsPdfAndPointsItsButtonsAtTheServer() {
    String fdf = fdf("/MainPDF", "");
    assertTrue(fdf.startsWith("%FDF-1.2\r"), fdf);
    assertTrue(fdf.contains("/F (http://localhost:8080/resources/MainPDF.pdf)"), fdf);
    assertTrue(buttonUrl(fdf, "File1040EZ").startsWith("/MainPDF/"));
    assertTrue(buttonUrl(fdf, "Mechanics").startsWith("/MainPDF/"));
  }

  @Test
  void file1040EZOpensTheFormWithTodaysDateAndNoDefaults() {
    String fdf = tenFortyEZ();
    assertTrue(fdf.contains("/F (http://localhost:8080/resources/TenFortyEZ.pdf)"), fdf);
    // A field with a value is written /T (name) \r/V (value). A field with none ends right after
    // its name, as firstName and totalWages do here.
    assertTrue(fdf.contains("/T (date) \r/V (" + new TenFortyEZ().date() + ") "), fdf);
    assertTrue(fdf.contains("/T (firstName) \r >> "), fdf);
    assertTrue(fdf.contains("/T (totalWages/stringValue) \r >> "), fdf);
  }

  @Test
  void mechanicsOpensTheStaticPageWithNoFields() {
    String fdf = fdf(buttonUrl(fdf("/MainPDF", ""), "Mechanics"), "");
    assertTrue(fdf.contains("/F (http://localhost:8080/resources/Mechanics.pdf)\r/Fields [\r]"), fdf);
  }

  @Test
  void checkFormWritesTheComputedAmountsBackIntoTheSameForm() {
    // checkForm answers on the same page: no /F (http means the viewer keeps the open PDF and only
    // fills in the computed fields.
    String checkForm = buttonUrl(tenFortyEZ(), "checkForm");
    String fdf = fdf(checkForm, amounts("20000", "3000"));
    assertFalse(fdf.contains("/F (http"), fdf);
    assertTrue(fdf.contains("/T (taxableIncome/stringValue) \r/V (14500.0) "), fdf);
    assertTrue(fdf.contains("/T (totalPayments/stringValue) \r/V (3000.0) "), fdf);
    assertTrue(fdf.contains("/T (tax/stringValue) \r/V (2175.0) "), fdf);
    assertTrue(fdf.contains("/T (refund/stringValue) \r/V (825.0) "), fdf);
    assertTrue(fdf.contains("/T (amountOwed/stringValue) \r/V (0.0) "), fdf);
    assertFalse(fdf.contains("/Status"), fdf);

    // An empty wage fails the check, and the message goes both into the FDF's /Status and into the
    // form's status field.
    fdf = fdf(checkForm, amounts("", "3000"));
    assertTrue(fdf.contains("/Status (TenFortyException:  The value of totalWages, '' must be a number\n) "), fdf);
    assertTrue(fdf.contains("/T (status) \r/V (TenFortyException:  The value of totalWages"), fdf);
  }

  @Test
  void submitFormThanksTheFilerWithTheRefundOrTheCheckToMail() {
    String submitForm = buttonUrl(tenFortyEZ(), "submitForm");
    String fdf = fdf(submitForm, amounts("20000", "3000"));
    assertTrue(fdf.contains("/F (http://localhost:8080/resources/ThankYou.pdf)"), fdf);
    assertTrue(fdf.contains("/V (Thank you, Ann Lee, for using our tax service. You are going to receive from the IRS a refund of $825.0.) "), fdf);
    fdf = fdf(submitForm, amounts("20000", "1000"));
    assertTrue(fdf.contains("You have to mail the IRS a check for $1175.0."), fdf);
    // A wage that is not a number sends no ThankYou PDF, so the filer stays on the form with the
    // error in /Status.
    fdf = fdf(submitForm, amounts("many", "1000"));
    assertFalse(fdf.contains("/F (http"), fdf);
    assertTrue(fdf.contains("/Status (\nTenFortyException:  The value of totalWages, 'many' must be a number) "), fdf);
  }

  @Test
  void everyTenthRequestForcesAFullCollection() {
    // System.out is swapped for a buffer to catch what the application prints, and it is restored
    // in finally so later tests print to the console.
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      for (int i = 1; i < 10; i++)
        fdf("/Mechanics", "");
      assertFalse(printed.toString().contains("Forcing full garbage collection..."));
      fdf("/Mechanics", "");
      assertTrue(printed.toString().contains("Forcing full garbage collection..."));
      assertTrue(printed.toString().contains("...done"));
    } finally {
      System.setOut(console);
    }
  }

  /** A page with no PDF of its own. */
  public static class Unscanned extends PdfComponent {
  }

  /**
   * FdfJobsTest$Unscanned is the binary name that Class.forName needs for this nested class.
   */
  @Test
  void aHandWrittenTemplateTakesPrecedenceOverThePdf() {
    // Handwritten.pdf holds no AcroForm, so the page fails if its PDF is scanned.
    assertTrue(fdf("/Handwritten", "").contains("/T (given) \r/V (by hand) "));
    // Without a PDF, the hand-written template of the name asked for is read.
    assertNotNull(((PdfComponent) application.pageWithName("FdfJobsTest$Unscanned")).templateWithName("Handwritten"));
  }
}
