package pdf;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extracts AcroForm fields from the text of a PDF document and writes one HTML placeholder and one
 * WOD element per field into the caller's buffers. All methods share one scan position through
 * _scanner.
 */
public class PdfScanner {

//////////////////////////////////////////////////////////////////////////
// Tokens to be used in the parsing of a PDF document
// Some are only included as documentation
//////////////////////////////////////////////////////////////////////////
    private Scanner _scanner;

    public static final String hyperlinkType = "pdf/PDFHyperlink";      // the wod element the button is converted in
    public static final String textFieldType = "pdf/PDFTextField";      // the wod element the textfield is converted in
    public static final String checkBoxType = "pdf/PDFCheckBox";        // the wod element the radio/checkbox is converted in

    public static final String acroFormToken = "/AcroForm";         // marks the acro form
    public static final String fieldsToken = "/Fields";		// marks the actual field list of the acro form

    public static final String objectToken = "obj";		// object marker / always follows an object number/reference
    public static final String endObjectToken = "endobj";	// end object marker

    public static final String openDictionaryToken = "<<";
    public static final String closeDictionaryToken = ">>";

    public static final String openArrayToken = "[";
    public static final String closeArrayToken = "]";

    public static final String titleToken = "/T";               // marks the field name
    public static final String fieldTypeToken = "/FT";          // marks the field type
    public static final String textFieldToken = "/Tx";          // is or contains a textfield
    public static final String buttonToken = "/Btn";            // is or contains a button
    public static final String choiceToken = "/Ch";             // is or contains a choice list
    public static final String fieldFlagToken = "/Ff";          // marks a flag word
    public static final String objectReferenceToken = "R";      // is the last part of a qualified object reference, e.g 15 0 R
    public static final String submitFormToken = "/SubmitForm"; // marks a submit form action
    public static final String discriminatingActionToken = "/A ";	//  <- this is necessary to avoid /AppearanceX markers (like /AP)
    public static final String urlToken = "/URL";               // marker before the url of a buttton action
    public static final String discriminatingFileToken = "/F ";	// <- this is necessary to avoid finding /F02 marker
    public static final String discriminatingTitleToken = "/T ";	// <- this is necessary to avoid finding /TV marker

    static final String charactersToSkip = " \n";
    static final String stringStopCharacters = ")";
    static final String stringStartCharacters = "(";
    static final String tokenStopCharacters = " ";

    static final char dereferencingOperator = '/';

    /**
     * These are field flag bits from the PDF standard: 32768 is the radio bit, 65536 the
     * pushbutton bit and 1 the read-only bit.
     */
    static final int checkboxRadioBit = 32768;
    static final int pushButtonBit = 65536;
    static final int readOnlyBit = 1;

    static final int WOPDFUnknownElement = 0;
    static final int WOPDFTextField = 1;
    static final int WOPDFPushButton = 2;
    static final int WOPDFCheckbox = 3;
    static final int WOPDFRadio = 4;
    static final int WOPDFChoice = 5;

    static final boolean ReadWrite = false;
    static final boolean ReadOnly = true;

    /**
     * Hashtable rejects null values, so this marker is stored as the value when a table is used as
     * a set.
     */
    static final String dummyString = "<dummy>";

    StringBuffer _htmlStringBuffer;
    StringBuffer _wodStringBuffer;

    /**
     * Both maps are created once per instance and parsePdfString never clears them, so a reused
     * instance keeps entries from an earlier document. Keys are object ids such as "12 0 ", and
     * _objectMap values are the offset just past "obj".
     */
    Hashtable _buttonActionsReferences = new Hashtable();	// maps the object id reference of an action
						// to the name of its submit button
    Hashtable _objectMap = new Hashtable();	// maps each object reference to its position in the doc

//////////////////////////////////////////////////////////////////////////
// Main method. This is the one that is called initially, then
// all the others are called from this one.
//////////////////////////////////////////////////////////////////////////
    public void parsePdfString(String pdfString, StringBuffer htmlBuffer, StringBuffer wodBuffer) {

        _htmlStringBuffer = htmlBuffer;
        htmlBuffer.append("\n");

        _wodStringBuffer = wodBuffer;


////////////////////////////
// VARIABLES
// acroFormReference : contains the "qualified" reference to the acro form object
// acroFormFields: contains the field list of the acro form
////////////////////////////
        StringBuffer acroFormReference = new StringBuffer();
        StringBuffer acroFormFields = new StringBuffer();
        String object = null;
        Hashtable validFields = new Hashtable();
        StringBuffer scanBuffer = new StringBuffer();
        int totalFields = 0;

////////////////////////////
// PASS #0
// Identify the acro form object before scanning the string/document
////////////////////////////
        _scanner = new Scanner(pdfString);
        // Step 1 : AcroForm --> Object #15,0
        scanUpToAndPastToken(acroFormToken, _scanner, "Could not find AcroForm marker");
        // The reference after /AcroForm, e.g. "15 0 R", is stored as "15 0 ".
        readObjectReferenceFromScanner(_scanner, acroFormReference);

// Step 2 : Perform scan from acro form to its direct object
        object = new StringBuffer(acroFormReference.toString()).append(objectToken).toString();
        // This jumps to the object's own "15 0 obj" header, passing over one such as "115 0 obj"
        // that merely ends with it, so the object must come after the /AcroForm marker.
        do {
            scanUpToAndPastToken(object, _scanner, "could not find acroForm direct object");
        } while (Character.isDigit(_scanner.charAt(_scanner.scanLocation() - object.length() - 1)));
// Step 3 : Scan field list
        scanUpToAndPastToken(fieldsToken, _scanner, "Could not find Fields marker");
        // /Fields must hold an inline array; whitespace before "[" is skipped.
        if (!_scanner.scanString(openArrayToken))
            throw new PDFException("Invalid AcroFormObject");
        if (!_scanner.scanUpToString(closeArrayToken, acroFormFields))
            throw new PDFException("Invalid AcroFormObject");
        
    // Scan field string, write every reference in valid fields
        Scanner fieldScanner = new Scanner(acroFormFields.toString());
        // Each entry, e.g. "12 0 R", becomes the key "12 0 ", so a reference listed twice counts
        // once. Whitespace is skipped before each test for the end, e.g. a closing "\r\n".
        fieldScanner.skipSkippableCharacters();
        while (!fieldScanner.isAtEnd()) {
            scanBuffer.setLength(0);
            readObjectReferenceFromScanner(fieldScanner, scanBuffer);
            validFields.put(scanBuffer.toString(), dummyString);
            fieldScanner.skipSkippableCharacters();
        }

        // The object pass starts after the AcroForm object, so only objects placed after it are
        // mapped or read as fields.
        scanUpToAndPastToken(endObjectToken, _scanner, "Could not find End Object marker for AcroForm Object");


// Parse the PDF document and store the object references for further identification
        boolean errorFlag = false;
        while (!_scanner.isAtEnd() && !errorFlag) {
            scanBuffer.setLength(0);
            try {
                readObjectIdFromScanner(_scanner, scanBuffer);
            } catch (PDFException pdfe) {
                // A bad object header with input left, such as the xref table, ends the pass
                // quietly; one at the very end is rethrown.
                if (_scanner.isAtEnd()) 
                    throw pdfe;
                else
                    errorFlag = true;
            }
            
            if (!errorFlag) {
                // Every object is recorded, dictionary or not, so the second pass can find action
                // objects by id.
                _objectMap.put(scanBuffer.toString(), new Integer(_scanner.scanLocation()));
                // Only dictionaries listed in /Fields are read. scanString has already moved past
                // "<<", and readField relies on that.
                if (_scanner.scanString(openDictionaryToken)) {
                    if (validFields.containsKey(scanBuffer.toString())) {
                        readField();
                        totalFields++;
                    }
                }
                // readField can leave the position anywhere inside the object; this resynchronises
                // at its endobj.
                scanUpToAndPastToken(endObjectToken, _scanner, "Could not find endobj token");
            }
        } // while more objects in the pdf document

        // Now iterate through the list of buttons whose action is not defined locally i.e become URL
           // In this case, we've got a reference and we need to parse another field to know the URL
        Enumeration submitButtonNames = _buttonActionsReferences.keys();
        // Each queued action object is found through its offset in _objectMap; a button whose
        // action was not mapped in the object pass is skipped like one whose action cannot be read.
        while (submitButtonNames.hasMoreElements()) {
        try {
            String objectRef = (String)submitButtonNames.nextElement();
            Integer actionFieldLocation = (Integer)_objectMap.get(objectRef);
            if (actionFieldLocation == null)
                throw new PDFException("Action object "+objectRef+"was not mapped");
            String buttonName = (String)_buttonActionsReferences.get(objectRef);
            _scanner.newScanLocation(actionFieldLocation.intValue());

    
    // Capture the field string
            StringBuffer fieldBuffer = new StringBuffer();
            // The action dictionary is searched only up to its own endobj.
            isolateField(_scanner,fieldBuffer);

            Scanner fieldContentScanner = new Scanner(fieldBuffer.toString());

            StringBuffer targetBuffer = new StringBuffer();

            readSubmitTargetFromButtonField(fieldContentScanner,targetBuffer);
            // Store the element name and target url (with the extension)
            String targetURL = targetBuffer.toString();
            pdfButtonNamed(buttonName,targetURL);

            _buttonActionsReferences.remove(objectRef);
            }
        catch (PDFException pdfe) {
                // Buttons whose action cannot be read are skipped
            } 
        }
       
    // totalFields counts every listed object read, including types readField ignores. A count that
    // differs from the distinct /Fields entries fails the whole parse after the output has been
    // written.
    if (totalFields != validFields.size()) 
     throw new PDFException("Expected "+validFields.size()+" fields, found "+totalFields+".");
  }

//////////////////////////////////////////////////////////////////////////
// Scan command methods
// These methods are considered "primary" commands
//////////////////////////////////////////////////////////////////////////

/////////////////////
// Scans the designated String at the current location, throws if it is not there
    public void scanToken (String token, Scanner scanner, String theException) {
        if (!scanner.scanString(token))
            throw new PDFException(theException);
    }

/////////////////////
// Scans up to the designated String and past it, throws if it is not found
    public void scanUpToAndPastToken (String token, Scanner scanner, String theException) {
        // If the token is missing, the scanner is left at its end position; on success it sits
        // right after the token.
        if (!scanner.scanUpToString(token,null))
            throw new PDFException("Scan up to and past token (1):"+theException);
        if (!scanner.scanString(token))
            throw new PDFException("Scan up to and past token (2):"+theException);
    }

/////////////////////////////////////////
// Read an object reference when the stream is at the beginning of the reference and fills the passed string buffer with it. E.g for "15 0 R" appends "15 0 "
    public void readObjectReferenceFromScanner(Scanner scanner, StringBuffer objectReference) {
        // A malformed number surfaces here as NumberFormatException; only a missing "R" becomes a
        // PDFException.
        int objectNumber = scanner.scanInt();
        int revision = scanner.scanInt();
        scanToken (objectReferenceToken, scanner,"Could not read object reference marker /R");
        objectReference.append(objectNumber);
        objectReference.append(" ");
        objectReference.append(revision);
        objectReference.append(" ");
    }

/////////////////////////////////////////
// Read an object id when the stream is at the beginning of the reference and fills the passed string buffer with it. E.g for "15 0 obj" appends "15 0 "
    public void readObjectIdFromScanner(Scanner scanner, StringBuffer objectID) {
        try {
            // Any failure, number or "obj" marker, surfaces as PDFException.
            int objectNumber = scanner.scanInt();
            int revision = scanner.scanInt();
            scanToken (objectToken,scanner,"could not read object token obj");
            objectID.append(objectNumber);
            objectID.append(" ");
            objectID.append(revision);
            objectID.append(" ");
        }
        catch (NumberFormatException nfe) {
            throw new PDFException("Could not read object id");
        }
    }


/////////////
////// THIS METHOD ASSUMES THAT WE DO NOT HAVE
////// SUBDICTIONNARIES /KIDS/ MARKERS.

//////////////////////////////////////////////////////////////////////////
// This method extract the fields out of the document
//////////////////////////////////////////////////////////////////////////
    public void isolateField(Scanner scanner, StringBuffer fieldBuffer) {
        // This reads and moves _scanner: the text from its position up to, but not including,
        // "endobj" is appended, and the position is left at that token.
        if (!_scanner.scanUpToString(endObjectToken,fieldBuffer))
            throw new PDFException("Could not read field");
    }

//////////////////////////////////////////////////////////////////////////
// This method reads the next field
// The primary scanner should be set to the right location
//////////////////////////////////////////////////////////////////////////
    public void readField() {
        // Entered with the position just past the field's "<<". Title and type are each searched
        // from the dictionary start, so their order inside the dictionary does not matter.
        int index;
        int fieldFlag = 0;
        StringBuffer fieldTitleBuffer = new StringBuffer();
        StringBuffer fieldTypeBuffer = new StringBuffer();
        StringBuffer fieldFlagBuffer = new StringBuffer();
        // Any other type leaves this unknown; such a field is still counted by the caller but
        // produces no output.
        int fieldType = WOPDFUnknownElement;

        // Steps back over the two characters of "<<", so index is the dictionary start.
        index = _scanner.scanLocation()-2;
        // Find the title. It should be surrounded between the eventual action field and the field type.
        _scanner.newScanLocation(index);
        // The search is not limited to this object.
        scanUpToAndPastToken(discriminatingTitleToken,_scanner,"Could not find title (/T) marker for field");
        // Titles are literal strings. The result is ignored, so a title without "(" is read from
        // the current position.
        _scanner.scanString(stringStartCharacters);
        // The title ends at the first ")", e.g. "(Name)" yields "Name".
        _scanner.scanUpToCharactersFromString(stringStopCharacters,fieldTitleBuffer);

        _scanner.newScanLocation(index);
        scanUpToAndPastToken(fieldTypeToken,_scanner,"Could not find field type token (/FT) marker for field");
        _scanner.skipSkippableCharacters();
        // Only a space ends the type name, so "/FT /Tx " gives "/Tx"; a name followed by anything
        // else matches no type.
        _scanner.scanUpToCharactersFromString(tokenStopCharacters,fieldTypeBuffer);
        String buf = fieldTypeBuffer.toString();
        if (buf.equals(textFieldToken)) {
            fieldType = WOPDFTextField;
            // readFieldFlag moves _scanner to this field's endobj, so the title and type must be
            // read before it.
            fieldFlag = readFieldFlag (index);
            boolean readOnly = false;
            if ((fieldFlag & readOnlyBit) !=0) 
                readOnly = true;
            pdfFieldNamed (fieldTitleBuffer.toString(), fieldType, readOnly);
            return;
        }
        if (buf.equals(choiceToken)) {
            // Choice lists become text field elements and never carry the read-only option.
            pdfFieldNamed (fieldTitleBuffer.toString(), WOPDFChoice, ReadWrite);
            return;
        }
        if (buf.equals(buttonToken)) {
// The button flags tell push buttons, radios and checkboxes apart
            fieldFlag = readFieldFlag (index);
            // The pushbutton bit is tested first, so a flag word with both bits set, e.g. /Ff
            // 98304, is a push button.
            if ((fieldFlag & pushButtonBit) != 0) {
                fieldType = WOPDFPushButton;
// Read Next field : either a URL or a reference to the action field
                Scanner offsetScanner = newFieldScanner(index);
                try {
                    // Push buttons produce output only through their action; if the action cannot
                    // be read, the button is left out entirely.
                    readActionField (offsetScanner, fieldTitleBuffer.toString());
                    return;
                }
                catch (PDFException pdfe) {
                    return;
                }
            }
            if ((fieldFlag & checkboxRadioBit) != 0) {
                pdfFieldNamed (fieldTitleBuffer.toString(), WOPDFRadio, ReadWrite);
                return;
            }
            // Neither bit set, e.g. /Ff 0 or no /Ff at all, means checkbox.
            pdfFieldNamed (fieldTitleBuffer.toString(), WOPDFCheckbox, ReadWrite);
            return;
        }
        
        // Restore Scanner
        _scanner.newScanLocation(index);
    }
    
//////////////////////////////////////////////////////////////////////////
// This method moves the primary scanner to the start index and
// returns a separate scanner over the field content up to endobj
//////////////////////////////////////////////////////////////////////////
    public Scanner newFieldScanner (int startIndex) {
        // The returned scanner covers only this object's text, so searches in it cannot run into
        // later objects. _scanner is left at "endobj".
        Scanner offsetScanner;
        StringBuffer fieldBuffer = new StringBuffer();

        _scanner.newScanLocation(startIndex);
        isolateField(_scanner,fieldBuffer);
        offsetScanner = new Scanner(fieldBuffer.toString());
        return offsetScanner;
    }

//////////////////////////////////////////////////////////////////////////
// This method walks thru the field string to find the field flags
//////////////////////////////////////////////////////////////////////////
    public int readFieldFlag (int startIndex) {
        // A field without /Ff yields 0.
        int flags = 0;
        Scanner offsetScanner = newFieldScanner(startIndex);

        try {
            scanUpToAndPastToken(fieldFlagToken,offsetScanner,"Could not find button type token (/Ff) marker for field");
            flags = offsetScanner.scanInt();
        } 
        catch (PDFException pdfe) {}
        return flags;
    }

//////////////////////////////////////////////////////////////////////////
// This method extract the action field when the stream is at the token
//////////////////////////////////////////////////////////////////////////
    public void readActionField (Scanner fieldScanner, String fieldName) {

        // A reference after "/A " is queued with the button name for the second pass. If reading
        // it throws PDFException, or NumberFormatException where no number stands there, the
        // action is read inline from the same scanner.
        scanUpToAndPastToken(discriminatingActionToken,fieldScanner,"Could not find action token for "+fieldName);

        try {
            StringBuffer objectReferenceBuffer = new StringBuffer();
            readObjectReferenceFromScanner(fieldScanner, objectReferenceBuffer);
            _buttonActionsReferences.put(objectReferenceBuffer.toString(),
                                             fieldName);
            
        }
        catch (PDFException | NumberFormatException pdfe) {
            StringBuffer targetBuffer = new StringBuffer();
            readSubmitTargetFromButtonField(fieldScanner,targetBuffer);
                    // We know the URL of the action, create it inline 
            pdfButtonNamed(fieldName,targetBuffer.toString());
        }
    }

//////////////////////////////////////////////////////////////////////////
// Submit url method. We go up to the token
//////////////////////////////////////////////////////////////////////////
    public void readSubmitTargetFromButtonField (Scanner fieldScanner,StringBuffer targetBuffer) {
        // The markers must appear in this order: /SubmitForm, /URL, then "/F " followed by the
        // target as a literal string, e.g. "(abc)" yields "abc".
        scanUpToAndPastToken(submitFormToken,fieldScanner,"Could not find submit form token (/Ff) marker for field ");
        scanUpToAndPastToken(urlToken,fieldScanner,"Could not find url marker for target action");
// The trailing space keeps other /F... markers from matching
        scanUpToAndPastToken(discriminatingFileToken,fieldScanner,"Could not find url marker for target action");
        fieldScanner.scanString(stringStartCharacters);
        fieldScanner.scanUpToCharactersFromString(stringStopCharacters,targetBuffer);
    }

//////////////////////////////////////////////////////////////////////////
// Instead of treating Hyperlink as the other fields,
// we create them inline
//////////////////////////////////////////////////////////////////////////

    public void pdfButtonNamed (String buttonName, String urlTarget) {
        // A target "abc" gives the WOD options "abc; ".
        writeWodElement(hyperlinkType,buttonName,new StringBuffer(String.valueOf(urlTarget)).append("; ").toString());
        writeHtmlElement(buttonName);
    }
   
//////////////////////////////////////////////////////////////////////////
// Replace '/' with '.' to be compliant with the WOD naming
// conventions
//////////////////////////////////////////////////////////////////////////
    public String convertName (String pdfName) {
        // "Service/Name" becomes "Service.Name".
        return (pdfName.replace('/','.'));
    }

//////////////////////////////////////////////////////////////////////////
// TextField utilitary methods
//////////////////////////////////////////////////////////////////////////
    public void pdfFieldNamed (String fieldName, int fieldType, boolean readOnly) {
        // The HTML element and pdfname keep the original name; only the value binding uses the
        // converted one. For a read-only text field "a/b" the WOD line is: a/b: pdf/PDFTextField {
        // pdfname="a/b"; value =a.b; readOnly="1";  };
        String wodOptions;

        writeHtmlElement(fieldName);

// In the tag NAME=Service.Name , the "/" is a not a valid character
        String wodName = convertName(fieldName);
        wodOptions = new StringBuffer("value =").append(wodName).append("; ").toString();

        switch (fieldType) {
        case WOPDFTextField :
        case WOPDFChoice :
         if (readOnly == true) 
                    wodOptions = new StringBuffer(wodOptions).append("readOnly=\"1\"; ").toString();
                writeWodElement(textFieldType,fieldName,wodOptions);
         break;
        case WOPDFCheckbox:
        case WOPDFRadio:
         writeWodElement(checkBoxType,fieldName,wodOptions);
         break;
        default:
         break;
        }
    }

//////////////////////////////////////////////////////////////////////////
// Fill out a string buffer from the current location of the Scanner
// with the size of nb of characters passed
//////////////////////////////////////////////////////////////////////////
    public void fillBuffer (Scanner scanner, StringBuffer buffer, int size) {
        // Copies size characters without moving the position; charAt throws past the end of the
        // text.
        int location = scanner.scanLocation();
        for (int index=0;index<size;index++) 
            buffer.append(scanner.charAt(location+index));
    }
    
//////////////////////////////////////////////////////////////////////////
// Wrapper for the HTML part
//////////////////////////////////////////////////////////////////////////
    public void writeHtmlElement(String fieldName) { 
        // The name is written unquoted and unconverted, e.g. <WEBOBJECT NAME=a/b> dummy
        // </WEBOBJECT>.
        _htmlStringBuffer.append("\n<WEBOBJECT NAME=");
        _htmlStringBuffer.append(fieldName);
        _htmlStringBuffer.append("> dummy </WEBOBJECT>");
    }
    
//////////////////////////////////////////////////////////////////////////
// WOD field fashioning
//////////////////////////////////////////////////////////////////////////
    public void writeWodElement(String morphology, String fieldName, String wodOptions) {
        _wodStringBuffer.append("\n");
        _wodStringBuffer.append(fieldName);
        _wodStringBuffer.append(": ");
        _wodStringBuffer.append(morphology);
        _wodStringBuffer.append(" { pdfname=\"");
        _wodStringBuffer.append(fieldName);
        _wodStringBuffer.append("\"; ");
        _wodStringBuffer.append(wodOptions);
        _wodStringBuffer.append(" };");
    }
}
