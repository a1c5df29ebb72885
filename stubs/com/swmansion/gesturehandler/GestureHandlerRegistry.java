// From the npm package react-native-gesture-handler 1.10.3 (MIT licence), android/lib, unchanged:
// the base that the app's LongPressGestureHandler extends.
package com.swmansion.gesturehandler;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public interface GestureHandlerRegistry {
  ArrayList<GestureHandler> getHandlersForView(View view);
}
