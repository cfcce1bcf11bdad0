package id.motions.player.ui.settings

/**
 * Forwards the Repair cancellation to [SettingsViewModel.cancelRepair].
 */
internal class CancelRepairFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Dismisses the pending repair request without changing any stored settings.
     */
    override operator fun invoke() {
        viewModel.cancelRepair()
    }
}
