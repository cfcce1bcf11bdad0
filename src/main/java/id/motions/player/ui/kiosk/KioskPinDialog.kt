/*
 * Shows a modal PIN prompt that decides whether the caller may continue, calling onPinCorrect only
 * when KioskManager.isValidPin accepts the typed PIN against storedPin. Each wrong attempt is
 * reported to the KioskLockout, and the dialog then reads back from it whether input is locked and
 * how many seconds remain. A background loop re-reads those two values every second, so the
 * countdown ticks and the controls unlock without any further user action. All typing, error and
 * lock state is local to this composition and is lost when the dialog leaves the screen.
 */
package id.motions.player.ui.kiosk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.core.KioskLockout
import id.motions.player.core.KioskManager

import kotlinx.coroutines.delay

/**
 * KioskPinDialog — PIN gate sebelum masuk Settings.
 *
 *   - PIN maksimal 8 digit, dicek via KioskManager.isValidPin
 *   - Percobaan gagal dicatat di KioskLockout; saat terkunci input dan tombol dinonaktifkan
 *   - Tidak ada "Lupa PIN" link
 *
 * @param onPinCorrect  dipanggil saat PIN benar — caller proceed ke Settings
 * @param onDismiss     dipanggil saat ditutup tanpa benar PIN
 * @param storedPin     PIN yang valid; default "1234"
 * @param lockout       pelacak percobaan gagal dan lockout
 */
@Composable
fun KioskPinDialog(
    storedPin: String = KioskManager.DEFAULT_KIOSK_PIN,
    lockout: KioskLockout,
    onPinCorrect: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Holds the typed text, which is capped at eight characters on input and cleared after every
    // failed attempt.
    var pin by remember { mutableStateOf("") }
    var showError by remember { mutableStateOf(false) }
    // These are seeded from the lockout when the dialog is first composed, so a dialog reopened
    // during an active lock starts disabled with the correct countdown. After that, only the
    // polling loop and the failure branch update them.
    var lockRemainingSecs by remember { mutableIntStateOf(lockout.remainingLockSecs()) }
    var isLocked by remember { mutableStateOf(lockout.isLockedNow()) }

    // Polling status lockout tiap 1 detik untuk countdown
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this loop starts once and is not restarted on recomposition. It is
        // cancelled when the dialog leaves composition, which means the loop ends when the dialog
        // closes. The first refresh comes one second after opening, so an expired lock can stay
        // visible for up to a second.
        while (true) {
            delay(1_000L)
            isLocked = lockout.isLockedNow()
            lockRemainingSecs = lockout.remainingLockSecs()
        }
    }

    // Back presses or taps outside the dialog go straight to onDismiss and do not count as a
    // failed attempt.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onDismiss) {
                    Text("Batal")
                }
                Spacer(Modifier.width(4.dp))
                // The click handler returns early while locked, even though the button is also
                // disabled, so a click that lands just as a lock begins is ignored.
                Button(
                    onClick = {
                        if (isLocked) return@Button
                        if (KioskManager.isValidPin(pin, storedPin)) {
                            // The lockout is reset before handing control to the caller, so the
                            // next time the dialog opens it starts with no earlier failures on
                            // record.
                            lockout.reset()
                            onPinCorrect()
                        } else {
                            // The lock state is re-read immediately, without waiting for the poll,
                            // so a failure that triggers a lock disables input at once. In that
                            // case showError becomes false, and only the lock message is shown
                            // instead of the wrong-PIN message.
                            lockout.registerFailure()
                            isLocked = lockout.isLockedNow()
                            lockRemainingSecs = lockout.remainingLockSecs()
                            showError = !isLocked
                            pin = ""
                        }
                    },
                    enabled = !isLocked,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1C796D),
                    ),
                ) {
                    Text("Masuk")
                }
            }
        },
        title = {
            Text(
                text = "Akses Pengaturan Kiosk",
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
        },
        text = {
            Column {
                Text(
                    text = "Masukkan PIN administrator untuk mengakses pengaturan.",
                    fontSize = 14.sp,
                    color = Color(0xFFB0B0B0),
                )
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(
                    value = pin,
                    onValueChange = {
                        if (!isLocked) {
                            // Edits are ignored while locked. A pasted "123456789" becomes
                            // "12345678", and any edit hides the previous error.
                            pin = it.take(8)
                            showError = false
                        }
                    },
                    label = { Text("PIN") },
                    singleLine = true,
                    enabled = !isLocked,
                    isError = showError,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The wrong-PIN text and the lock text below are never shown together.
                if (showError && !isLocked) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "PIN salah. Coba lagi.",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                    )
                }
                if (isLocked) {
                    Spacer(Modifier.height(8.dp))
                    // The number is refreshed by the polling loop, so it counts down about once
                    // per second until isLocked turns false.
                    Text(
                        text = "Terlalu banyak percobaan gagal. Tunggu $lockRemainingSecs detik.",
                        color = Color(0xFFFFA726),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        },
    )
}
