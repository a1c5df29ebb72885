// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): just the
// members app/auth/RuntimeConfig.kt calls. Values come from defaults and from the template that
// RemoteConfigServer holds on this machine; fetches inside the minimum interval are served from the
// last fetch, as the real library does.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

/** The project's published template, the one place fetches read from. */
object RemoteConfigServer {
    @Volatile
    var template: Map<String, String> = emptyMap()
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfigInfo internal constructor(val fetchTimeMillis: Long)

class FirebaseRemoteConfig internal constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var defaults: Map<String, String> = emptyMap()
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()
    private var fetchTime = -1L

    val info: FirebaseRemoteConfigInfo get() = FirebaseRemoteConfigInfo(fetchTime)

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = synchronized(this) {
        this.settings = settings
        Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> = synchronized(this) {
        this.defaults = defaults.mapValues { it.value.toString() }
        Tasks.forResult(null)
    }

    /** True when the activated values differ from the ones active before. */
    fun fetchAndActivate(): Task<Boolean> = synchronized(this) {
        val now = System.currentTimeMillis()
        if (fetched == null || now - fetchTime >= settings.minimumFetchIntervalInSeconds * 1000) {
            fetched = RemoteConfigServer.template
            fetchTime = now
        }
        val changed = fetched != active
        active = fetched.orEmpty()
        Tasks.forResult(changed)
    }

    fun getString(key: String): String = synchronized(this) { active[key] ?: defaults[key] ?: "" }

    companion object {
        private var app: FirebaseApp? = null
        private var shared: FirebaseRemoteConfig? = null

        /** One instance per (default) Firebase app, as in the library. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val current = FirebaseApp.getInstance()
            if (current !== app) {
                app = current
                shared = FirebaseRemoteConfig()
            }
            return shared!!
        }
    }
}
