package pdf;

/********************************************************

 Scan Exceptions class : we create our own set of exceptions ...

*********************************************************/
public class ScanException extends Exception {

 /**
  * The description becomes the exception message.
  */
 public ScanException(String description) {
  super(description);
 }
}
