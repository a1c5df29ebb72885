/*
 * MDHandler stays Initializing until the SDK init callback sets Initialized or Error; push turns
 * Initialized into Configured.
 */
package crashreport

internal enum class HandlerState { Stopped, Initializing, Initialized, Error, Configured }
