package id.motions.player.core

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin component; as device owner the app may use lock task (see KioskManager).
 */
class PlayerDeviceAdminReceiver : DeviceAdminReceiver()
