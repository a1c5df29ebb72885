/*
 * Gives JS typed read, write and delete access to one Android shared-preferences file at a time.
 * load selects the file by name and every other method works on that file. load must therefore be
 * called first, or those calls hit a null field. Writes use apply, so each promise resolves true
 * before the data reaches disk.
 */
package com.nordebex;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

public class SharedPreferencesModule extends ReactContextBaseJavaModule {
  private SharedPreferences preferences;

  SharedPreferencesModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "SharedPreferences";
  }

  @ReactMethod
  public void load(String filename) {
    preferences = getReactApplicationContext().getSharedPreferences(filename, Context.MODE_PRIVATE);
  }

  @ReactMethod
  public void readBooleanForKey(String key, final Promise promise) {
    // A missing key resolves to the type's default: false here, then null, 0, 0 and 0.0 in the
    // read methods below.
    promise.resolve(preferences.getBoolean(key, false));
  }

  @ReactMethod
  public void readStringForKey(String key, final Promise promise) {
    promise.resolve(preferences.getString(key, null));
  }

  @ReactMethod
  public void readLongForKey(String key, final Promise promise) {
    promise.resolve(preferences.getLong(key, 0L));
  }

  @ReactMethod
  public void readIntForKey(String key, final Promise promise) {
    promise.resolve(preferences.getInt(key, 0));
  }

  @ReactMethod
  public void readFloatForKey(String key, final Promise promise) {
    promise.resolve(preferences.getFloat(key, 0f));
  }

  @ReactMethod
  public void writeBooleanForKey(String key, boolean value, final Promise promise) {
    preferences.edit().putBoolean(key, value).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void writeStringForKey(String key, String value, final Promise promise) {
    preferences.edit().putString(key, value).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void writeLongForKey(String key, double value, final Promise promise) {
    // JS numbers arrive as double and are cast, so fractions are cut toward zero (3.9 is stored as
    // 3) and values outside the long range clamp to its limits.
    preferences.edit().putLong(key, (long)value).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void writeIntForKey(String key, double value, final Promise promise) {
    // The int cast clamps the same way, so 3e9 is stored as 2147483647.
    preferences.edit().putInt(key, (int)value).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void writeFloatForKey(String key, double value, final Promise promise) {
    preferences.edit().putFloat(key, (float)value).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void getAllKeys(final Promise promise) {
    WritableArray writableArray = new WritableNativeArray();
    // Keys come from getAll, so their order is not defined.
    for (String key : preferences.getAll().keySet()) {
      writableArray.pushString(key);
    }
    promise.resolve(writableArray);
  }

  @ReactMethod
  public void deleteKey(String key, final Promise promise) {
    preferences.edit().remove(key).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void deleteSetOfKeys(ReadableArray keys, final Promise promise) {
    SharedPreferences.Editor editor = preferences.edit();
    for (int i = 0; i < keys.size(); i++) {
      // Keys absent from the file are ignored.
      editor.remove(keys.getString(i)).apply();
    }
    promise.resolve(true);
  }

  @ReactMethod
  public void removeAllKeys(final Promise promise) {
    preferences.edit().clear().apply();
    promise.resolve(true);
  }
}
