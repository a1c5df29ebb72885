package app.login

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.nordebex.views.VerticalPosition

/**
 * Компонент, отображающий контейнер (Surface) с "хвостиком" (tail).
 *
 * Получает [alignment] для определения положения "хвоста": сверху или снизу контейнера.
 *
 * @param alignment Положение "хвоста" относительно контейнера ([VerticalPosition.Top] или [VerticalPosition.Bottom])
 * @param color Цвет фона [Surface]
 * @param cornerRadius Радиус скругления углов контейнера
 * @param elevation Тень под [Surface]
 * @param tailSize Размер "хвоста" контейнера ([DpSize] - ширина и высота)
 * @param modifier Пользовательский модификатор для содержимого контейнера
 * @param tailOffset Смещение "хвоста" по X-оси относительно центра контейнера (опционально)
 * @param content Содержимое контейнера
 *
 * Внутри используется [Box] с автоматическим паддингом для обеспечения отступа под "хвостик"
 * и визуальной отступности основного содержимого.
 */
@Composable
internal fun surfaceBox(
    alignment: VerticalPosition,
    color: Color,
    cornerRadius: Dp,
    elevation: Dp,
    tailSize: DpSize,
    modifier: Modifier = Modifier,
    tailOffset: DpOffset? = null,
    content: @Composable () -> Unit,
) {
    // Corner radius, tail size and tail offset are converted to pixels with the current density.
    // Only the x part of tailOffset is used, and null centres the tail.
    val surfaceShape = createTailShape(
        alignment = alignment,
        cornerRadius = with(LocalDensity.current) { cornerRadius.toPx() },
        tailSize = with(LocalDensity.current) { Size(tailSize.width.toPx(), tailSize.height.toPx()) },
        tailOffset = with(LocalDensity.current) { tailOffset?.x?.toPx() } ?: 0f,
    )
    // The same shape outlines the background, the clipping and the elevation shadow, so the shadow
    // follows the tail too.
    Surface(
        shape = surfaceShape,
        color = color,
        border = null,
        elevation = elevation,
    ) {
        // Half the corner radius keeps content away from the rounded corners. Extra padding equal
        // to the tail height goes on the side where the tail is drawn: Top draws the tail below
        // the body, and Bottom draws it above.
        Box(
            modifier = modifier
                .padding(cornerRadius / 2)
                .padding(
                    bottom = if (alignment == VerticalPosition.Top) tailSize.height else 0.dp,
                    top = if (alignment == VerticalPosition.Bottom) tailSize.height else 0.dp,
                ),
        ) {
            content()
        }
    }
}

/**
 * Создаёт кастомную [GenericShape],
 * которая рисует прямоугольник с скруглёнными углами
 * и "хвостик" (треугольник) на выбранной стороне.
 *
 * @param cornerRadius Радиус скругления углов прямоугольника
 * @param alignment Положение "хвоста" (VerticalPosition.Top или Bottom)
 * @param tailSize Размер "хвоста" (ширина и высота)
 * @param tailOffset Смещение "хвоста" по X относительно центра
 * @return [GenericShape], используемый в [Surface] для определения формы контейнера
 *
 * Использует [addRoundRect] для скругления и [moveTo] / [lineTo] для построения треугольника.
 */
internal fun createTailShape(
    cornerRadius: Float,
    alignment: VerticalPosition,
    tailSize: Size,
    tailOffset: Float,
): GenericShape = GenericShape { shapeSize, _ ->
    // Высота тела без "хвоста"
    val bodyHeight = shapeSize.height - tailSize.height
    // Верхняя граница тела
    val bodyTop = if (alignment == VerticalPosition.Bottom) tailSize.height else 0f

    val left = 0f
    // With a height of 100 and a tail height of 10, Bottom gives a body from y=10 to 100, and Top
    // gives one from 0 to 90. The tail strip stays outside the rounded rectangle.
    val roundRect =
        Rect(left, bodyTop, shapeSize.width, bodyHeight + bodyTop)

    addRoundRect(
        RoundRect(
            rect = roundRect,
            cornerRadius = CornerRadius(cornerRadius),
        ),
    )

    // Центр "хвоста" по X
    val centerX = (shapeSize.width / 2) + tailOffset
    // Левая сторона
    val startX = centerX - tailSize.width / 2
    // Правая сторона
    val endX = centerX + tailSize.width / 2
    // Вершина треугольника, направленного вверх
    val middleY = 0f

    // With a width of 200, an offset of 20 and a tail width of 16, centerX is 120 and the base
    // runs from 112 to 128. Bottom puts the apex at y=0, and Top puts it at the full shape height.
    when (alignment) {
        VerticalPosition.Bottom -> {
            moveTo(x = endX, y = roundRect.top)
            lineTo(x = centerX, y = middleY)
            lineTo(x = startX, y = roundRect.top)
        }
        VerticalPosition.Top -> {
            moveTo(x = startX, y = roundRect.bottom)
            lineTo(x = centerX, y = shapeSize.height)
            lineTo(x = endX, y = roundRect.bottom)
        }
    }
    close()
}
