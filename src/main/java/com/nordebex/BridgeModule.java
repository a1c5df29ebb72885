/*
 * Exposes "BridgeModule" to JS, which launches VideoActivity for fullscreen playback, and offers
 * static helpers that native code uses to push events to JS. sendEvent gets a ReactContext through
 * getCurrentReactContext and checks that the bridge is live. It then emits either the event data
 * or, if building the payload throws, an error map from createErrorObject.
 */
package com.nordebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

public class BridgeModule extends ReactContextBaseJavaModule {
    private final static String LOG_TAG = BridgeModule.class.getName();

    public BridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BridgeModule";
    }

    @ReactMethod
    public void showFullscreen(String url, ReadableMap headers, Integer position) {
        ReactApplicationContext context = getReactApplicationContext();
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("VIDEO_URL", url);
        // Headers are flattened to a HashMap, an empty one when JS passes null, so VideoActivity
        // always gets a map extra; position may be null and is stored as is.
        intent.putExtra("VIDEO_HEADERS", headers != null ? headers.toHashMap() : new HashMap());
        intent.putExtra("START_POSITION", position);
        // When no activity is in the foreground the intent is dropped and no error reaches JS.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Keeps only the throwable's message under the key "error", so a failure with message "bad
     * value" becomes {error: "bad value"}.
     */
    public static WritableMap createErrorObject(Throwable e) {
        Bundle errorBundle = new Bundle();
        errorBundle.putString("error", e.getMessage());
        return Arguments.fromBundle(errorBundle);
    }

    public static ReactContext getCurrentReactContext(Context context) {
        ReactContext currentReactContext;
        if (context instanceof ReactContext) {
            currentReactContext = (ReactContext)context;
        } else {
            // Outside a ReactContext the application object must be a ReactApplication or the cast
            // throws; the result is null until the React instance has created its context.
            currentReactContext =
                    ((ReactApplication)context.getApplicationContext())
                            .getReactNativeHost()
                            .getReactInstanceManager()
                            .getCurrentReactContext();
        }
        return currentReactContext;
    }

    public static void sendEvent(Context context, String event, Bundle data) {
        ReactContext currentReactContext = getCurrentReactContext(context);

        // Emitting needs a live catalyst instance; otherwise the event is only logged and lost.
        if (currentReactContext != null && currentReactContext.hasActiveCatalystInstance()) {
            try {
                // If converting the bundle to JSON throws, control jumps to the catch block, so JS
                // receives the same event name with an error map instead of the data.
                if (data != null) {
                    io.invertase.firebase.messaging.BundleJSONConverter.convertToJSON(data);
                } else {
                    new JSONObject("{}");
                }

                Timber.d("Event %s sent", event);
                currentReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event, data != null ? Arguments.fromBundle(data) : Arguments.createMap());
            } catch (Throwable throwable) {
                Timber.d("Failed to send %s event", event);
                currentReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event, createErrorObject(throwable));
            }
        } else {
            Log.d(LOG_TAG, "Missing context or catalyst instance is inactive - cannot send event!");
        }
    }
}
