/*
 * Hosts the player's Compose UI, builds its repositories from the application's stores and
 * database DAOs, and picks one of three screens: settings, display or pairing. A saved pairing
 * flag chooses between display and pairing, and it is kept in step with the foreground player
 * service: pairing starts the service, and unpairing stops it and clears every view model. Five
 * taps in a hidden top-right square open a PIN dialog, and a correct PIN opens settings. Kiosk
 * mode is requested again on each resume and each time the window regains focus.
 */
package id.motions.player

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import id.motions.player.core.KioskLockout
import id.motions.player.core.KioskManager
import id.motions.player.core.PlayerService
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.local.DatabaseModule
import id.motions.player.data.network.DisplayRepository
import id.motions.player.data.network.NetworkModule
import id.motions.player.data.network.PairingRepository
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.store.PairingStore
import id.motions.player.data.store.SettingsStore
import id.motions.player.ui.display.DisplayHost
import id.motions.player.ui.display.DisplayViewModel
import id.motions.player.ui.kiosk.KioskPinDialog
import id.motions.player.ui.pairing.PairingScreen
import id.motions.player.ui.pairing.PairingViewModel
import id.motions.player.ui.settings.SettingsScreen
import id.motions.player.ui.settings.SettingsViewModel
import id.motions.player.ui.theme.MotionsPlayerTheme

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, so the composables and callbacks that read these
     * fields only run after assignment; reading a lateinit field earlier would throw.
     */
    private lateinit var pairingStore: PairingStore
    private lateinit var settingsStore: SettingsStore
    private lateinit var pairingRepository: PairingRepository
    private lateinit var displayRepository: DisplayRepository
    private lateinit var assetRepository: AssetRepository

    /**
     * Registered as a field initializer because an activity-result launcher has to be registered
     * before the activity is started. The result is discarded, so a denied permission changes no
     * flow here.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* result ignored */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enableEdgeToEdge()

        val app = application as PlayerApplication
        pairingStore = app.pairingStore
        settingsStore = app.settingsStore
        // The API is passed as a lambda, so each use reads PlayerApiHolder.api at that moment
        // instead of capturing the instance present during onCreate.
        pairingRepository = PairingRepository(applicationContext, { PlayerApiHolder.api }, pairingStore)
        val configDao = DatabaseModule.db.mosqueConfigDao()
        displayRepository = DisplayRepository({ PlayerApiHolder.api }, pairingStore, configDao)
        val assetDao = DatabaseModule.db.assetCacheDao()
        val assetClient = NetworkModule.buildAssetOkHttpClient(pairingStore, settingsStore)
        assetRepository = AssetRepository(applicationContext, assetDao, assetClient)

        requestNotificationPermissionIfNeeded()

        // Read once per creation. It seeds the Compose pairing flag and decides whether the
        // service is started now; after that, pairing changes go only through the isPaired state.
        val initiallyPaired = pairingStore.isPaired()
        if (initiallyPaired) startPlayerService()

        setContent {
            MotionsPlayerTheme {
                // Only this flag uses rememberSaveable, so it survives recreation such as
                // rotation. The dialog flag, the settings flag and the tap count use remember and
                // reset to their defaults.
                var isPaired by rememberSaveable { mutableStateOf(initiallyPaired) }
                var showPinDialog by remember { mutableStateOf(false) }
                var showSettings by remember { mutableStateOf(false) }
                var cornerTapCount by remember { mutableIntStateOf(0) }
                // Remembered so the same lockout instance is passed to every opening of the PIN
                // dialog for as long as this composition lives.
                val kioskLockout = remember { KioskLockout() }

                Box(modifier = Modifier.fillMaxSize()) {
                    // Branch order matters: settings wins over the pairing flag, so opening
                    // settings hides whichever screen was showing, and setting showSettings back
                    // to false returns to it.
                    when {
                        showSettings -> {
                            val vm: SettingsViewModel = viewModel(
                                factory = SettingsViewModel.Factory(
                                    settingsStore = settingsStore,
                                    pairingStore = pairingStore,
                                    appContext = applicationContext,
                                ),
                            )
                            SettingsScreen(
                                viewModel = vm,
                                onExit = { showSettings = false },
                                onExitKiosk = {
                                    showSettings = false
                                    KioskManager.exitKiosk(this@MainActivity)
                                },
                                onUnpair = {
                                    showSettings = false
                                    stopPlayerService()
                                    // Unpairing ends the session's view models, so the next
                                    // pairing starts from a fresh pairing and display state.
                                    viewModelStore.clear()
                                    isPaired = false
                                },
                            )
                        }
                        // The display view model is stored in the activity's view model store by
                        // class. It therefore survives a trip to settings and back, and only
                        // viewModelStore.clear() replaces it.
                        isPaired -> {
                            val displayVm: DisplayViewModel = viewModel(
                                factory = DisplayViewModel.Factory(displayRepository),
                            )
                            // Uses the same order as unpairing from settings: stop the service,
                            // clear the view models, then flip the flag. The pairing branch then
                            // builds a new PairingViewModel on the next composition.
                            DisplayHost(
                                viewModel = displayVm,
                                assetRepository = assetRepository,
                                onUnpaired = {
                                    stopPlayerService()
                                    viewModelStore.clear()
                                    isPaired = false
                                },
                            )
                        }
                        else -> {
                            val vm: PairingViewModel = viewModel(
                                factory = PairingViewModel.Factory(
                                    repository = pairingRepository,
                                    context = applicationContext,
                                ),
                            )
                            PairingScreen(
                                viewModel = vm,
                                onPaired = {
                                    isPaired = true
                                    startPlayerService()
                                },
                            )
                        }
                    }

                    // Hidden kiosk PIN trigger (active both in-display and in-pairing).
                    // 5 taps in a 60x60 region at the top-right.
                    if (!showSettings) {
                        // Placed after the screen content inside the Box, so it is drawn on top
                        // and gets taps in its 60 dp square first. It is left out while settings
                        // is open.
                        Box(
                            modifier = Modifier
                                .size(60.dp)
                                .align(Alignment.TopEnd)
                                .pointerInput(Unit) {
                                    detectTapGestures(
                                        onTap = {
                                            cornerTapCount += 1
                                            if (cornerTapCount >= 5) {
                                                cornerTapCount = 0
                                                showPinDialog = true
                                            }
                                        },
                                    )
                                },
                        )
                    }

                    if (showPinDialog) {
                        // Read on each composition while the dialog is shown, so a PIN changed in
                        // settings applies the next time the dialog opens.
                        val storedPin = settingsStore.pin()
                        KioskPinDialog(
                            storedPin = storedPin,
                            lockout = kioskLockout,
                            onPinCorrect = {
                                showPinDialog = false
                                showSettings = true
                            },
                            onDismiss = {
                                showPinDialog = false
                                cornerTapCount = 0
                            },
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeated on every resume, so kiosk mode is requested again after the activity returns
        // from the background.
        KioskManager.enterKiosk(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Also requested whenever focus comes back, for example after another window such as a
        // dialog held focus while the activity stayed resumed.
        if (hasFocus) KioskManager.enterKiosk(this)
    }

    private fun startPlayerService() {
        // ContextCompat uses startForegroundService on API 26 and later, where the service must
        // then call startForeground promptly, and plain startService on older versions.
        androidx.core.content.ContextCompat.startForegroundService(
            applicationContext,
            PlayerService.buildStartIntent(applicationContext),
        )
    }

    private fun stopPlayerService() {
        // Stops the service named by the same intent that started it; stopping a service that is
        // not running has no effect.
        stopService(PlayerService.buildStartIntent(applicationContext))
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // check and the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
