package app.login

import app.auth.AppSession

/**
 * Leaving the tab that shows the messages stops the unseen-message polling and starts it again, so
 * the count is fetched at once and stays polled.
 */
fun AppSession.restartPolling() {
    detach()
    attach()
}
