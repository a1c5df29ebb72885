package host;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** A native array's contents, held in a JavaOnlyArray instead of C++. */
@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray {
  @RealObject protected ReadableNativeArray real;
  protected final JavaOnlyArray backing = new JavaOnlyArray();

  @Implementation
  protected Object[] importArray() {
    return backing.toArrayList().toArray();
  }

  @Implementation
  protected Object[] importTypeArray() {
    Object[] types = new Object[backing.size()];
    for (int i = 0; i < types.length; i++) types[i] = backing.getType(i);
    return types;
  }

  /** The real class caches what it imported; a write drops that cache. */
  protected void changed() {
    ReflectionHelpers.setField(ReadableNativeArray.class, real, "mLocalArray", null);
    ReflectionHelpers.setField(ReadableNativeArray.class, real, "mLocalTypeArray", null);
  }
}
