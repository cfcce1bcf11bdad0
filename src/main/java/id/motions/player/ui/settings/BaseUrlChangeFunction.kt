package id.motions.player.ui.settings

/**
 * Forwards base URL field edits to [SettingsViewModel.onBaseUrlChange].
 */
internal class BaseUrlChangeFunction(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    /**
     * Each keystroke goes straight to the view model; nothing is trimmed or validated here.
     */
    override operator fun invoke(value: String) {
        viewModel.onBaseUrlChange(value)
    }
}
