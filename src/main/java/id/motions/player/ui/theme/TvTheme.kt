/*
 * Defines the TV colour theme record, five fixed presets, and the plumbing that passes one preset
 * down the Compose tree. A stored id goes through resolveTvTheme, which falls back to Zamrud. The
 * result is handed to ProvideTvTheme, and composables beneath read LocalTvTheme.current, as
 * TvThemeBackdrop does for its full-screen gradient. Role aliases, glass colours and brushes are
 * getters, so each read builds a fresh value from the preset's fields.
 */
package id.motions.player.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Sistem tema TV.
 *
 * 5 tema. Tiap tema = gradient latar + aksen. Terapkan via CompositionLocal
 * ([ProvideTvTheme]).
 */
data class TvTheme(
    val id: String,
    val name: String,
    val tagline: String,
    val gradientStops: List<Color>,  // gradient latar 4 stop (bright → deep)
    val bloom: List<Color>,          // 3 warna gelap pelengkap latar
    val accent: Color,               // aksen utama (emas/platinum/dll)
    val accentSoft: Color,           // aksen lembut (highlight)
    val secondary: Color,            // warna kedua khas tema
    val secondaryDeep: Color,        // versi gelap warna kedua
    val textStrong: Color,           // teks judul di kartu (putih hangat)
    val textBody: Color,             // teks body di kartu
    val textFaint: Color,            // label kecil
    val textOnAccent: Color,         // teks di atas tombol aksen (gelap)
    val glassGlow: Float,            // intensitas gelas (0..1)
    val ambientTop: Color,           // warna glow atas
    val ambientTopAlpha: Float,      // alpha glow atas
    val ambientMid: Color,           // warna glow tengah
    val ambientLow: Color,           // warna glow bawah
    val ornament: Color,             // warna aksen ornamen
) {
    // Roles the displays read, taken from the preset's own colours.
    val primary: Color get() = accent
    /**
     * These aliases add no colours of their own, so changing accent, accentSoft, secondaryDeep,
     * textStrong or textBody also changes what is read through these names.
     */
    val primaryLight: Color get() = accentSoft
    val secondaryDim: Color get() = secondaryDeep
    val textPrimary: Color get() = textStrong
    val textDim: Color get() = textBody

    /** Kartu kaca: a light veil and an accent edge, both scaled by [glassGlow]. */
    val glassBgColor: Color get() = textStrong.copy(alpha = 0.12f * glassGlow)
    /**
     * Both alphas scale linearly with glassGlow. At Zamrud's 0.55 the veil alpha is 0.12 × 0.55 =
     * 0.066 and the edge alpha is 0.35 × 0.55 = 0.1925. At Malam's 0.60 they are 0.072 and 0.21,
     * and a glassGlow of 0 makes both fully transparent.
     */
    val glassBorderColor: Color get() = accentSoft.copy(alpha = 0.35f * glassGlow)

    /** Gradient vertikal utuh. */
    val gradientBrush: Brush get() = Brush.verticalGradient(gradientStops)

    /** Gradient versi silent — sedikit lebih redup. */
    val gradientSilentBrush: Brush
        get() = Brush.verticalGradient(gradientStops.mapIndexed { i, c ->
            if (i == 0) c else c.copy(alpha = 0.96f)
        })
}

/**
 * Default theme id.
 */
const val DEFAULT_TV_THEME_ID = "zamrud"

// ── Preset tema ─────────────────────────────────────────────────────────────
private val ZAMRUD = TvTheme(
    id = "zamrud", name = "Zamrud",
    tagline = "Hijau zamrud & emas — klasik mewah",
    gradientStops = listOf(Color(0xFF0B3B36), Color(0xFF082E29), Color(0xFF061F1B), Color(0xFF050807)),
    bloom = listOf(Color(0xFF070F0E), Color(0xFF050C0B), Color(0xFF030807)),
    accent = Color(0xFFC9A227), accentSoft = Color(0xFFE3C567),
    secondary = Color(0xFF1C796D), secondaryDeep = Color(0xFF145952),
    textStrong = Color(0xFFF5F5F0), textBody = Color(0xFF9BA8A5), textFaint = Color(0xFF5E6E6A),
    textOnAccent = Color(0xFF061614),
    glassGlow = 0.55f,
    ambientTop = Color(0xFFC9A227), ambientTopAlpha = 0.35f,
    ambientMid = Color(0xFFC9A227), ambientLow = Color(0xFFC9A227),
    ornament = Color(0xFFE3C567),
)

/**
 * Like Zamrud and Marun, Safir uses its accent for ambientTop, ambientMid and ambientLow, and its
 * accentSoft as ornament.
 */
private val SAFIR = TvTheme(
    id = "safir", name = "Safir",
    tagline = "Biru safir & emas — anggun berwibawa",
    gradientStops = listOf(Color(0xFF0C2E52), Color(0xFF0A2340), Color(0xFF071729), Color(0xFF04080F)),
    bloom = listOf(Color(0xFF060F1C), Color(0xFF040A14), Color(0xFF02060C)),
    accent = Color(0xFFD4AF37), accentSoft = Color(0xFFEBCB63),
    secondary = Color(0xFF2E6FB0), secondaryDeep = Color(0xFF224F80),
    textStrong = Color(0xFFF4F6FA), textBody = Color(0xFF93A4BC), textFaint = Color(0xFF566579),
    textOnAccent = Color(0xFF081424),
    glassGlow = 0.55f,
    ambientTop = Color(0xFFD4AF37), ambientTopAlpha = 0.35f,
    ambientMid = Color(0xFFD4AF37), ambientLow = Color(0xFFD4AF37),
    ornament = Color(0xFFEBCB63),
)

/**
 * Every preset has exactly four gradientStops and three bloom colours, matching the counts noted
 * on the fields, although TvTheme itself does not check these sizes.
 */
private val MARUN = TvTheme(
    id = "marun", name = "Marun",
    tagline = "Merah marun & emas — hangat klasik Utsmani",
    gradientStops = listOf(Color(0xFF3E1418), Color(0xFF2E0F12), Color(0xFF1E090B), Color(0xFF0A0405)),
    bloom = listOf(Color(0xFF180809), Color(0xFF100506), Color(0xFF070303)),
    accent = Color(0xFFCBA13C), accentSoft = Color(0xFFE7C766),
    secondary = Color(0xFF9E4A48), secondaryDeep = Color(0xFF763534),
    textStrong = Color(0xFFF6F1EF), textBody = Color(0xFFB49B9A), textFaint = Color(0xFF6E5654),
    textOnAccent = Color(0xFF1E0A0B),
    glassGlow = 0.55f,
    ambientTop = Color(0xFFCBA13C), ambientTopAlpha = 0.35f,
    ambientMid = Color(0xFFCBA13C), ambientLow = Color(0xFFCBA13C),
    ornament = Color(0xFFE7C766),
)

/**
 * Senja is one of two presets whose ambientMid and ambientLow differ from ambientTop, and its
 * ambientLow equals its secondary colour.
 */
private val SENJA = TvTheme(
    id = "senja", name = "Senja",
    tagline = "Ungu senja & emas lembut — tenang syahdu",
    gradientStops = listOf(Color(0xFF2C1A4D), Color(0xFF21143B), Color(0xFF150C27), Color(0xFF07040D)),
    bloom = listOf(Color(0xFF120A22), Color(0xFF0C0718), Color(0xFF05030C)),
    accent = Color(0xFFD2A96B), accentSoft = Color(0xFFEBCE9F),
    secondary = Color(0xFF8E6FC7), secondaryDeep = Color(0xFF6A4FA0),
    textStrong = Color(0xFFF5F1F8), textBody = Color(0xFFA99BC0), textFaint = Color(0xFF645876),
    textOnAccent = Color(0xFF150C27),
    glassGlow = 0.55f,
    ambientTop = Color(0xFFD2A96B), ambientTopAlpha = 0.35f,
    ambientMid = Color(0xFFB79BE0), ambientLow = Color(0xFF8E6FC7),
    ornament = Color(0xFFEBCE9F),
)

/**
 * Malam is the only preset with glassGlow 0.60 and ambientTopAlpha 0.3, and the only one whose
 * ornament uses accent instead of accentSoft.
 */
private val MALAM = TvTheme(
    id = "malam", name = "Malam",
    tagline = "Biru malam & platina — modern minimalis",
    gradientStops = listOf(Color(0xFF14202E), Color(0xFF0E1824), Color(0xFF091019), Color(0xFF04070A)),
    bloom = listOf(Color(0xFF0A121B), Color(0xFF060C13), Color(0xFF03070B)),
    accent = Color(0xFFC7D2DD), accentSoft = Color(0xFFE4EBF2),
    secondary = Color(0xFF4C86A8), secondaryDeep = Color(0xFF365F78),
    textStrong = Color(0xFFF3F6F9), textBody = Color(0xFF93A3B2), textFaint = Color(0xFF56646F),
    textOnAccent = Color(0xFF091019),
    glassGlow = 0.60f,
    ambientTop = Color(0xFFC7D2DD), ambientTopAlpha = 0.3f,
    ambientMid = Color(0xFF8FA3B5), ambientLow = Color(0xFF6E8494),
    ornament = Color(0xFFC7D2DD),
)

/**
 * linkedMapOf keeps insertion order, which TV_THEME_LIST turns into display order. Keys come from
 * each preset's id, so a repeated id would replace the earlier preset while keeping the earlier
 * position.
 */
val TV_THEMES: Map<String, TvTheme> = linkedMapOf(
    ZAMRUD.id to ZAMRUD, SAFIR.id to SAFIR, MARUN.id to MARUN,
    SENJA.id to SENJA, MALAM.id to MALAM,
)

/** Urutan tampil = urutan TV_THEMES (Zamrud pertama). */
val TV_THEME_LIST: List<TvTheme> = TV_THEMES.values.toList()

/** CompositionLocal tema TV. Default = Zamrud. */
val LocalTvTheme = staticCompositionLocalOf { TV_THEMES.getValue(DEFAULT_TV_THEME_ID) }

/**
 * The lookup is exact and case-sensitive: "safir" gives Safir, while "Safir", an unknown id or
 * null gives Zamrud. getValue throws if DEFAULT_TV_THEME_ID is no longer a key in TV_THEMES.
 */
fun resolveTvTheme(id: String?): TvTheme = TV_THEMES[id] ?: TV_THEMES.getValue(DEFAULT_TV_THEME_ID)

/**
 * LocalTvTheme is static, so providing a different theme recomposes all of content, not only its
 * readers. Composables outside any ProvideTvTheme get the Zamrud default.
 */
@Composable
fun ProvideTvTheme(theme: TvTheme, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalTvTheme provides theme, content = content)
}

/** Latar layar utama TV (gradient tema). */
@Composable
fun TvThemeBackdrop(silent: Boolean = false, modifier: Modifier = Modifier) {
    // With silent true, every stop after the first is set to alpha 0.96, so the backdrop turns
    // slightly translucent and what lies beneath shows faintly.
    val t = LocalTvTheme.current
    // The caller's modifier comes first, so any padding or size it sets applies before fillMaxSize
    // and the gradient.
    Box(
        modifier
            .fillMaxSize()
            .background(if (silent) t.gradientSilentBrush else t.gradientBrush),
    )
}
