// From the npm package react-native-gesture-handler 1.10.3 (MIT licence), android/lib, unchanged:
// the base that the app's LongPressGestureHandler extends.
package com.swmansion.gesturehandler;

public interface GestureHandlerInteractionController {
  boolean shouldWaitForHandlerFailure(GestureHandler handler, GestureHandler otherHandler);
  boolean shouldRequireHandlerToWaitForFailure(GestureHandler handler, GestureHandler otherHandler);
  boolean shouldRecognizeSimultaneously(GestureHandler handler, GestureHandler otherHandler);
  boolean shouldHandlerBeCancelledBy(GestureHandler handler, GestureHandler otherHandler);
}
