/*
 * Gives WritableNativeArray's native push methods Java bodies under Robolectric. Each push appends
 * to the backing JavaOnlyArray inherited from ShadowReadableNativeArray and then calls changed.
 * That clears the real object's cached import, so its next read is not served from a copy taken
 * before the push.
 */
package host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
  @Implementation
  protected void pushNull() { backing.pushNull(); changed(); }

  @Implementation
  protected void pushBoolean(boolean value) { backing.pushBoolean(value); changed(); }

  @Implementation
  protected void pushDouble(double value) { backing.pushDouble(value); changed(); }

  @Implementation
  protected void pushInt(int value) { backing.pushInt(value); changed(); }

  @Implementation
  protected void pushString(String value) { backing.pushString(value); changed(); }

  @Implementation
  protected void pushNativeArray(ReadableNativeArray value) { backing.pushArray(value); changed(); }

  @Implementation
  protected void pushNativeMap(ReadableNativeMap value) { backing.pushMap(value); changed(); }
}
