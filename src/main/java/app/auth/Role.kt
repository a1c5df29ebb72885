/*
 * Equality and hashing use only the id, so Role("a","x") equals Role("a","y") and they collapse to
 * one entry in a Set.
 */
package app.auth

public class Role(override val id: String, public val name: String) : Identifiable<String> {

    override fun equals(other: Any?): Boolean {
        return other is Role && id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "Role(id=$id, name=$name)"
    }

    public companion object {
        public val EMPTY: Role = Role("", "")
    }
}
