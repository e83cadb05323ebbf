/*
 * Stand-in for the host web component framework (next.util), written from this project's callers:
 * bytes that cannot be changed once given.
 */
package next.util;

public class ImmutableBytes {
  private final byte[] _bytes;

  public ImmutableBytes(byte[] bytes) {
    _bytes = bytes.clone();
  }

  public byte[] bytes() {
    return _bytes.clone();
  }
}
