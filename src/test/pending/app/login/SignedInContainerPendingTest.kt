// Pending (issue 7 job 5): the rest of SignedInContainerTest's first test, to go back into that
// class (its fixture: HostedMainApplication, the backend stand-in, a stored signed-in session) once
// the signed-in container's later content lays out in the whole-app test host (see README).

    @Test
    fun afterTheRetryOnboardingThenTheOfflineBarOverTheApplications() {
        failing = false
        answering.countDown()
        val host = launch { WindowsHost(content = it) }
        host.shows(R.string.onboarding_intro_title)
        host.click(app.getString(R.string.skip))
        host.click(app.getString(R.string.not_now))
        // The applications' navigation, in the signed-in shell; the offline bar over it while the network is gone.
        host.waitUntil { "Customer Experience" in host.texts() }
        val online = host.progressBars()
        network(false)
        host.waitUntil { host.progressBars() == online + 1 }
        network(true)
        host.waitUntil { host.progressBars() == online }
    }
