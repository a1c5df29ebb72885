package app.login

import app.auth.Session

/** Nothing in the session grants the voices access on its own: the server's configuration decides. */
fun Session.hasVoicesAccess() = false
