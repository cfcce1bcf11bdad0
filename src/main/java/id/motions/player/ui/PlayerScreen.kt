/*
 * Shows a full-screen dark screen with a title, a subtitle and a clock that updates every second.
 * A remembered formatter turns the current time into HH:mm:ss text, which is held in Compose
 * state. A coroutine started with the composition rewrites that state once a second, and each
 * write redraws the clock text. The content sits in a centered column inside a full-size box.
 */
package id.motions.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun PlayerScreen() {
    // remember keeps one formatter across recompositions; the 24-hour pattern gives text such as
    // 14:05:09.
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale.forLanguageTag("id-ID")) }
    // Starts with the current time so the clock has a value on the first frame instead of after
    // one second.
    var currentTime by remember { mutableStateOf(timeFormat.format(Date())) }

    // The Unit key starts this loop once when the screen enters composition, and it is cancelled
    // when the screen leaves.
    LaunchedEffect(Unit) {
        while (true) {
            // The loop waits before formatting, so the first tick does not simply repeat the
            // initial value.
            delay(1000L)
            currentTime = timeFormat.format(Date())
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = "Motions Player",
                fontSize = 72.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                color = Color(0xFF1C796D),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Display Masjid — siap dipasangkan",
                fontSize = 28.sp,
                fontWeight = FontWeight.Normal,
                color = Color(0xFFB0B0B0),
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(48.dp))
            // Reads the state written by the loop, so this text changes on every tick.
            Text(
                text = currentTime,
                fontSize = 120.sp,
                fontWeight = FontWeight.Thin,
                letterSpacing = 8.sp,
                color = Color(0xFFF0F0F0),
                textAlign = TextAlign.Center,
            )
        }
    }
}
