/*
 * Draws the operator settings screen from SettingsViewModel's state. A scrollable form on the left
 * holds the server URL and the new PIN. A panel on the right shows device information and has the
 * re-pair and exit-kiosk buttons, and a dialog confirms re-pairing. Field edits and most buttons
 * go through function objects that are remembered per view model, while Save calls viewModel.save
 * directly. Two one-shot flags, navigateToPairing and exitKioskRequested, are acted on in
 * LaunchedEffects that call the host callback and then report the event as handled to the view
 * model. justSaved is cleared the same way after a delay.
 */
package id.motions.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

/**
 * Fixed dark palette that this screen uses instead of theme colours.
 */
private val ScreenBg = Color(0xFF0A0A0A)
private val PanelBg = Color(0xFF1A1A1A)
private val TextPrimary = Color(0xFFF0F0F0)
private val TextSecondary = Color(0xFFB0B0B0)
private val WarningAmber = Color(0xFFFFA726)
private val ErrorRed = Color(0xFFE53935)
private val BrandTealLight = Color(0xFF26A699)

/**
 * Operator settings behind the kiosk PIN: server URL, kiosk PIN, re-pairing, leaving kiosk mode
 * and the device's information. Edits and buttons go through the *Function classes of this
 * package.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onExit: () -> Unit,
    onExitKiosk: () -> Unit,
    onUnpair: () -> Unit,
) {
    // Each of these flows recomposes the screen whenever it emits a new value.
    val state by viewModel.uiState.collectAsState()
    val navigateToPairing by viewModel.navigateToPairing.collectAsState()
    val exitKioskRequested by viewModel.exitKioskRequested.collectAsState()

    // Keyed on viewModel, each function object lives across recompositions and is rebuilt only for
    // a different view model, so the fields and buttons keep receiving the same callback instance.
    val onBaseUrlChange = remember(viewModel) { BaseUrlChangeFunction(viewModel) }
    val onPinChange = remember(viewModel) { PinChangeFunction(viewModel) }
    val onPinConfirmChange = remember(viewModel) { PinConfirmChangeFunction(viewModel) }
    val requestRepair = remember(viewModel) { RequestRepairFunction(viewModel) }
    val confirmRepair = remember(viewModel) { ConfirmRepairFunction(viewModel) }
    val cancelRepair = remember(viewModel) { CancelRepairFunction(viewModel) }
    val requestExitKiosk = remember(viewModel) { RequestExitKioskFunction(viewModel) }

    // The effect restarts only when the flag's value changes, so a flag that stays true through
    // recompositions calls onUnpair once, not on every frame. The host callback runs first, and
    // only then is the view model told the event was handled.
    LaunchedEffect(navigateToPairing) {
        if (navigateToPairing) {
            onUnpair()
            viewModel.onNavigateToPairingHandled()
        }
    }
    // Same one-shot pattern as above, for leaving kiosk mode.
    LaunchedEffect(exitKioskRequested) {
        if (exitKioskRequested) {
            onExitKiosk()
            viewModel.onExitKioskHandled()
        }
    }
    // The saved message stays a few seconds, then the flag is consumed.
    LaunchedEffect(state.justSaved) {
        // If justSaved turns false within the three seconds, the effect is cancelled during the
        // delay. A second save while the flag is still true does not change the key, so the timer
        // does not start over.
        if (state.justSaved) {
            delay(3_000L)
            viewModel.onSaveSuccessConsumed()
        }
    }

    // The left column gets weight 1.3 and the right gets 1, so the form takes about 57% (1.3 of
    // 2.3) of the width left after the padding and the 40dp gap.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(ScreenBg)
            .padding(horizontal = 64.dp, vertical = 40.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
    ) {
        // Only the form scrolls; the device panel has a fixed height.
        Column(
            modifier = Modifier
                .weight(1.3f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Pengaturan", color = TextPrimary, fontSize = 32.sp, fontWeight = FontWeight.SemiBold)

            // The field shows as an error whenever baseUrlError is set, and the message itself is
            // printed beneath it.
            OutlinedTextField(
                value = state.baseUrlField,
                onValueChange = onBaseUrlChange,
                label = { Text("URL Server") },
                singleLine = true,
                isError = state.baseUrlError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                modifier = Modifier.fillMaxWidth(),
            )
            // The cleartext warning depends on its own flag, so it can appear together with a URL
            // error.
            if (state.isCleartextField) {
                Text(
                    "Peringatan: http:// tidak terenkripsi. Gunakan https:// bila server mendukungnya.",
                    color = WarningAmber,
                    fontSize = 14.sp,
                )
            }
            state.baseUrlError?.let { Text(it, color = ErrorRed, fontSize = 14.sp) }

            // Input is masked and offered a numeric keyboard.
            OutlinedTextField(
                value = state.pinField,
                onValueChange = onPinChange,
                label = { Text("PIN Baru (4–8 digit)") },
                singleLine = true,
                isError = state.pinError != null,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth(),
            )
            // Both PIN fields share pinError, so a single error such as a mismatch marks both
            // fields.
            OutlinedTextField(
                value = state.pinConfirmField,
                onValueChange = onPinConfirmChange,
                label = { Text("Konfirmasi PIN") },
                singleLine = true,
                isError = state.pinError != null,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth(),
            )
            state.pinError?.let { Text(it, color = ErrorRed, fontSize = 14.sp) }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Save goes straight to the view model, unlike the other actions.
                Button(onClick = viewModel::save) { Text("Simpan") }
                OutlinedButton(onClick = onExit) { Text("Kembali") }
            }
            // Stays visible until the effect above consumes justSaved.
            if (state.justSaved) {
                Text("Pengaturan tersimpan.", color = BrandTealLight, fontSize = 15.sp)
            }
        }

        // The background comes before the padding, so the rounded panel also covers the 28dp
        // inset.
        Column(
            modifier = Modifier
                .weight(1f)
                .background(PanelBg, RoundedCornerShape(16.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Informasi Perangkat", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            InfoLine("Android ID", state.androidId)
            InfoLine("Versi aplikasi", state.appVersion)
            // A null device name shows as "-".
            InfoLine("Nama perangkat", state.deviceName ?: "-")
            InfoLine("Status", if (state.isPaired) "Terpasang" else "Belum dipasangkan")
            InfoLine("URL aktif", state.activeBaseUrl)

            Button(onClick = requestRepair, modifier = Modifier.fillMaxWidth()) { Text("Pasangkan Ulang") }
            OutlinedButton(onClick = requestExitKiosk, modifier = Modifier.fillMaxWidth()) {
                Text("Keluar Mode Kiosk")
            }
        }
    }

    // Dismissing the dialog from outside and pressing Batal both call cancelRepair.
    if (state.showRepairConfirm) {
        AlertDialog(
            onDismissRequest = cancelRepair,
            title = { Text("Pasangkan ulang perangkat?") },
            text = { Text("Data pairing dihapus dan sinkronisasi dihentikan sampai perangkat dipasangkan lagi.") },
            confirmButton = { Button(onClick = confirmRepair) { Text("Ya, Pasangkan Ulang") } },
            dismissButton = { TextButton(onClick = cancelRepair) { Text("Batal") } },
        )
    }
}

/**
 * One label/value pair: a small grey label above a larger value.
 */
@Composable
private fun InfoLine(label: String, value: String) {
    Column {
        Text(label, color = TextSecondary, fontSize = 13.sp)
        Text(value, color = TextPrimary, fontSize = 17.sp)
    }
}
