package app.login2

import app.auth.ExpressServer
import app.auth.ObservableSession

// The names DeepLinking reads, joined to the members that hold them.

val ObservableSession.userProfile get() = observeExpressServer()

/** The server's discovered configuration, whose landing URL links are resolved against. */
val ExpressServer.configurations get() = discoveryResultFlow

internal fun LaunchOptions.getKind() = kind

internal fun LaunchOptions.getUrl() = url
