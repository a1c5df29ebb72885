package app.bridge

import kotlin.properties.ReadOnlyProperty
import org.json.JSONArray
import org.json.JSONObject

/**
 * A null value leaves its key out.
 */
fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
    pairs.forEach { (key, value) -> put(key, value) }
}

/**
 * Reads the string under the delegated property's name; null when absent or not a string.
 */
fun jsonStringDelegate(json: JSONObject): ReadOnlyProperty<Any?, String?> =
    ReadOnlyProperty { _, property -> json.opt(property.name) as? String }

/**
 * Reads the entry at an index of the array, or null past its end.
 */
class JsonArrayGetter(private val array: JSONArray) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = array.opt(index)
}
