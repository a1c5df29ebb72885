package app.login

import app.auth.ApplicationTab

// id of a tab, used as its list key
internal val IdSelector: (ApplicationTab) -> String = { it.id }
