package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** React Native's bridge library loads on no JVM: its static set-up does nothing here. */
@Implements(className = "com.facebook.react.bridge.ReactBridge")
public class ShadowReactBridge {
  @Implementation
  protected static void staticInit() {}
}
