package id.motions.player.ui.kiosk

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario

import id.motions.player.MainActivity
import id.motions.player.TestSupport
import id.motions.player.core.KioskLockout
import id.motions.player.core.PlayerDeviceAdminReceiver

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** Job 9: corner taps open the PIN dialog, wrong PINs lock it, the right PIN opens Settings. */
@RunWith(RobolectricTestRunner::class)
class KioskTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        TestSupport.freshState()
    }

    @Test fun wrongPinsLockTheDialogAndTheRightPinOpensSettings() {
        ActivityScenario.launch(MainActivity::class.java).use {
            TestSupport.enterKioskPin(compose, "9999")
            compose.onNodeWithText("PIN salah. Coba lagi.").assertExists()
            repeat(4) { TestSupport.enterKioskPin(compose, "9999", taps = 0) }
            compose.onNodeWithText("Terlalu banyak percobaan gagal. Tunggu 30 detik.").assertExists()

            ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
            compose.mainClock.advanceTimeBy(1_100)
            TestSupport.step(compose)
            TestSupport.enterKioskPin(compose, "1234", taps = 0)
            compose.onNodeWithText("Pengaturan").assertExists()
        }
    }

    @Test fun deviceOwnerStartsLockTask() {
        val app = TestSupport.app
        val dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        shadowOf(dpm).setDeviceOwner(ComponentName(app, PlayerDeviceAdminReceiver::class.java))
        ActivityScenario.launch(MainActivity::class.java).use {
            val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.lockTaskModeState)
            assertTrue(dpm.isLockTaskPermitted(app.packageName))
        }
    }

    @Test fun lockoutHoldsThirtySecondsAfterFiveFailures() {
        var now = 100L
        val lockout = KioskLockout(clock = { now })
        repeat(4) { lockout.registerFailure() }
        assertFalse(lockout.isLockedNow())
        lockout.registerFailure()
        now = 112
        assertEquals(18, lockout.remainingLockSecs())
        now = 130
        assertFalse(lockout.isLockedNow())
        lockout.registerFailure()
        assertTrue(lockout.isLockedNow())
        lockout.reset()
        assertFalse(lockout.isLockedNow())
        assertEquals(0, lockout.currentFailureCount)
    }
}
