package app.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import app.theme.toColor
import app.theme.LocalThemeConfig

/**
 * Возвращает цвет текста, достаточно контрастный к цвету поверхности текущей темы.
 *
 * Алгоритм:
 * 1. Берём текущий ThemeConfig и извлекаем основной цвет поверхности и основной цвет текста.
 * 2. Проверяем контрастность между фоном и основным текстом.
 *    - Если контраст ниже минимального значения (3.0), возвращаем вторичный цвет текста.
 * 3. Если контраст достаточный, возвращаем основной цвет текста.
 *
 */
@Composable
internal fun contrastColor(): Color {
    val palette = LocalThemeConfig.current.palette
    val backgroundColor = palette.surface.primary.base.toColor()
    val primary = palette.text.primary.toColor()

    // ColorUtils needs an opaque background and throws on a translucent one. The ratio runs from 1
    // to 21.
    val textContrast = ColorUtils.calculateContrast(
        primary.toArgb(),
        backgroundColor.toArgb(),
    )

    // Only the primary text is checked. The secondary colour is returned without a contrast check.
    return if (textContrast < 3.0) {
        palette.text.secondary.toColor()
    } else {
        primary
    }
}
