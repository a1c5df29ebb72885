// Stand-in for react-native-firebase 5.x's RNFirebaseMessagingPackage (RNFB 5.x needs firebase-config, which no
// registry serves). Its native module is called only from the JS bundle, which this tree lacks, so
// the package registers no modules and no view managers.
package io.invertase.firebase.messaging;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNFirebaseMessagingPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
