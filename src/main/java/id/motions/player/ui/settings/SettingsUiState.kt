package id.motions.player.ui.settings

/**
 * Field values hold unsaved edits, while activeBaseUrl holds the URL in use; a null error means no
 * error is shown.
 */
data class SettingsUiState(
    val baseUrlField: String = "",
    val pinField: String = "",
    val pinConfirmField: String = "",
    val baseUrlError: String? = null,
    val baseUrlCleartextWarning: Boolean = false,
    val pinError: String? = null,
    val saveSuccess: Boolean = false,
    val showRepairConfirm: Boolean = false,
    val activeBaseUrl: String = "",
    val deviceId: String = "",
    val appVersion: String = "",
    val isPaired: Boolean = false,
    val deviceName: String? = null,
)
