/*
 * Plays a list of video assets silently, one after another, inside a full-screen box painted with
 * the theme's gradient. A coroutine resolves each asset to a local file path through the
 * repository, falling back to the asset's own URL. The resolved string is stored in state, which
 * then shows a VideoView. The VideoView's completion and error listeners advance a shared index,
 * and that index restarts resolution for the next asset.
 */
package id.motions.player.ui.display

import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.AssetDto
import id.motions.player.ui.theme.LocalTvTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Video display — plays video assets muted, one after another.
 *
 * Cycles through a list of video assets sequentially.
 * Uses Android VideoView via AndroidView.
 */
@Composable
fun VideoDisplay(
    videoAssets: List<AssetDto>,
    assetRepository: AssetRepository?,
    modifier: Modifier = Modifier
) {
    // This early return also guards the index lookup and the modulo divisions below, which would
    // fail on an empty list.
    if (videoAssets.isEmpty()) return

    val theme = LocalTvTheme.current
    // Keyed on the list, so a new list restarts from its first asset.
    var currentIndex by remember(videoAssets) { mutableIntStateOf(0) }
    var videoUri by remember { mutableStateOf<String?>(null) }

    // Resolve URI when asset changes (local file or URL)
    LaunchedEffect(currentIndex, videoAssets) {
        // Clearing first removes the player until the next asset's path is known.
        videoUri = null
        val asset = videoAssets[currentIndex]
        // Falls back to the raw URL when the repository is null, resolves nothing, or throws.
        videoUri = withContext(Dispatchers.IO) {
            try {
                assetRepository?.resolve(asset.url)?.absolutePath
            } catch (e: Exception) {
                null
            } ?: asset.url
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(brush = theme.gradientBrush),
        contentAlignment = Alignment.TopStart
    ) {
        // A local copy lets the null check smart-cast for the lambdas below.
        val uri = videoUri
        if (!uri.isNullOrBlank()) {
            AndroidView(
                factory = { ctx ->
                    val vv = VideoView(ctx)
                    vv.setOnPreparedListener { mp: MediaPlayer ->
                        mp.setVolume(0f, 0f)
                        // A lone video loops: with one asset the index below never changes,
                        // so nothing else would start it again.
                        mp.isLooping = videoAssets.size == 1
                    }
                    vv.setOnCompletionListener {
                        // Wraps around: with three assets, index 2 becomes 0.
                        currentIndex = (currentIndex + 1) % videoAssets.size
                    }
                    vv.setOnErrorListener { _, _, _ ->
                        // Skip broken video, advance to next
                        currentIndex = (currentIndex + 1) % videoAssets.size
                        // Returning true marks the error as handled, so the completion listener is
                        // not also called for it.
                        true
                    }
                    vv
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    // Local paths need a file:// scheme
                    val newUri = if (uri.startsWith("/")) {
                        Uri.parse("file://$uri")
                    } else {
                        // Remote URLs keep their own scheme.
                        Uri.parse(uri)
                    }
                    view.setVideoURI(newUri)
                    view.start()
                }
            )

            DisposableEffect(uri) {
                onDispose {
                }
            }
        }
    }
}
