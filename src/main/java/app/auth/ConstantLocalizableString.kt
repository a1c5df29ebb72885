/*
 * A label that wraps a fixed string, with a shared empty instance.
 */
package app.auth

data class ConstantLocalizableString(val value: String) : Label {
    
    companion object {

        val EMPTY = ConstantLocalizableString("")
    }

}
