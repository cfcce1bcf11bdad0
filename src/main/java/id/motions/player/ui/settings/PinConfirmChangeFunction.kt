package id.motions.player.ui.settings

/**
 * Forwards PIN confirmation field edits to [SettingsViewModel.onPinConfirmChange].
 */
internal class PinConfirmChangeFunction(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    /**
     * The confirmation text is forwarded as typed; comparing it with the PIN is left to the view
     * model.
     */
    override operator fun invoke(value: String) {
        viewModel.onPinConfirmChange(value)
    }
}
