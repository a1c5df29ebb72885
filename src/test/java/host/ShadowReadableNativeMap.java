/*
 * Supplies, under Robolectric, the native import calls of ReadableNativeMap from a Java-side
 * JavaOnlyMap rather than C++. importKeys returns the backing map's keys, and importValues and
 * importTypes look entries up by those same keys. ShadowWritableNativeMap fills the backing map
 * and calls changed after each write, so the real object reads again.
 */
package host;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** A native map's contents, held in a JavaOnlyMap instead of C++. */
@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap {
  @RealObject protected ReadableNativeMap real;
  protected final JavaOnlyMap backing = new JavaOnlyMap();

  /**
   * Walks the backing map's key iterator into a list. importKeys returns this list, and the other
   * two imports use it to look entries up.
   */
  private List<String> keys() {
    List<String> keys = new ArrayList<>();
    ReadableMapKeySetIterator it = backing.keySetIterator();
    while (it.hasNextKey()) keys.add(it.nextKey());
    return keys;
  }

  @Implementation
  protected String[] importKeys() {
    return keys().toArray(new String[0]);
  }

  @Implementation
  protected Object[] importValues() {
    List<Object> values = new ArrayList<>();
    // Reads each value through toHashMap() rather than a typed getter, so one loop serves every
    // value type, including null.
    for (String key : keys()) values.add(backing.toHashMap().get(key));
    return values.toArray();
  }

  @Implementation
  protected Object[] importTypes() {
    List<Object> types = new ArrayList<>();
    for (String key : keys()) types.add(backing.getType(key));
    return types.toArray();
  }

  /** The real class caches what it imported; a write drops that cache. */
  protected void changed() {
    ReflectionHelpers.setField(ReadableNativeMap.class, real, "mKeys", null);
    ReflectionHelpers.setField(ReadableNativeMap.class, real, "mLocalMap", null);
    ReflectionHelpers.setField(ReadableNativeMap.class, real, "mLocalTypeMap", null);
  }
}
