/*
 * Gives WritableNativeMap's native put and merge methods Java bodies under Robolectric. Each
 * writes into the backing JavaOnlyMap inherited from ShadowReadableNativeMap, then calls changed.
 * The real object then drops its cached keys, values and types, and the next read goes back
 * through importKeys, importValues and importTypes.
 */
package host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
  @Implementation
  protected void putBoolean(String key, boolean value) { backing.putBoolean(key, value); changed(); }

  @Implementation
  protected void putDouble(String key, double value) { backing.putDouble(key, value); changed(); }

  @Implementation
  protected void putInt(String key, int value) { backing.putInt(key, value); changed(); }

  @Implementation
  protected void putNull(String key) { backing.putNull(key); changed(); }

  @Implementation
  protected void putString(String key, String value) { backing.putString(key, value); changed(); }

  @Implementation
  protected void putNativeMap(String key, ReadableNativeMap value) { backing.putMap(key, value); changed(); }

  @Implementation
  protected void putNativeArray(String key, ReadableNativeArray value) { backing.putArray(key, value); changed(); }

  /**
   * Merging counts as a write like any put, so changed follows it as well.
   */
  @Implementation
  protected void mergeNativeMap(ReadableNativeMap source) { backing.merge(source); changed(); }
}
