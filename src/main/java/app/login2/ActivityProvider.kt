/*
 * Exposes the hosting activity to composables through a static composition local, and supplies it
 * in one provider as both the back-press owner and the activity-result owner for the wrapped
 * content.
 */
package app.login2

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner

/**
 * Reading this local outside a ProvideActivity scope throws an error instead of returning a
 * default.
 */
val LocalActivity = staticCompositionLocalOf<Activity> {
    error("Activity not provided")
}

@Composable
fun ProvideActivity(
    activity: ComponentActivity,
    content: @Composable () -> Unit
) {
    // The activity also serves as the owner for the activity-level compose locals.
    CompositionLocalProvider(
        LocalActivity provides activity,
        LocalOnBackPressedDispatcherOwner provides activity,
        LocalActivityResultRegistryOwner provides activity,
        content = content
    )
}
