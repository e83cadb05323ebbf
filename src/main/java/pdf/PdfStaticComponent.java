package pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import next.util.ImmutableBytes;
import next.wo.Component;
import next.wo.Context;
import next.wo.Element;
import next.wo.Response;

/**
* Superclass for PDF components whose content is static, meaning
* it is not computed but instead read from a .pdf file.
*/
public class PdfStaticComponent extends Component {

	private Element _cachedElement;

	static final String queryKey = "x-webobjects-query-string";
	static final String methodKey = "x-webobjects-request-method";
	static final String postMethod = "POST";
	
	static final String pdfExtension = "pdf";
	static final String htmlExtension = "html";
	static final String wodExtension = "wod";

	/** mimetype of pdf files */
	static final String PDFMIMEType = "application/pdf";

	/** mimetype of fdf files */
	static final String FDFMIMEType = "application/vnd.fdf";
	
	/**
	 * holds the status code
	 */
	private StringBuffer _status = new StringBuffer();

	/**
	 * componentName
	 * @return the class name of the component
	 */
	public String componentName() {
		// The name is fully qualified, with the package included.
		return this.getClass().getName();
	}

	/**
	 * return the current status
	 **/
	public String status() { return _status.toString(); }

	/**
	 * reset to new status
	 **/
	public void newStatus(String aStatus) { 
		// A null status is ignored rather than clearing the current one.
		if (aStatus != null) {
			_status = new StringBuffer(aStatus); 
		}
	}

	/**
	 * append string to current status
	 **/
	public void addToStatus(String aStatus) { 
		if (aStatus != null) {
			_status.append(aStatus); 
		}
	}
	
	/**
	* Always responds with the fdf version of the component. */
	public void appendToResponse(Response response, Context context) {
		appendFdfToResponse(response,context);
	}

	/**
	* Append the fdf version of the component. */
	public void appendFdfToResponse(Response response, Context context) {
		// Every FDF line ends with a carriage return, byte 13.
		final int newline = '\r';
		response.appendContentString("%FDF-1.2");
		response.appendContentCharacter((byte) newline);
		response.appendContentString("1 0 obj");
		response.appendContentCharacter((byte) newline);
		response.appendContentString("<<");
		response.appendContentCharacter((byte) newline);
		response.appendContentString("/FDF <<");
		response.appendContentCharacter((byte) newline);
		//append reference to the pdf file if this isn't us
		if (!context.request().pageName().equals(context.page().name())) {
		response.appendContentString("/F (");
		appendUrlForPdfFileToResponse(response,context);
		response.appendContentString(")");
		}
		response.appendContentCharacter((byte) newline);
		response.appendContentString("/Fields [");//open fields
		response.appendContentCharacter((byte) newline);
		// Subcomponents write their field entries inside the /Fields array.
		super.appendToResponse(response,context);
		response.appendContentString("]");//close fields
		response.appendContentCharacter((byte) newline);
		// /Status is added only for a non-empty status, and its text goes inside the parentheses
		// escaped as a field value is.
		if (!status().equals("")) {
		 response.appendContentString("/Status (");
		 response.appendContentString(PDFTextField.escapeLiteralString(status()));
		 response.appendContentString(") ");
		}
		response.appendContentString(">>");//close fdf
		response.appendContentCharacter((byte) newline);
		response.appendContentString(">>");//close object
		response.appendContentCharacter((byte) newline);
		response.appendContentString("endobj");
		response.appendContentCharacter((byte) newline);
		response.appendContentString("trailer");
		response.appendContentCharacter((byte) newline);
		// The trailer's root points at the "1 0 obj" object written above.
		response.appendContentString("<< /Root 1 0 R >>");
		response.appendContentCharacter((byte) newline);
		response.appendContentString("%%EOF");
		response.appendContentCharacter((byte) newline);
		response.setHeader(FDFMIMEType,"content-type");
	}
	
	public void appendUrlForPdfFileToResponse(Response response, Context context) {
		// Always builds an http URL from the request host and the framework resource URL of
		// "<name>.pdf", e.g. a component named "Order" gives "Order.pdf".
		response.appendContentString("http://" + context.request().applicationHost() + application().resourceManager().urlForResourceNamedInFramework(name() + "." + pdfExtension, null));
	}
	
	public ImmutableBytes immutableBytesFileContents(File aFile) throws IOException {

		if (aFile == null) throw new IOException("null file");
		// The length is cast to int and fixes the buffer size.
		int flen = (int) aFile.length();           // how long is the file ?
		FileInputStream fin = new FileInputStream(aFile);

		// The loop continues because read may return fewer bytes than asked for.
		byte[] readBuf = new byte[flen];           // get a buffer

	// now read the file
		for (int i = 0; i < flen;) { i += fin.read(readBuf, i, flen - i); }

		fin.close();
		return new ImmutableBytes(readBuf);

	}

	public static String stringFileContents(File aFile) throws IOException {

		if (aFile == null) throw new IOException("null file");
		int flen = (int) aFile.length();           // how long is the file ?
		FileInputStream fin = new FileInputStream(aFile);

		byte[] readBuf = new byte[flen];           // get a buffer

	// now read the file
		for (int i = 0; i < flen;) { i += fin.read(readBuf, i, flen - i); }

		fin.close();
		return new String(readBuf,0);

	}

}
