/*
 * Stand-in for the host web component framework (next.util), written from this project's callers:
 * the read-only table of associations handed to a dynamic element.
 */
package next.util;

import java.util.HashMap;
import java.util.Map;

public class ImmutableHashtable {
  private final Map<?, ?> _table;

  public ImmutableHashtable(Map<?, ?> table) {
    _table = new HashMap<>(table);
  }

  public Object get(Object key) {
    return _table.get(key);
  }
}
