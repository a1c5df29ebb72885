package com.zalbetia.auth

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.RuntimeEnvironment

/** Signs in to company "acme" of [host] through the auth module, as the app's login does; true on success. */
fun signInThroughModule(host: SignInTestHost): Boolean {
    MMMobileAuthPackage.init("mm3-vf", "voices-vf", "authState", emptySet())
    val auth = MMMobileAuthPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))[0] as MMMobileAuthModule
    auth.clearLocalAuthState()
    auth.setAndroidBrowserScheme(JavaOnlyMap())
    val login = TestPromise()
    auth.login("${host.base}/oauth/acme/authorize", "${host.base}/oauth/acme/token",
        "vfmobile://oauth/callback", "vf-client", JavaOnlyMap(), login)
    host.completeLogin()
    return login.await().value == true
}
