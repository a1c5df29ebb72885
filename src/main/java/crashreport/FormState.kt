/*
 * Stages emitted by MDHandler.showForm; Error with no Loading before it means the handler was not
 * Configured.
 */
package crashreport

enum class FormState { NotShown, Loading, Error, Shown, Dismissed }
