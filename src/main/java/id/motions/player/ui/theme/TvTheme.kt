package id.motions.player.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Tema warna untuk layar TV Display.
 */
data class TvTheme(
    val id: String,
    val name: String,
    val description: String,
    // Gradasi latar
    val gradient: List<Color>,
    val gradientSilent: List<Color>,
    // Aksen & teks
    val primary: Color,
    val primaryLight: Color,
    val secondary: Color,
    val secondaryDim: Color,
    val textPrimary: Color,
    val textDim: Color,
    val textFaint: Color,
    // Kartu kaca / glassmorphism
    val glassBg: Color,
    val glassBgAlpha: Float,
    val glassBorder: Color,
    val glassBorderAlpha: Float,
    // Pola latar
    val patternColor: Color,
    // Gambar mihrab
    val mihrab: Color,
    val mihrabAccent: Color,
) {
    /**
     * Getters build a new Brush on every read. A gradient list needs at least two colours, or the
     * gradient throws.
     */
    val gradientBrush: Brush get() = Brush.verticalGradient(gradient)
    val gradientSilentBrush: Brush get() = Brush.verticalGradient(gradientSilent)
    /**
     * copy replaces the base colour's own alpha, so only glassBgAlpha and glassBorderAlpha decide
     * transparency.
     */
    val glassBgColor: Color get() = glassBg.copy(alpha = glassBgAlpha)
    val glassBorderColor: Color get() = glassBorder.copy(alpha = glassBorderAlpha)
}
