package app.login2

val reactViewPool get() = LocalReactViewPool
