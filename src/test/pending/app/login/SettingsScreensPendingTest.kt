// The issue-9 tests still to pass; they belong in src/test/java/app/login/SettingsScreensTest.kt,
// whose fixture (holders against the backend stand-in, ComposeHost) they use.

    @Test
    fun reorderedTabsAreSavedForTheRoleAndCancelLeavesTheOrder() {
        val host = settings("reorderTabs")
        host.await { "Details" in host.texts() }
        val overview = host.node("Overview").boundsInWindow
        val details = host.node("Details").boundsInWindow
        drag(host, overview.center.x, overview.center.y, details.center.y + 4)
        host.tap("Save")
        val app1 = groups.selectedApplication!!
        host.await { groups.getApplicationTabs(app1, user.currentRole).first().id == "t2" }
        assertEquals("MORE", groups.getApplicationTabs(app1, user.currentRole).last().id)

        val again = settings("reorderTabs")
        again.await { "Details" in again.texts() }
        drag(again, overview.center.x, overview.center.y, details.center.y + 4)
        again.tap("Cancel")
        assertEquals("t2", groups.getApplicationTabs(app1, user.currentRole).first().id)
    }

    private fun drag(host: ComposeHost, x: Float, fromY: Float, toY: Float) {
        val view = host.activity.window.decorView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float, at: Long) {
            val event = MotionEvent.obtain(down, at, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromY, down)
        repeat(40) { host.idle() }
        val steps = 10
        for (i in 1..steps) {
            send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / steps, SystemClock.uptimeMillis())
            host.idle()
        }
        send(MotionEvent.ACTION_UP, toY, SystemClock.uptimeMillis())
        host.idle()
    }

    @Test
    fun shareFeedbackOpensTheFormAndLogOutAsksThenLogsOut() {
        MDHandler.push(app)
        MDHandler.shared.push(MDHandlerConfig("c1", "Corp", user.currentRole, user.currentRole, true, Clock.System.now()))
        session.status = LoginState.LoggedOut
        val host = settings()
        ZalbetiaDigital.setActivity(host.activity)
        host.tap("Share feedback")
        // The form shows over the settings, which stay busy behind it.
        host.await { host.nodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null } }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        host.tap("Log out")
        host.tap("Yes")
        host.await { session.status is LoginState.LogoutInProgress }
        assertTrue(backend.userActivities.any { it.toString().contains("Log out") })
        assertFalse(session.isLoggedIn())
    }
