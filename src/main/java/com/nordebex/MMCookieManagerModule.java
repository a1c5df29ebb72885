/*
 * Gives JS read access to the WebView cookie store: getCookie resolves with the cookie string that
 * Android's CookieManager holds for the given URL, or null when it has none.
 */
package com.nordebex;

import android.webkit.CookieManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MMCookieManagerModule extends ReactContextBaseJavaModule {
  MMCookieManagerModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "CookieManager";
  }

  @ReactMethod
  public void getCookie(String origin, final Promise promise) {
    CookieManager cookieManager = CookieManager.getInstance();
    String cookies = cookieManager.getCookie(origin);
    promise.resolve(cookies);
  }
}
