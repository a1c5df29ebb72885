package components

import app.login2.LocalReactViewPool

val reactViewPoolLocal get() = LocalReactViewPool
