/*
 * Models an application tab whose route, start schema and default report type come from its first
 * page or a MenuItem; the route prefers pages/<id> when that page has a non-empty report id.
 */
package app.auth

import com.nordebex.core.ReportType
import com.nordebex.core.ReportSchema

data class ApplicationTab(
    override val id: String,
    val label: Label,
    val icons: TabItemIcons,
    val pages: List<ApplicationTabPage>,
    val localType: MenuItem?,
    val type : ReportType
) : Identifiable<String> {
    /**
     * The report type follows the first page; with no pages it is NonExperience.
     */
    constructor(
        id: String,
        label: Label,
        icons: TabItemIcons,
        pages: List<ApplicationTabPage>
    ) : this(
        id = id,
        label = label,
        icons = icons,
        pages = pages,
        type = (pages.firstOrNull())?.getType() ?: ReportType.NonExperience,
        localType = null
    )

    /**
     * Tabs built from a MenuItem are always Local and keep the item so its staticPath can serve as
     * the route.
     */
    constructor(localApplicationTabType : MenuItem) : this(
        id = localApplicationTabType.key,
        label = localApplicationTabType.label,
        icons = localApplicationTabType.icons,
        pages = localApplicationTabType.pages,
        type = ReportType.Local,
        localType = localApplicationTabType
    )

    val hasRoute: Boolean
        get() = hasPageTitle || localType?.staticPath != null || pages.firstOrNull()?.getStaticUrlPath() != null

    /**
     * Example: a first page with id a and a report id gives pages/a, even when a static path
     * exists.
     */
    val url: String?
        get() = if (hasPageTitle) {
            "pages/${pages.first().id}"
        } else {
            localType?.staticPath ?: pages.firstOrNull()?.getStaticUrlPath()
        }

    val startAction: ReportSchema?
        get() = pages.firstOrNull()?.getSchema()

    private val hasPageTitle: Boolean
        get() = !pages.firstOrNull()?.getReportId().isNullOrEmpty()

    fun findPage(pageId: String): ApplicationTabPage? {
        return pages.firstOrNull { it.id == pageId }
    }
}
