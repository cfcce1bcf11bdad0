package id.motions.player.ui.settings

/**
 * Forwards the exit kiosk button to [SettingsViewModel.requestExitKiosk].
 */
internal class RequestExitKioskFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * The view model decides what happens next; this class adds no guard of its own.
     */
    override operator fun invoke() {
        viewModel.requestExitKiosk()
    }
}
