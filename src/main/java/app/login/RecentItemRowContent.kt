/*
 * Holds the tab list, session, flows and click callback, and draws one tab button for a given
 * index. The index must be within the list, since list[index] throws otherwise.
 */
package app.login

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.auth.AppSession
import app.auth.ApplicationTab
import app.auth.UserFlows

/** One tab of the LazyRow in TabsPanel **/
internal class RecentItemRowContent(
    private val list: List<ApplicationTab>,
    private val appSession: AppSession,
    private val userFlows: UserFlows,
    private val onTabClick:(ApplicationTab)->Unit) {
        @Composable
        fun LazyItemScope.drawRecentItemRow(index: Int) {
            val item = list[index]
            tabButton(
                tab = item,
                user = appSession,
                debugSettings = userFlows,
                onTabSelected = onTabClick)
        }
    }
