/*
 * Lets a property read the Intent string extra keyed by the property's own name, looked up on
 * every read and null when absent.
 */
package app.bridge

import android.content.Intent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun stringExtraDelegate(intent: Intent): ReadOnlyProperty<Any?, String?> = IntentStringDelegate(intent)

private class IntentStringDelegate(
    private val intent: Intent,
) : ReadOnlyProperty<Any?, String?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        return intent.getStringExtra(property.name)
    }
}
