package app.login

import com.nordebex.theme.ColorsConfig
import com.nordebex.theme.ExpressiveColors
import com.nordebex.theme.InteractiveColors
import com.nordebex.theme.StructuralColors
import com.nordebex.theme.ThemeConfig

// The theme's colours under the names the notification settings read them by.
val ThemeConfig.colorCategories get() = colors
val ExpressiveColors.primary get() = positive
val InteractiveColors.primary get() = navigational
val ColorsConfig.color get() = base
val StructuralColors.text get() = typeBody
val StructuralColors.icon get() = typeMeta

/** The server's configuration, under the name the notification settings read it by. */
val app.auth.ExpressServer.discoveryResult2 get() = discoveryResult
