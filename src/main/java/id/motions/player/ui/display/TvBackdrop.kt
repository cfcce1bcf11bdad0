package id.motions.player.ui.display

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import id.motions.player.data.asset.AssetRepository
import id.motions.player.ui.theme.LocalTvTheme

/**
 * The full-bleed background layer of the TV display: the mosque's photo
 * (when supplied) scrimmed with a vertical gradient, otherwise the theme's
 * gradient, with a radial vignette on top in both cases.
 *
 * When [silent] is true the photo is faded down and the scrim darkened, or
 * the theme's silent gradient is used instead of the regular one.
 */
@Composable
fun TvBackdrop(
    backgroundUrl: String?,
    assetRepository: AssetRepository?,
    modifier: Modifier = Modifier,
    silent: Boolean = false,
    /**
     * Scales the alpha of the photo scrim. Ignored for the procedural
     * gradient, which has no photo to scrim.
     */
    scrimStrength: Float = 0.78f,
) {
    val theme = LocalTvTheme.current
    // The photo path needs both a non-blank URL and a repository to load it through. If either is
    // missing, the theme gradient is drawn instead.
    val hasPhoto = !backgroundUrl.isNullOrBlank() && assetRepository != null
    // Children paint in declaration order: the photo or gradient first, then the scrim, then the
    // vignette. This keeps the edge darkening on top in both branches.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (hasPhoto) {
            CachedAsyncImage(
                url = backgroundUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (silent) 0.5f else 0.92f),
                contentScale = ContentScale.Crop,
                assetRepository = assetRepository,
            )
            // Vertical scrim — darker at top+bottom, lighter in the centre so
            // the brightest photo pixels still show through.
            val baseAlpha = if (silent) 1.25f else 1.0f
            // Silent mode multiplies the scrim by 1.25. With the default strength, s = 0.78 × 1.25
            // = 0.975, so the bottom stop is about 0.64 alpha. The coerceIn calls below keep each
            // alpha within 0..1 when a larger scrimStrength pushes the product past 1. For
            // example, 2.0 × 1.25 × 0.66 = 1.65 is clamped to 1.
            val s = scrimStrength * baseAlpha
            // The scrim is declared after the image so it is drawn over the photo.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.00f to Color.Black.copy(alpha = (0.38f * s).coerceIn(0f, 1f)),
                                0.28f to Color.Black.copy(alpha = (0.12f * s).coerceIn(0f, 1f)),
                                0.62f to Color.Black.copy(alpha = (0.22f * s).coerceIn(0f, 1f)),
                                1.00f to Color.Black.copy(alpha = (0.66f * s).coerceIn(0f, 1f)),
                            ),
                        ),
                    ),
            )
        } else {
            // Procedural fallback — the theme's gradient.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(if (silent) theme.gradientSilentBrush else theme.gradientBrush),
            )
        }

        // Vignette — darkens the edges regardless of theme.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colorStops = arrayOf(
                            0.45f to Color.Transparent,
                            1.00f to Color.Black.copy(alpha = 0.50f),
                        ),
                    ),
                ),
        )
    }
}
