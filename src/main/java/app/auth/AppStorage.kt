package app.auth

import android.app.Application
import com.nordebex.core.ProductType
import com.nordebex.core.ReleaseChannel

/**
 * The env config (env.json and managed restrictions) under the names its readers use.
 */
class AppStorage(application: Application) {
    val env = EnvConfig(application)

    val scheme: String get() = env.customUrlScheme
    val clientId: String get() = env.authClientId
    val releaseChannel: ReleaseChannel get() = env.buildEnv
    val apiKey: String get() = env.digitalApiKey
    val formKey: String get() = env.digitalFeedbackFormId

    /** The app id sent with requests is the product's value, e.g. "mm3". */
    val appInfo: AppInfo get() = AppInfo(env.jsAppType.value)

    fun getProductType(): ProductType = env.jsAppType

    class AppInfo(val name: String)
}
