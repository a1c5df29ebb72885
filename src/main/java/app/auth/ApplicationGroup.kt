package app.auth

import com.nordebex.core.ProgramCategory

/**
 * A grouping for a set of applications.
 */
class ApplicationGroup(
    override val id: String,
    /// The type of application group this is
    val type: ProgramCategory,
    /// The set of apps included.
    val applications: List<GroupApplication>,
    /// The icon for the group
    val icon: IconSource,
    /// The label to display
    val label: Label,
) : Identifiable<String> {

    /**
     * Two groups are equal only when all five properties match. The applications lists are
     * compared element by element, so the same apps in a different order are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is ApplicationGroup -> false
            id != other.id -> false
            type != other.type -> false
            applications != other.applications -> false
            icon != other.icon -> false
            label != other.label -> false
            else -> true
        }
    }

    /**
     * This uses the same fields as equals, combined with the multiplier 31, so equal groups always
     * produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + applications.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String {
        return "ApplicationGroup(id=$id, type=$type, applications=$applications, icon=$icon, label=$label)"
    }
}
