package id.motions.player

import android.app.Application

import androidx.work.Configuration

import id.motions.player.core.CrashRecovery
import id.motions.player.data.local.DatabaseModule
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.store.PairingStore
import id.motions.player.data.store.SettingsStore

/**
 * Sets up what the app's objects expect to find ready: the crash handler, the database, the API
 * holder and the two stores MainActivity reads. It also gives WorkManager its configuration, as
 * the library's own initializer is not merged into the manifest.
 */
class PlayerApplication : Application(), Configuration.Provider {

    lateinit var pairingStore: PairingStore
        private set
    lateinit var settingsStore: SettingsStore
        private set

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        CrashRecovery.install(this)
        pairingStore = PairingStore(this)
        settingsStore = SettingsStore(this)
        DatabaseModule.init(this)
        PlayerApiHolder.init(pairingStore, settingsStore)
    }
}
