package id.motions.player.ui.settings

/**
 * Forwards the Repair button to [SettingsViewModel.requestRepair].
 */
internal class RequestRepairFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Only requests the repair; nothing is reset until the confirmation step runs.
     */
    override operator fun invoke() {
        viewModel.requestRepair()
    }
}
