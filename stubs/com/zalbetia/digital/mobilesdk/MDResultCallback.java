// Stand-in for the vendor "Digital" feedback SDK's result callback (see ZalbetiaDigital).
package com.zalbetia.digital.mobilesdk;

public interface MDResultCallback {
  void onSuccess();

  void onError(MDExternalError error);
}
