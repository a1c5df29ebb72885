// Stand-in for the vendor "Digital" feedback SDK (com.zalbetia.digital.mobilesdk), which no
// registry serves. A feedback-form service isn't rebuilt: init succeeds when given an API key,
// showForm reports the form as displayed to the listener when an activity is set, and the
// intercept flag and custom parameters are kept. Only the members the app calls.
package com.zalbetia.digital.mobilesdk;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class ZalbetiaDigital {
  private static boolean stopped;
  private static boolean initialized;
  private static boolean interceptEnabled;
  private static final Map<String, Object> customParameters = new HashMap<>();
  private static MDFormListener formListener;
  private static WeakReference<Activity> activity = new WeakReference<>(null);

  private ZalbetiaDigital() {
  }

  public static void revertStopSDK() {
    stopped = false;
  }

  public static void init(Application application, String apiKey, MDResultCallback callback) {
    if (stopped || apiKey == null || apiKey.isEmpty()) {
      initialized = false;
      callback.onError(new MDExternalError(1, "Missing API key"));
      return;
    }
    initialized = true;
    callback.onSuccess();
  }

  public static void setActivity(Activity current) {
    activity = new WeakReference<>(current);
  }

  public static void enableIntercept() {
    interceptEnabled = true;
  }

  public static void disableIntercept() {
    interceptEnabled = false;
  }

  public static void setCustomParameters(Map<String, ?> parameters) {
    customParameters.putAll(parameters);
  }

  public static Map<String, Object> getCustomParameters() {
    return customParameters;
  }

  public static void setFormListener(MDFormListener listener) {
    formListener = listener;
  }

  public static void showForm(String formId, MDResultCallback callback) {
    if (!initialized || activity.get() == null) {
      callback.onError(new MDExternalError(2, "Form " + formId + " can't be shown"));
      return;
    }
    if (formListener != null) formListener.onFormDisplayed(new MDFormListenerData(formId));
    callback.onSuccess();
  }
}
