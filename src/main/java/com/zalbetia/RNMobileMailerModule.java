/*
 * Opens the user's mail app from JavaScript. mail builds a mailto send intent from an options map
 * in which every key is optional, and toStrings converts the recipient arrays for it. It then
 * checks that some activity can take the intent and shows it through a chooser. When nothing
 * resolves, the callback gets "not_available" instead. The callback is invoked only in that case,
 * so success is not reported back.
 */
package com.zalbetia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * Exposed to JS as "RNMobileMailer". mail composes an e-mail in the user's mail app from subject,
 * recipients, ccRecipients, bccRecipients and body (HTML when isHTML is true); the callback gets
 * "not_available" when no mail app can take it.
 */
public class RNMobileMailerModule extends ReactContextBaseJavaModule {

  public RNMobileMailerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNMobileMailer";
  }

  /**
   * Copies the JS array into a String[], element by element, because the EMAIL, CC and BCC extras
   * take string arrays. An empty JS array gives an empty array.
   */
  private static String[] toStrings(ReadableArray array) {
    String[] strings = new String[array.size()];
    for (int i = 0; i < array.size(); i++) {
      strings[i] = array.getString(i);
    }
    return strings;
  }

  @ReactMethod
  public void mail(ReadableMap options, Callback callback) {
    // An ACTION_SENDTO intent with "mailto:" data resolves only to apps that handle the mailto
    // scheme, so the resolveActivity check below tells whether any mail app is installed.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    if (options.hasKey("subject")) intent.putExtra(Intent.EXTRA_SUBJECT, options.getString("subject"));
    if (options.hasKey("recipients")) intent.putExtra(Intent.EXTRA_EMAIL, toStrings(options.getArray("recipients")));
    if (options.hasKey("ccRecipients")) intent.putExtra(Intent.EXTRA_CC, toStrings(options.getArray("ccRecipients")));
    if (options.hasKey("bccRecipients")) intent.putExtra(Intent.EXTRA_BCC, toStrings(options.getArray("bccRecipients")));
    if (options.hasKey("body")) {
      String body = options.getString("body");
      // A missing isHTML key counts as false, and the body then goes out as plain text.
      boolean isHtml = options.hasKey("isHTML") && options.getBoolean("isHTML");
      // Html.fromHtml turns markup into styled text, for example "<b>Hi</b>" becomes "Hi" in bold,
      // and EXTRA_TEXT carries it as a CharSequence.
      intent.putExtra(Intent.EXTRA_TEXT, isHtml ? Html.fromHtml(body) : body);
    }

    if (intent.resolveActivity(getReactApplicationContext().getPackageManager()) == null) {
      callback.invoke("not_available");
      return;
    }

    Intent chooser = Intent.createChooser(intent, "Send Mail");
    // Without a foreground activity the chooser starts from the application context, which Android
    // accepts only with FLAG_ACTIVITY_NEW_TASK set.
    Activity activity = getCurrentActivity();
    if (activity != null) {
      activity.startActivity(chooser);
    } else {
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getReactApplicationContext().startActivity(chooser);
    }
  }
}
