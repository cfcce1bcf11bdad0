/*
 * Turns a pairing code into a PairingUiState stream. pair() sets Loading, calls the repository in
 * viewModelScope and maps its result to Success or Error. resetError() returns an Error to Idle so
 * the code can be tried again. Factory supplies the device name.
 */
package id.motions.player.ui.pairing

import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import id.motions.player.data.network.PairingRepository
import id.motions.player.data.network.PairingResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Runs one pairing attempt at a time through [PairingRepository] and exposes its outcome.
 */
class PairingViewModel(
    private val repository: PairingRepository,
    private val deviceName: String?,
) : ViewModel() {

    /**
     * Only this class writes the state; screens see it read-only through uiState.
     */
    private val _uiState = MutableStateFlow<PairingUiState>(PairingUiState.Idle)
    val uiState: StateFlow<PairingUiState> = _uiState.asStateFlow()

    fun pair(code: String) {
        // A call made while a request is still running is dropped, so repeated taps start no
        // second request.
        if (_uiState.value is PairingUiState.Loading) return
        _uiState.value = PairingUiState.Loading
        viewModelScope.launch {
            // Both failure kinds show the same way, as Error with the repository's message.
            _uiState.value = when (val result = repository.pair(code, deviceName)) {
                is PairingResult.Success -> PairingUiState.Success(result.deviceName)
                is PairingResult.ApiError -> PairingUiState.Error(result.message)
                is PairingResult.NetworkError -> PairingUiState.Error(result.message)
            }
        }
    }

    fun resetError() {
        // Success and Loading are left as they are.
        if (_uiState.value is PairingUiState.Error) _uiState.value = PairingUiState.Idle
    }

    class Factory(
        private val repository: PairingRepository,
        private val context: Context,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The name the device goes by in the dashboard: its user-set name, else its model.
            val name = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            // The unchecked cast holds only when a PairingViewModel is requested, because
            // modelClass is ignored.
            return PairingViewModel(repository, name ?: Build.MODEL) as T
        }
    }
}
