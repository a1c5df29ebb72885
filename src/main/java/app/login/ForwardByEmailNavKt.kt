package app.login

import android.os.Bundle
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.auth.AppSession
import app.bridge.decodeWithKey
import app.bridge.encodeWithKey
import app.logging.ScreenName
import app.util.screenBreadcrumb
import com.nordebex.react.Screen
import org.json.JSONObject

/**
 * Registers the ForwardByEmail RN screen
 */
fun NavGraphBuilder.registerForwardByEmail(user: AppSession) {
	composable(
		route = "forwardByEmail/{forwardProps}",
		arguments = listOf(navArgument("forwardProps") {
			type = NavType.StringType
		}),
	) { backStackEntry ->
		// Get data from argument
		val encryptedJson = backStackEntry.arguments?.getString("forwardProps")
		// With no argument, nothing is rendered.
		val forwardJson = if (backStackEntry.arguments != null && encryptedJson != null) {
			encryptedJson.decodeWithKey(8)
		} else null

		// Render nothing if data is missing
		if (forwardJson == null) return@composable

		// Create props for the RN screen
		val bundle = remember {
			Bundle().apply {
				val json = JSONObject(forwardJson)
				// Only top-level keys are copied, and every value is read as a string.
				json.keys().forEach { key -> putString(key, json.getString(key)) }
				// Add active role information
				putString("activeRoleId", user.currentRole.id)
				// Added after the JSON values, so these override any keys from the data with the
				// same name.
				putString("activeRoleName", user.currentRole.name)
			}
		}

		// Display RN screen
		screenBreadcrumb(ScreenName.FORWARD_BY_EMAIL_RN_EMBEDDED_SCREEN)
		ReactActivityScreen(Screen.ForwardByEmail, bundle)
	}
}

/**
 * Navigates to the ForwardByEmail screen with the given data
 */
fun NavController.navigateToForwardByEmail(data: JSONObject) {
	// Key 8 must match the decodeWithKey call in registerForwardByEmail.
	navigate("forwardByEmail/${data.toString().encodeWithKey(8)}")
}

/** The form WebViewCoordinator calls. */
@JvmName("navigateControllerToForwardByEmail")
fun navigateToForwardByEmail(controller: NavController, data: JSONObject) = controller.navigateToForwardByEmail(data)
