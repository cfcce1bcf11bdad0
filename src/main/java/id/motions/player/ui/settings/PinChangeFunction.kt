package id.motions.player.ui.settings

/**
 * Forwards PIN field edits to [SettingsViewModel.onPinChange].
 */
internal class PinChangeFunction(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    /**
     * The raw field text is passed on unchanged, so any PIN checks happen in the view model.
     */
    override operator fun invoke(value: String) {
        viewModel.onPinChange(value)
    }
}
