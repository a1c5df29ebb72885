package app.login2

import app.auth.ExpressServer
import app.auth.ObservableSession

// The names DeepLinking reads, joined to the members that hold them.

val ObservableSession.userProfile get() = observeExpressServer()
