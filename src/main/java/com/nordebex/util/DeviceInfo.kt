/*
 * Describes the current device with a name, a phone/tablet form factor, model and OS version read
 * from Build, and fixed app identity strings. The companion is a StateSink: push builds a fresh
 * DeviceInfo from a DeviceConfiguration's settings and display and replaces shared with it. At
 * least one push must happen before shared is read.
 */
package com.nordebex.util

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import app.auth.StateSink
import kotlin.math.pow
import kotlin.math.sqrt

class DeviceInfo(
    val name: String,
    val formFactor: FormFactor
) {
    /**
     * Read from Build on every access rather than stored; the app identity values below are
     * constant strings.
     */
    val model: String get() = Build.MODEL
    val osVersion: String get() = Build.VERSION.RELEASE

    val buildNumber: String get() = "4270"
    val productName: String get() = "Sample Survey"
    val appVersion: String get() = "3.17.7"
    val packageName: String get() = "com.zalbetia.mobile.vf"
    val versionName: String get() = "$appVersion.$buildNumber"

    /**
     * Input to push; equals and hashCode compare both fields and treat a null display consistently
     * on both sides.
     */
    class DeviceConfiguration(
        val contentResolver: ContentResolver,
        val display: Display?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeviceConfiguration) return false

            if (contentResolver != other.contentResolver) return false
            if (display != other.display) return false

            return true
        }

        override fun hashCode(): Int {
            var result = contentResolver.hashCode()
            result = 31 * result + (display?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Configuration(contentResolver=$contentResolver, display=$display)"
        }
    }

    companion object : StateSink<DeviceConfiguration> {

        /**
         * Reading this before the first push throws UninitializedPropertyAccessException; only
         * push can replace it.
         */
        lateinit var shared: DeviceInfo
            private set

        override fun push(configuration: DeviceConfiguration) {
            val name = configuration.contentResolver.deviceName
            // A null display skips measurement and yields Unknown.
            val formFactor = configuration.display.let {
                it?.let(::classifyFormFactor) ?: FormFactor.Unknown
            }

            shared = DeviceInfo(name, formFactor)
        }

        private val ContentResolver.deviceName: String
            get() {
                // From API 25 the global device name is tried first; if it is absent or the API is
                // older, the secure bluetooth_name setting is read. Any exception, or both values
                // missing, falls back to Build.MODEL.
                val name = try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        Settings.Global.getString(this, Settings.Global.DEVICE_NAME)
                    }
                    else {
                        null
                    } ?: Settings.Secure.getString(this, BLUETOOTH_NAME)
                } catch (e: Exception) {
                    null
                }

                return name ?: Build.MODEL
            }

        private fun classifyFormFactor(display: Display): FormFactor {
            val metrics = DisplayMetrics().apply {
                display.getRealMetrics(this)
            }

            // Physical pixels divided by dpi give inches, e.g. 1080 x 2400 pixels at 400 dpi is
            // 2.7 by 6.0 inches.
            val widthInches = display.mode.physicalWidth.toDouble() / metrics.xdpi
            val heightInches = display.mode.physicalHeight.toDouble() / metrics.ydpi

            val phoneThreshold = 7.0

            // In that example the diagonal is about 6.58 inches, which is at or under 7, so Phone;
            // exactly 7 also counts as Phone.
            return if (sqrt(heightInches.pow(2) + widthInches.pow(2)) <= phoneThreshold) {
                FormFactor.Phone
            } else {
                FormFactor.Tablet
            }
        }

        private const val BLUETOOTH_NAME = "bluetooth_name"
    }

    enum class FormFactor {
        Tablet,
        Phone,
        Unknown
    }
}
