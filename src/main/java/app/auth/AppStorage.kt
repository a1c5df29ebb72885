package app.auth

import android.app.Application

/**
 * The env config (env.json and managed restrictions) and the app id it gives.
 */
class AppStorage(application: Application) {
    val env = EnvConfig(application)

    /** The app id sent with requests is the product's value, e.g. "mm3". */
    val appInfo: AppInfo get() = AppInfo(env.jsAppType.value)

    class AppInfo(val name: String)
}
