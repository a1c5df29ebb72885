/*
 * Registers MMMobileAuthModule as the package's only native module and no view managers. The
 * static init forwards the own and peer provider authorities, the shared URI path and the
 * preference names to MMMobileAuth.init. It needs to run before any peer auth state is read or
 * written.
 */
package com.zalbetia.auth;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MMMobileAuthPackage implements ReactPackage {

    public static void init(
        String myAuthority,
        String peerAuthority,
        String sharedPrefsURIPath,
        Set<String> sharedPreferenceNames
    ) {
        MMMobileAuth.init(
            myAuthority,
            peerAuthority,
            sharedPrefsURIPath,
            sharedPreferenceNames
        );
    }
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new MMMobileAuthModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
