package app.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.LocalThemeConfig
import com.nordebex.views.SpacerSize

/**
 * Выводит горизонтальный spacing, масштабируемый в соответствии с [SpacerSize].
 *
 * @param type Размер отступа из [SpacerSize]. Определяет ширину в dp:
 * - [SpacerSize.None] — 0.dp
 * - [SpacerSize.XXS] — xxs
 * - [SpacerSize.XS] — xs
 * - [SpacerSize.S] — s
 * - [SpacerSize.M] — m
 * - [SpacerSize.L] — l
 * - [SpacerSize.XL] — xl
 * - [SpacerSize.XXL] — xxl
 *
 * Используйте для создания горизонтальных отступов между элементами интерфейса.
 */
@Composable
internal fun horizontalSpacer(type: SpacerSize) {
    Spacer(Modifier.width(resolveSpacingDp(type)))
}

/**
 * Добавляет вертикальный spacing заданного [type].
 * @param type Тип отступа
 * @see horizontalSpacer
 */
@Composable
internal fun verticalSpacer(type: SpacerSize) {
    Spacer(Modifier.height(resolveSpacingDp(type)))
}

/**
 * Универсальная функция,
 * которая возвращает значение spacing для [type]
 * в dp для использования в Modifier, padding и других вычислениях.
 * @param type Тип отступа
 */
@Composable
internal fun spacingOf(type: SpacerSize): Dp = resolveSpacingDp(type)

/**
 * The wrapper is needed because spacingOf reads the theme and is composable, which a plain
 * Modifier factory cannot call. The spacing is resolved when the modifier is composed.
 */
internal fun Modifier.padded(all: SpacerSize): Modifier = composed {
    padding(spacingOf(all))
}

/**
 * A side left at its default of None gets zero padding.
 */
internal fun Modifier.paddingHorizontalVertical(
    horizontal: SpacerSize = SpacerSize.None,
    vertical: SpacerSize = SpacerSize.None,
): Modifier = composed {
    padding(spacingOf(horizontal), spacingOf(vertical))
}

internal fun Modifier.paddingEdges(
    start: SpacerSize = SpacerSize.None,
    top: SpacerSize = SpacerSize.None,
    end: SpacerSize = SpacerSize.None,
    bottom: SpacerSize = SpacerSize.None,
): Modifier = composed {
    padding(
        start = spacingOf(start),
        top = spacingOf(top),
        end = spacingOf(end),
        bottom = spacingOf(bottom),
    )
}

/**
 * Внутренняя реализация, резолвящая значение spacing из ThemeConfig.
 */
@Composable
private fun resolveSpacingDp(type: SpacerSize): Dp {
    val spacing = LocalThemeConfig.current.spacing

    // This when must cover every SpacerSize, so a new size will not compile until it is mapped
    // here. Each branch gives a plain number that is turned into dp once, and None gives zero.
    return when (type) {
        SpacerSize.None -> 0
        SpacerSize.XXS -> spacing.XXS
        SpacerSize.XS -> spacing.XS
        SpacerSize.S -> spacing.S
        SpacerSize.M -> spacing.M
        SpacerSize.L -> spacing.L
        SpacerSize.XL -> spacing.XL
        SpacerSize.XXL -> spacing.XXL
    }.dp
}
