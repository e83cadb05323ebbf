/**
 * Adds a setter for the raw string value to the read-only float field.
 */
class FloatField extends ReadOnlyFloatField 
{
  FloatField(String name) {
    super(name);
  }

  public void setStringValue(String value) {
    _stringValue = value;
  }
}
