package id.motions.player.ui.pairing

/** Pairing screen state: Idle before any attempt, then Loading and Success or Error. */
sealed class PairingUiState {
    data object Idle : PairingUiState()
    data object Loading : PairingUiState()
    data class Success(val deviceName: String) : PairingUiState()
    data class Error(val message: String) : PairingUiState()
}
