/**
 * Holds a named form value as a string that starts as the PDF text field default tag, and parses
 * it to a float on demand. Text that is not a number, the default tag included, raises a
 * TenFortyException naming the field, while a null string yields 0.
 */
class ReadOnlyFloatField {
  String _fieldName;
  String _stringValue = "<PDFTextField::Default>";

  ReadOnlyFloatField(String name) {
    _fieldName = name;
  }

  public String stringValue() {
    return _stringValue;
  }

  public float floatValue() throws TenFortyException {
    float ret = 0;
    try {
      ret = (new Float(_stringValue)).floatValue();
    } catch (NumberFormatException nfe) {
      throw new TenFortyException(" The value of " + _fieldName + ", " + "'"
                                  + _stringValue + "' must be a number");
    } catch (NullPointerException ex) {
      ret = 0;
    }
    return ret;
  }

  public void newFloatValue(float value) {
    _stringValue = Float.toString(value);
  }
}
