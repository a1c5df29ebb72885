/*
 * Declares a provider that adds an observable enabled flag to NotifierContract.
 */
package app.auth

interface BooleanStateProvider : NotifierContract {

	fun observeEnabled(): FlowAsState<Boolean>
}
