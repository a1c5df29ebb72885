/*
 * Defines the fixed set of menu entries: two singleton objects and one notifications class, each
 * with a key, icons and a label. Every entry derives a single local-report tab page from its key.
 * Only the notifications entry reports a static path.
 */
package app.auth

import com.zalbetia.mobile.vf.R
import com.nordebex.core.NotificationSection
import com.nordebex.core.ReportType

public sealed class MenuItem(public val key: String, public val icons: TabItemIcons, public val label: Label) {
    /**
     * Checked by runtime type, so every NotificationsMenuItem instance yields the path and the two
     * objects yield null.
     */
    val staticPath: String?
        get() = if (this is NotificationsMenuItem) "static/notificationCenter" else null
    /**
     * Built anew on each read as one page whose id appends _PAGE to the key, e.g. SCORECARDS gives
     * SCORECARDS_PAGE, with no URL, report or schema.
     */
    val pages: List<ApplicationTabPage>
        get() = listOf(
            ApplicationTabPage(
                id = "${key}_PAGE",
                label = label,
                type = ReportType.Local,
                staticUrlPath = null,
                reportId = null,
                schema = null,
            )
        )

    public object MoreMenuItem : MenuItem(
        key = "MORE",
        icons = TabItemIcons(active = VectorIconSource(resId = R.drawable.alchemy_listicon)),
        label = StringResource(resId = R.string.menu)
    )

    public class NotificationsMenuItem(page: NotificationSection) : MenuItem(
        key = "NOTIFICATIONS",
        icons = TabItemIcons(
            active = VectorIconSource(resId = R.drawable.alchemy_bellfilledicon),
            inactive = VectorIconSource(resId = R.drawable.alchemy_bellicon)
        ),
        label = StringResource(resId = R.string.zalbetia_notifications)
    )

    public object ScorecardsMenuItem : MenuItem(
        key = "SCORECARDS",
        icons = TabItemIcons(
            active = VectorIconSource(resId = R.drawable.alchemy_areacharticon),
            inactive = VectorIconSource(resId = R.drawable.alchemy_graphicon)
        ),
        label = StringResource(resId = R.string.scorecard_screen_title)
    )
}
