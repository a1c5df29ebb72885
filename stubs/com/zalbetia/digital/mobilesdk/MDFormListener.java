// Stand-in for the vendor "Digital" feedback SDK's form listener (see ZalbetiaDigital).
package com.zalbetia.digital.mobilesdk;

public abstract class MDFormListener {
  public void onFormDisplayed(MDFormListenerData data) {
  }

  public void onFormClosed(MDFormListenerData data) {
  }

  public void onFormDismissed(MDFormListenerData data) {
  }

  public void onFormSubmitted(MDFormListenerData data) {
  }
}
