/*
 * Shows a full-screen pairing page for a display device, with a fixed branding panel on the left
 * and a form on the right where the user types a six-digit code. PairingScreen collects the view
 * model's uiState and passes it down to PairingForm. PairingForm keeps the typed code in its own
 * state, lets only digit-only values of up to six characters through, and calls the view model's
 * pair and resetError. CodeInputField places an invisible text field, which holds focus and takes
 * key input, next to a row of six boxes that draw the digits. Each time uiState changes to a
 * Success value, onPaired is called.
 */
package id.motions.player.ui.pairing

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------------------------------------------------------------------------
// Color tokens
// ---------------------------------------------------------------------------

private val BrandTeal        = Color(0xFF1C796D)
/**
 * Used only for the disabled pair button, at half alpha, so a disabled button reads as a dimmer
 * version of BrandTeal.
 */
private val BrandTealDark    = Color(0xFF145952)
private val DisplayBg        = Color(0xFF0A0A0A)
private val DisplaySurface   = Color(0xFF1A1A1A)
private val TextPrimary      = Color(0xFFF0F0F0)
private val TextSecondary    = Color(0xFFB0B0B0)
/**
 * Never drawn at full strength as a fill: the error box uses it at 15% alpha for the background
 * and 50% for the border, with full strength kept for the text.
 */
private val ErrorRed         = Color(0xFFE53935)

// ---------------------------------------------------------------------------
// Main screen
// ---------------------------------------------------------------------------

@Composable
fun PairingScreen(
    viewModel: PairingViewModel,
    onPaired: () -> Unit,
) {
    // Every emission recomposes the screen, and the same value both drives the form and is watched
    // for Success below.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on uiState, so the effect restarts only when the state value changes; a new value
    // equal to the old one does not restart it. Only a Success value calls onPaired, and Loading
    // or Error do nothing here.
    LaunchedEffect(uiState) {
        if (uiState is PairingUiState.Success) onPaired()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DisplayBg),
        contentAlignment = Alignment.TopStart,
    ) {
        // The 80dp spacer is measured first, then the two weight(1f) panels split the rest of the
        // width evenly between branding and form.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 80.dp, vertical = 48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // --- Left panel: branding ---
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The two words are stacked with the same size and colour and differ only in
                // weight.
                Text(
                    text = "Motions",
                    color = BrandTeal,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                )
                Text(
                    text = "Player",
                    color = BrandTeal,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Light,
                    letterSpacing = 2.sp,
                )

                Spacer(Modifier.height(32.dp))

                Box(
                    modifier = Modifier
                        .width(80.dp)
                        .height(3.dp)
                        .background(BrandTeal, RoundedCornerShape(2.dp)),
                )

                Spacer(Modifier.height(32.dp))

                Text(
                    text = "Display Masjid",
                    color = TextPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Terhubung ke dashboard masjid Anda\nmelalui kode pairing 6-digit.",
                    color = TextSecondary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 30.sp,
                )
            }

            // This fixed gap is subtracted before the weighted panels share the remaining width.
            Spacer(Modifier.width(80.dp))

            // --- Right panel: the pairing form ---
            PairingForm(
                modifier = Modifier.weight(1f),
                uiState = uiState,
                onPair = viewModel::pair,
                onErrorDismiss = viewModel::resetError,
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Pairing form
// ---------------------------------------------------------------------------

@Composable
private fun PairingForm(
    modifier: Modifier = Modifier,
    uiState: PairingUiState,
    onPair: (String) -> Unit,
    onErrorDismiss: () -> Unit,
) {
    // Held with remember, so it lasts only while the form stays in composition; the view model
    // sees the code only when pair is called with it.
    var code by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    // While loading, both the hidden field and the button are disabled, so no edits or second
    // request can start.
    val isLoading = uiState is PairingUiState.Loading
    // Null for every state other than Error, which hides both the error box and the spacer below
    // it.
    val errorMessage = (uiState as? PairingUiState.Error)?.message

    // Runs when the form first enters composition and again when a request settles, so the hidden
    // field takes focus (which it loses while disabled) and key presses go straight into the code
    // without a tap.
    LaunchedEffect(isLoading) {
        if (!isLoading) focusRequester.requestFocus()
    }

    Column(
        modifier = modifier
            .background(DisplaySurface, RoundedCornerShape(20.dp))
            .padding(48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "Pasangkan Perangkat",
            color = TextPrimary,
            fontSize = 32.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(12.dp))

        Text(
            text = "Masukkan kode dari dashboard masjid",
            color = TextSecondary,
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
        )

        // The keyboard's Done action and the button below share one guard. Pairing starts only
        // when the code has exactly six digits and no request is in flight.
        Spacer(Modifier.height(48.dp))

        // --- OTP-style 6-box code input ---
        CodeInputField(
            code = code,
            onCodeChange = { newCode ->
                if (newCode.length <= 6 && newCode.all { it.isDigit() }) {
                    // Reached only when the whole new value is six or fewer digits. A paste such
                    // as "12a4" or "1234567" is dropped and the old code stays. An empty value
                    // passes because all() is true when there are no characters, so clearing the
                    // field works.
                    code = newCode
                    // Any accepted edit while an error is showing asks the view model to clear it,
                    // so the message fades out as soon as the user changes the code.
                    if (uiState is PairingUiState.Error) onErrorDismiss()
                }
            },
            focusRequester = focusRequester,
            enabled = !isLoading,
            onDone = { if (code.length == 6 && !isLoading) onPair(code) },
        )

        Spacer(Modifier.height(12.dp))

        // Reads the local code, so after typing four digits it shows "4 / 6 digit", even before
        // anything is sent.
        Text(
            text = "${code.length} / 6 digit",
            color = TextSecondary,
            fontSize = 14.sp,
        )

        Spacer(Modifier.height(32.dp))

        // --- Error feedback ---
        AnimatedVisibility(
            visible = errorMessage != null,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // AnimatedVisibility keeps this content composed during the fade-out. By then
            // errorMessage is already null, so the box fades out with empty text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ErrorRed.copy(alpha = 0.15f), RoundedCornerShape(10.dp))
                    .border(1.dp, ErrorRed.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The fallback only matters during that exit fade, when the state is no longer
                // Error.
                Text(
                    text = errorMessage ?: "",
                    modifier = Modifier.fillMaxWidth(),
                    color = ErrorRed,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Added and removed without animation, so the gap under the error box appears at once on
        // error and disappears at once when it clears, while the box itself fades.
        if (errorMessage != null) Spacer(Modifier.height(16.dp))

        // --- Pair button ---
        Button(
            onClick = { onPair(code) },
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            enabled = code.length == 6 && !isLoading,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = BrandTeal,
                contentColor = Color.White,
                disabledContainerColor = BrandTealDark.copy(alpha = 0.5f),
                disabledContentColor = Color.White.copy(alpha = 0.4f),
            ),
        ) {
            // The spinner has an explicit white colour, so it is not dimmed by the button's
            // disabled content colour, which applies during loading.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = Color.White,
                    strokeWidth = 3.dp,
                )
            } else {
                Text(
                    text = "Pasangkan",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.5.sp,
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// 6-box code input field
// ---------------------------------------------------------------------------

@Composable
private fun CodeInputField(
    code: String,
    onCodeChange: (String) -> Unit,
    focusRequester: FocusRequester,
    enabled: Boolean,
    onDone: () -> Unit,
) {
    // Hidden BasicTextField that receives the actual keyboard input. Its size is required, not
    // asked for: where the panel leaves it no room it would be laid out at 0x0, and focusing a
    // zero-sized text field throws when Compose brings it into view.
    BasicTextField(
        value = code,
        onValueChange = onCodeChange,
        modifier = Modifier
            .focusRequester(focusRequester)
            .requiredSize(1.dp),
        enabled = enabled,
        textStyle = TextStyle(color = Color.Transparent),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
        cursorBrush = SolidColor(Color.Transparent),
    )

    // Visual 6-box display
    Row(
        modifier = Modifier.widthIn(max = 400.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Always draws six boxes, whatever the code length. The box whose index equals code.length
        // is the next slot to fill. For example, with code "12", boxes 0 and 1 show digits, box 2
        // is highlighted and boxes 3 to 5 are empty. With six digits no index matches, so no box
        // is highlighted.
        repeat(6) { index ->
            val digit = code.getOrNull(index)
            val isCursor = index == code.length

            Box(
                modifier = Modifier
                    .size(width = 56.dp, height = 72.dp)
                    .background(
                        if (isCursor && enabled) BrandTeal.copy(alpha = 0.15f) else DisplayBg,
                        RoundedCornerShape(10.dp),
                    )
                    .border(
                        width = if (isCursor && enabled) 2.dp else 1.dp,
                        color = when {
                            // The highlight also needs enabled, so during loading the next slot
                            // looks like a plain empty box and the row reads as locked.
                            isCursor && enabled -> BrandTeal
                            // Filled boxes get a brighter border than empty ones, which shows how
                            // far entry has got apart from the counter text.
                            digit != null       -> TextPrimary.copy(alpha = 0.4f)
                            else                -> TextSecondary.copy(alpha = 0.25f)
                        },
                        shape = RoundedCornerShape(10.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Empty boxes show an empty string, and the fixed 56 by 72 size keeps them the
                // same shape as filled ones.
                Text(
                    text = digit?.toString() ?: "",
                    color = TextPrimary,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
