/*
 * Stand-in for the host web component framework (next.util), written from this project's callers.
 * Key-value coding: a key reads a no-argument method of that name, else a public field; it is
 * written through a one-argument set<Key> method, else a public field. Dotted key paths walk any
 * object, not only NextObjects.
 */
package next.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

public class NextObject {
  public Object valueForKey(String key) {
    return valueForKeyPath(this, key);
  }

  public void takeValueForKey(Object value, String key) {
    takeValueForKeyPath(this, value, key);
  }

  /** Reads each key of the path in turn; a null on the way gives null. */
  public static Object valueForKeyPath(Object target, String path) {
    for (String key : path.split("\\.")) {
      if (target == null)
        return null;
      try {
        try {
          target = accessible(target.getClass().getMethod(key)).invoke(target);
        } catch (NoSuchMethodException e) {
          target = accessible(target.getClass().getField(key)).get(target);
        }
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("Cannot read key " + key + " of " + target.getClass().getName() + ": " + e, e);
      }
    }
    return target;
  }

  /** Reads all but the last key of the path, then writes the last one on what was read. */
  public static void takeValueForKeyPath(Object target, Object value, String path) {
    int dot = path.lastIndexOf('.');
    if (dot >= 0) {
      target = valueForKeyPath(target, path.substring(0, dot));
      path = path.substring(dot + 1);
    }
    String setter = "set" + Character.toUpperCase(path.charAt(0)) + path.substring(1);
    try {
      for (Method method : target.getClass().getMethods()) {
        if (method.getName().equals(setter) && method.getParameterCount() == 1) {
          accessible(method).invoke(target, value);
          return;
        }
      }
      accessible(target.getClass().getField(path)).set(target, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot set key " + path + " of " + target.getClass().getName() + ": " + e, e);
    }
  }

  /** Public members of a package-private class, such as FloatField, need this to be called. */
  private static <T extends AccessibleObject> T accessible(T member) {
    member.setAccessible(true);
    return member;
  }
}
