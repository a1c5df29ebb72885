package app.auth

/** The app's stored settings as the login screen reads them: the preference store. */
object AppSettings {
    val instance: PreferenceStore get() = PreferenceStore.getSharedInstance()
}
