/*
 * Declares a DeviceHolder that also exposes MobileConfigValues as observable state.
 */
package app.auth

interface WebViewStateProvider : DeviceHolder {

	fun stateFlow(): FlowAsState<MobileConfigValues>
}
