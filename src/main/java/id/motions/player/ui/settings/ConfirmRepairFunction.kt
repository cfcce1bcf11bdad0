package id.motions.player.ui.settings

/**
 * Forwards the Repair confirmation to [SettingsViewModel.confirmRepair].
 */
internal class ConfirmRepairFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Runs only the confirmed branch of the repair flow started by RequestRepairFunction.
     */
    override operator fun invoke() {
        viewModel.confirmRepair()
    }
}
