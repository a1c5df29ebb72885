package host

import android.content.RestrictionsManager
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.nordebex.MainApplication
import androidx.startup.InitializationProvider
import keystore.AndroidKeyStoreProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The manifest's MainApplication as a device starts it: the host's part (the manifest's providers,
 * Firebase's init and androidx.startup's, which starts the process lifecycle; the keystore, the native
 * library folder, empty managed restrictions, the process's crash handler, which logs the crash) is
 * done before its onCreate.
 */
open class HostedMainApplication : MainApplication() {
    override fun onCreate() {
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        AndroidKeyStoreProvider.install()
        applicationInfo.nativeLibraryDir = filesDir.path
        shadowOf(getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("crash in $thread: ${e.stackTraceToString()}") }
        super.onCreate()
    }
}
