/*
 * Scrolls one line of text right to left across a full-width bar, in two ways. MarqueeText slides
 * a single copy in from the right edge until it leaves on the left, and times each pass from the
 * measured bar and text widths so the speed stays at pixelsPerSec. TvMarqueeBar shifts a row of
 * two copies left by one copy's width per fixed-length loop. In both, layout callbacks write
 * measured widths into remembered state, which then resets the animation's target and the offset.
 */
package id.motions.player.ui.display

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.motions.player.ui.theme.LocalTvTheme

/**
 * One TvMarqueeBar loop always takes this long, so its speed is one copy's width over 40 s and
 * rises with longer text.
 */
private const val MARQUEE_LOOP_DURATION_MS = 40000

@Composable
fun MarqueeText(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = Color(0xFFF0F0F0),
    fontSize: TextUnit = 26.sp,
    bgColor: Color = Color(0xFF111111),
    pixelsPerSec: Float = 80f,
) {
    // Blank text emits nothing, so no empty bar takes up space.
    if (text.isBlank()) return

    var textWidthPx by remember { mutableIntStateOf(0) }
    // Used as the bar width until the first layout reports the real one; textWidthPx stays 0 until
    // the text is measured.
    var containerWidthPx by remember { mutableIntStateOf(1920) }

    val totalTravelPx = containerWidthPx + textWidthPx
    // The pass time is travel distance over speed, with a floor of 5 s. For example, a 1920 px bar
    // and 1280 px text give 3200 / 80 = 40 s, so 40000 ms.
    val durationMs = remember(totalTravelPx, pixelsPerSec) {
        ((totalTravelPx / pixelsPerSec) * 1000).toInt().coerceAtLeast(5000)
    }

    val infiniteTransition = rememberInfiniteTransition(label = "marquee-$text")
    // The fraction is relative to the bar width. At 1 the text's left edge sits on the bar's right
    // edge, and at -(text/container) the text's right edge reaches the bar's left edge, so one
    // pass covers totalTravelPx. Before the text is measured, the target is -1.
    val offsetFraction by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (textWidthPx > 0) -(textWidthPx.toFloat() / containerWidthPx.coerceAtLeast(1)) else -1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMs, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "marquee-offset",
    )

    // With the numbers above, the offset runs from 1920 to -1280 px.
    val offsetPx = (offsetFraction * containerWidthPx).toInt()

    // clipToBounds hides the text while it lies outside the bar. The width is coerced to at least
    // 1, so the division in targetValue never hits zero.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(bgColor)
            .clipToBounds()
            .padding(vertical = 10.dp)
            .onGloballyPositioned { coords ->
                containerWidthPx = coords.size.width.coerceAtLeast(1)
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        // Unbounded wrapContentWidth lets the text measure its full single-line width instead of
        // the bar's, so textWidthPx is the real distance to scroll past.
        Text(
            text = text,
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .offset { IntOffset(offsetPx, 0) }
                .onGloballyPositioned { coords ->
                    textWidthPx = coords.size.width.coerceAtLeast(1)
                },
            color = textColor,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
fun TvMarqueeBar(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color? = null,
    fontSize: TextUnit = 22.sp,
    bgColor: Color? = null,
) {
    if (text.isBlank()) return

    val theme = LocalTvTheme.current
    val resolvedTextColor = textColor ?: theme.textDim
    // Null colors fall back to the theme's textDim and a translucent dark background.
    val resolvedBgColor = bgColor ?: Color(0xFF030A09).copy(alpha = 0.85f)

    // This stays 0 until the row is laid out, which keeps offsetPx at 0 and the text still.
    var singleCopyWidthPx by remember { mutableIntStateOf(0) }

    val infiniteTransition = rememberInfiniteTransition(label = "tv-marquee-bar")
    val offsetFraction by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = MARQUEE_LOOP_DURATION_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "tv-marquee-bar-offset",
    )

    // For example, a 3000 px row gives a 1500 px copy. The offset moves from 0 to -1500 px over 40
    // s, then jumps back to 0, the place the second copy already held.
    val offsetPx = (offsetFraction * singleCopyWidthPx).toInt()

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(resolvedBgColor)
            .clipToBounds()
            .padding(horizontal = 24.dp, vertical = 10.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Both copies are identical, so half the row's width is one copy's width, including its
        // end gap.
        Row(
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .offset { IntOffset(offsetPx, 0) }
                .onGloballyPositioned { coords ->
                    singleCopyWidthPx = (coords.size.width / 2).coerceAtLeast(1)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Two identical copies so shifting by one copy's width loops seamlessly
            MarqueeCopy(text, resolvedTextColor, fontSize)
            MarqueeCopy(text, resolvedTextColor, fontSize)
        }
    }
}

@Composable
private fun MarqueeCopy(text: String, color: Color, fontSize: TextUnit) {
    // This end padding forms the gap between the copies and counts toward each copy's width, so
    // the gap looks the same across the loop point.
    Text(
        text = text,
        modifier = Modifier.padding(end = 96.dp),
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.Medium,
        softWrap = false,
        maxLines = 1,
    )
}
