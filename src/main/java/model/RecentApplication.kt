package model

/** A recent application: its group, the application and the tab it was left on. */
typealias RecentApplication = app.auth.AppSelection
