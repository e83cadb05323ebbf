package pdf;

/********************************************************

 The Scanner class parses a byte pdf document, identifies
 PDF specific objects & identifiers.

*********************************************************/
class Scanner {

// ivars
 private String _scannedString;
 /**
  * The position starts at 0, the first character.
  */
 private int _scanLocation;
 private String _charactersToSkip = " \r\f\n";

// helper ivars
 private static String integerValidCharacters = "0123456789";

// constructor
 public Scanner (String pdfString) {
  _scannedString = pdfString;
 }

// accessor
 public char charAt (int index) {
  return _scannedString.charAt(index);
 }

// accessor 
 public int scanLocation () {
  return _scanLocation;
 }

// accessor
 public void newScanLocation (int index) {
  _scanLocation = index;
 }

 public int endLocation () {
  // Index of the last character; -1 for an empty string.
  return (_scannedString.length()-1);
 }

 public void setScanLocationToEnd() {
  newScanLocation(endLocation());
 }

 public boolean isAtEnd() {
  // True once the position reaches the last character, so an empty or one-character text is at its
  // end from the start.
  if (_scanLocation < endLocation()) 
   return false;
  return true;
 }

// Basic scanning command : Scan a String
 public boolean scanString (String stringToScan) {
  // Whitespace is skipped even when the match then fails, so the position can move on failure.
  skipSkippableCharacters();
  int index = _scannedString.indexOf(stringToScan,scanLocation());
  if (index  != scanLocation())
   return false;
  newScanLocation(index + stringToScan.length());
  return true;
 }

// Basic scanning command : Scan up to String
 public boolean scanUpToString (String stringToScan, StringBuffer returnString) {
  int index = _scannedString.indexOf(stringToScan,scanLocation());
  // A miss moves the position to the end.
  if (index == -1) {
   setScanLocationToEnd();
   return false;
  }
  if (returnString != null)
    returnString.append(_scannedString.substring(scanLocation(),index));
  newScanLocation(index);
  return true;
 }

// Basic Scanning command : Scan an int
 public int scanInt() 
   throws NumberFormatException {
  skipSkippableCharacters();
  try {
   StringBuffer stringNb = new StringBuffer();
// Let s fillup the string buffer with the number we should be at
   scanUpToCharactersNotInString(integerValidCharacters,stringNb);
   return Integer.parseInt(stringNb.toString());
  }
  catch (NumberFormatException nfe) {
   throw new NumberFormatException(nfe.toString()+", at character "+scanLocation());
  }
 }

/*******************************
 Helper functions
 *******************************/

// Basic Scanning command
 public void skipSkippableCharacters() {
  char currentChar;
  int index = 0;
  int idx = scanLocation();
  int count = endLocation();
  // The last character is never examined or skipped.
  while (idx < count){
   currentChar = _scannedString.charAt(idx);
   index = _charactersToSkip.indexOf(currentChar);
   if (index == -1) // The character was not found in the skippable list
    break;
   idx ++;
  } 
  newScanLocation(idx);
 }

 public boolean scanUpToCharactersFromString (String chars, StringBuffer returnString) {
  int index = 0;
  int idx = scanLocation();
  int count = endLocation();
  while (idx <= count){
   index = chars.indexOf(_scannedString.charAt(idx));
   if (index != -1) // The character has been found in the list
    break;
   idx++;
  }
// If we pass the end, it means that we could not find any character in the list
  if (idx > endLocation())
   return false;
  if (returnString != null)
   returnString.append(_scannedString.substring(scanLocation(),idx)); // last index is not included
  newScanLocation(idx);
  return true;
 }

 public boolean scanUpToCharactersNotInString (String chars, StringBuffer returnString) {
  int index = 0;
  int idx = scanLocation();
  int count = endLocation();
  while (idx <= count){
   index = chars.indexOf(_scannedString.charAt(idx));
   if (index == -1) //The character has NOT been found in the list
    break;
   idx++;
  }
  if (returnString != null)
   returnString.append(_scannedString.substring(scanLocation(),idx)); // last index is not included
  newScanLocation(idx);
// If we pass the end, it means that every character up to it is in the list: all are taken
  return (idx <= endLocation());
 }
}
