// Stand-in for the vendor "Digital" feedback SDK's form event data (see ZalbetiaDigital).
package com.zalbetia.digital.mobilesdk;

public class MDFormListenerData {
  private final String formId;

  public MDFormListenerData(String formId) {
    this.formId = formId;
  }

  public String getFormId() {
    return formId;
  }
}
