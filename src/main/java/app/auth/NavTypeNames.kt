package app.auth

// The holder types under the names the signed-in navigation uses.

typealias DebugSettings = UserFlows

/** A tab's local kind: the menu (Me), scorecards or notifications tab; null for a server tab. */
typealias TabType = MenuItem

