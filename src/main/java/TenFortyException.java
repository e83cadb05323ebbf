/**
 * Checked exception carrying a message about an invalid form value.
 */
class TenFortyException extends Exception {
  public TenFortyException(String s) {
    super(s);
  }
}
