/*
 * Supplies a single dark Material 3 colour scheme built from teal brand shades and near-black
 * backgrounds. MotionsPlayerTheme applies it to whatever content it wraps, and there is no light
 * or system-dependent variant.
 */
package id.motions.player.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * BrandTeal has the same value as the Zamrud TV preset's secondary colour, and BrandTealDark
 * matches its secondaryDeep.
 */
private val BrandTeal = Color(0xFF1C796D)
private val BrandTealDark = Color(0xFF145952)
private val BrandTealLight = Color(0xFF26A699)
private val DisplayBg = Color(0xFF0A0A0A)
private val DisplaySurface = Color(0xFF111111)
private val OnSurface = Color(0xFFF0F0F0)
private val OnSurfaceVariant = Color(0xFFB0B0B0)

/**
 * Roles not set here keep the Material 3 darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = BrandTeal,
    onPrimary = Color.White,
    primaryContainer = BrandTealDark,
    onPrimaryContainer = BrandTealLight,
    secondary = BrandTealLight,
    onSecondary = Color.Black,
    background = DisplayBg,
    onBackground = OnSurface,
    surface = DisplaySurface,
    onSurface = OnSurface,
    onSurfaceVariant = OnSurfaceVariant,
)

@Composable
fun MotionsPlayerTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content,
    )
}
