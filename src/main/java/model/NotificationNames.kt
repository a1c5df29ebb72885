package model

/** The session under the name the notification settings read its network state and profile by. */
typealias AppNetworkStateCollection = app.auth.ObservableSession

typealias TextResource = app.auth.StringResource
