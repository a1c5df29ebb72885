/*
 * Reads env.json from the app assets once, at construction. Every listed key must be present, or
 * getString throws and construction fails. Some values are checked but not kept. The company
 * identifier can be overridden by managed app restrictions. The OAuth browser settings come only
 * from those restrictions.
 */
package app.auth

import android.app.Application
import android.content.Context
import android.content.RestrictionsManager
import com.nordebex.core.ProductType
import com.nordebex.core.ReleaseChannel
import org.json.JSONObject

class EnvConfig(application: Application) {
    val authClientId: String
    val buildEnv: ReleaseChannel
    private val companyIdentifier: String
    val customUrlScheme: String
    val digitalApiKey: String
    val digitalFeedbackFormId: String
    val jsAppType: ProductType

    /**
     * Restrictions are read once when the object is built, so policy changes made later are not
     * seen by this instance.
     */
    private val appRestrictions =
        (application.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager)
            .getApplicationRestrictions()

    init {
        val assetString = application.assets.open("env.json")
            .bufferedReader()
            .use { it.readText() }
        val json = JSONObject(assetString)
        // Required keys whose values are not kept
        json.getString("appString")
        json.getString("authAppId")
        authClientId = json.getString("authClientId")
        // An unrecognised buildEnv makes fromValue return null, and the constructor then throws.
        buildEnv = ReleaseChannel.fromValue(json.getString("buildEnv")) ?: throw Exception("missing buildEnv")
        companyIdentifier = json.getString("companyIdentifier")
        json.getString("companyString")
        customUrlScheme = json.getString("customUrlScheme")
        digitalApiKey = json.getString("digitalApiKey")
        digitalFeedbackFormId = json.getString("digitalFeedbackFormId")
        jsAppType = ProductType.fromValue(json.getString("jsAppType")) ?: throw Exception("missing jsAppType")
    }

    /**
     * The restriction wins when it is set. When the key is absent, the value from env.json is
     * returned.
     */
    fun getCompanyIdentifier(): String = appRestrictions.getString("kMMCompanyIdentifier", companyIdentifier)

    /**
     * Returns null when no restriction sets this key. The two getters below work the same way.
     */
    fun getOAuthBrowserPackageName(): String? = appRestrictions.getString("kMMAndroidOAuthBrowserPackageName")

    fun getOAuthBrowserSignature(): String? = appRestrictions.getString("kMMAndroidOAuthBrowserSignature")

    fun getOAuthBrowserVersion(): String? = appRestrictions.getString("kMMAndroidOAuthBrowserVersion")
}
