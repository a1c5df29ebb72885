/*
 * Forwards JS analytics and crash-reporting calls to Firebase. initialize turns on Crashlytics
 * collection and obtains the FirebaseAnalytics instance that logEvent, setContext and
 * startNewSession use, so it must run before them. logError, logLine and the custom keys go
 * straight to Crashlytics.
 */
package com.zalbetia.mobile.analytics;

import android.os.Bundle;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseLoggerModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext applicationContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseLoggerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        applicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "FirebaseLogger";
    }

    /**
     * Overrides the module lifecycle hook and is also callable from JS; each run reassigns the
     * same analytics field.
     */
    @Override
    @ReactMethod
    public void initialize() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
    }

    @ReactMethod
    void logEvent(String name, String label){
        Bundle params = new Bundle();
        // Each event carries the single parameter "label", so logEvent("play", "intro") logs
        // "play" with {label: "intro"}.
        params.putString("label", label);
        mFirebaseAnalytics.logEvent(name, params);
    }

    @ReactMethod
    void logError(String title, String message){
        // Title and message are joined by a newline, so ("Login", "timeout") records an exception
        // whose message is "Login\ntimeout".
        Exception exception = new Exception(title + "\n" + message );
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @ReactMethod
    public void logLine(String log) {
        FirebaseCrashlytics.getInstance().log(log);
    }

    @ReactMethod
    public void setContext(ReadableMap context) {
        ReadableMapKeySetIterator iterator = context.keySetIterator();
        Bundle writeableBundle = new Bundle();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            Dynamic value = context.getDynamic(key);
            String valueAsString;
            // Booleans become "true" or "false"; every other value is read with asString.
            if (value.getType() == ReadableType.Boolean) {
                valueAsString = String.valueOf(value.asBoolean());
            } else {
                valueAsString = value.asString();
            }
            writeableBundle.putString(key, valueAsString);
            FirebaseCrashlytics.getInstance().setCustomKey(key, valueAsString);
            // The "userHash" entry is also set as the analytics user id.
            if(key.equals("userHash")){
                mFirebaseAnalytics.setUserId(valueAsString);
            }
        }
        // Crashlytics keys are set one by one inside the loop, while analytics receives all of
        // them in a single call after it.
        mFirebaseAnalytics.setDefaultEventParameters(writeableBundle);
    }

    /**
     * Clears the default event parameters set by {@link #setContext}.
     */
    @ReactMethod
    void startNewSession() {
        mFirebaseAnalytics.setDefaultEventParameters(null);
    }
}
