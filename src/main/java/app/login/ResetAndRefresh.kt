package app.login

import app.auth.ScreenHost

/** Retry after a failed restore: the state is reset and restored again. */
fun ScreenHost.resetAndRefresh() {
    reset()
    refresh()
}
