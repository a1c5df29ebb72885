/*
 * Exposes the app restrictions set by a device administrator to JS, converted from a Bundle to a
 * JS map.
 */
package com.nordebex;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ManagedConfigModule extends ReactContextBaseJavaModule {
  RestrictionsManager restrictionsManager;
  Bundle appRestrictions;

  ManagedConfigModule(ReactApplicationContext context) {
    super(context);
    restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    // Restrictions are read once here, so the promise always resolves with this snapshot and later
    // changes are not seen by this module instance.
    appRestrictions = restrictionsManager.getApplicationRestrictions();
  }

  @Override
  public String getName() {
    return "AppRestrictions";
  }

  @ReactMethod
  public void getApplicationRestrictions(final Promise promise) {
    try {
      promise.resolve(Arguments.fromBundle(appRestrictions));
    } catch (Error e) {
      promise.reject("Error retrieving app restrictions", e);
    }
  }
}
