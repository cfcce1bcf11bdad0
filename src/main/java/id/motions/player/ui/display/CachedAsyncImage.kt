package id.motions.player.ui.display

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.AssetDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Image yang resolve up-front ke local path lewat
 * [AssetRepository.resolve] sebelum render: kalau cache HIT, image di-load dari
 * file lokal; kalau MISS, pakai URL asli dan prefetch di background.
 * Reset kalau [url] berubah supaya URL baru ter-resolve juga.
 */
@Composable
fun CachedAsyncImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    assetRepository: AssetRepository? = null,
) {
    // Tanpa URL atau repo: tidak render apa-apa.
    if (url.isNullOrBlank() || assetRepository == null) {
        // Returning before remember is safe only because the branch depends on the same inputs on
        // each call.
        return
    }
    val context = LocalContext.current
    // resolved: null = belum punya data (blank); non-null = ready (local
    // file atau network URL). Drive AsyncImage model — keep simple. Hanya
    // re-resolve bila [url] berubah (LaunchedEffect key).
    val resolved = remember(url) { mutableStateOf<Any?>(null) }
    // Resolve ke file lokal dulu. Cache miss -> pakai URL-nya langsung
    // supaya gambar tetap tampil, lalu prefetch() di background.
    LaunchedEffect(url) {
        // The lookup runs on the IO dispatcher and is cancelled if url changes first, so a stale
        // result never lands in the new state.
        val local = withContext(Dispatchers.IO) { assetRepository.resolve(url) }
        // A non-null result is passed straight to Coil as the model, so it must be a type Coil can
        // load.
        if (local != null) {
            resolved.value = local
        } else {
            // Cache miss: render dari URL asli segera...
            resolved.value = url
            // ...lalu background-download asset ini (1 item).
            withContext(Dispatchers.IO) {
                try {
                    // The url is already shown from the network, so a failed download only means
                    // the next resolve misses again.
                    assetRepository.prefetch(
                        listOf(AssetDto(0, "image", url, 0, null)),
                    )
                } catch (_: Exception) {
                    // Best-effort.
                }
            }
        }
    }

    // Until resolve finishes nothing is drawn, so a cache hit never shows the network URL briefly
    // first.
    val data = resolved.value ?: return
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(data)
            // Skip crossfade biar tidak flicker.
            .crossfade(false)
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}
