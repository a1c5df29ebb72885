// Stand-in for the vendor "Digital" feedback SDK's internal error log, which the SDK copy
// Component.java calls.
package com.zalbetia.digital.mobilesdk;

import android.util.Log;

class ErrorLogger {
  static void logError(String message) {
    Log.e("ZalbetiaDigital", String.valueOf(message));
  }
}
