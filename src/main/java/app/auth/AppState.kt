package app.auth

/**
 * The app state as the screens, the web-view coordinator and the downloader read it: the holders,
 * the restore status with its retry (refresh) and failure (reset), configured with push / flush.
 */
interface AppState : EntitlementSource, StateSink<Unit>
