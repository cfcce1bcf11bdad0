package id.motions.player.ui.display

import android.os.Build
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.AssetDto
import id.motions.player.ui.theme.LocalTvTheme
import id.motions.player.ui.theme.TvTheme
import kotlinx.coroutines.delay

/**
 * Gallery display for the mosque.
 *
 * Auto-advances through a list of image assets with a fade transition.
 *
 * Every image is loaded through [CachedAsyncImage].
 *
 * @param mosqueName  Display name overlaid on each image.
 * @param imageAssets List of image assets to cycle through.
 * @param slideMs     Milliseconds each image is shown before advancing. Must
 *                    be positive; values ≤ 0 are clamped to 1 ms (1 ms hold).
 * @param assetRepository Optional repository passed to [CachedAsyncImage]
 *                    for loading each image.
 * @param modifier    Modifier applied to the root.
 */
@Composable
fun ImageGalleryDisplay(
    mosqueName: String,
    imageAssets: List<AssetDto>,
    slideMs: Long,
    assetRepository: AssetRepository?,
    modifier: Modifier = Modifier,
) {
    // An empty list renders nothing, not even the gradient or the mosque name.
    if (imageAssets.isEmpty()) return

    val theme = LocalTvTheme.current
    // remember-keyed to imageAssets so swapping the list resets the index.
    var currentIndex by remember(imageAssets) { mutableIntStateOf(0) }

    // Only auto-advance when there is more than one image. Re-keyed on
    // (imageAssets, slideMs) so a change in either restarts the timer from zero.
    if (imageAssets.size > 1) {
        // With a single image the index stays at 0 and no timer runs at all.
        LaunchedEffect(imageAssets, slideMs) {
            // Clamp non-positive durations to 1 ms.
            val safeMs = slideMs.coerceAtLeast(1L)
            // Runs until the effect is cancelled, either when the gallery leaves composition or
            // when imageAssets or slideMs changes.
            while (true) {
                // The first advance waits a full slide, so the opening image is held as long as
                // the others.
                delay(safeMs)
                // Wraps back to the first image after the last, e.g. with 3 images the index runs
                // 0, 1, 2, 0. The index is read inside the coroutine, so it continues from the
                // current slide.
                currentIndex = (currentIndex + 1) % imageAssets.size
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(theme.gradientBrush)
    ) {
        // Keyed on the index, so each advance fades over 800 ms from the old frame to the new one.
        Crossfade(
            targetState = currentIndex,
            animationSpec = tween(durationMillis = 800),
            label = "gallery_crossfade"
        ) { index ->
            // An outgoing index may be past the end after the list shrinks.
            val asset = imageAssets.getOrNull(index) ?: return@Crossfade
            // Both layers of a frame load the same URL through the same repository.
            GalleryFrame(
                url = asset.url,
                contentDescription = "Galeri ${index + 1} dari ${imageAssets.size}",
                assetRepository = assetRepository
            )
        }

        // ── Bottom scrim ────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ScrimBottom)
        )

        // ── Mosque name label ───────────────────────────────────────────
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomStart
        ) {
            // Drawn after the scrim so the label sits on its darkest band. Long names are cut to
            // one line.
            Text(
                text = mosqueName,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                color = theme.textPrimary.copy(alpha = 0.8f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
    }
}

/**
 * Scrim gradient for text legibility over gallery images.
 */
private val ScrimBottom = Brush.verticalGradient(
    0.0f to Color.Transparent,
    0.7f to Color(0x99000000),
    1.0f to Color(0xDD000000),
)

// ── Blur frame builder (API 31+ RenderEffect) ──────────────────────────

/**
 * One gallery frame: a blurred-and-dimmed background copy of the image
 * behind the sharp, letterboxed image.
 *
 * Both layers load through [CachedAsyncImage]. On API < 31 the blurred
 * layer is replaced by a solid black background.
 */
@Composable
private fun GalleryFrame(
    url: String,
    contentDescription: String,
    assetRepository: AssetRepository?
) {
    // Children draw in order, so the background layer must come before the sharp image to sit
    // beneath it.
    Box(modifier = Modifier.fillMaxSize()) {
        // Modifier.blur only takes effect from API 31, so older devices get a plain dark layer
        // instead of an unblurred copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CachedAsyncImage(
                url = url,
                contentDescription = null, // Background copy; primary a11y is on the foreground.
                modifier = Modifier
                    .fillMaxSize()
                    .blur(BlurRadius)
                    .alpha(BackgroundDimAlpha),
                contentScale = ContentScale.Crop,
                assetRepository = assetRepository
            )
        } else {
            // Fallback: solid black background instead of blur.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.Black)
            )
        }

        // Fit keeps the whole image visible. The cropped, blurred copy fills the letterbox bars
        // around it.
        CachedAsyncImage(
            url = url,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
            assetRepository = assetRepository
        )
    }
}

// ── Tunables ───────────────────────────────────────────────────────────
// Blur radius and alpha of the background copy of the image.
private val BlurRadius = 24.dp
/**
 * The blurred copy is shown at half opacity, so the parent gradient shows through it.
 */
private const val BackgroundDimAlpha = 0.5f
