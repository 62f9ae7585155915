package auth

import api.AuthApi
import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.message
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import viewutil.DebugLog

/**
 * ViewModel responsible for handling authentication-related state and actions.
 *
 * This ViewModel communicates with the [AuthApi] to authenticate the user using a code
 * and tracks whether the login succeeded.
 *
 * @property authApi The authentication API service.
 * @property dispatcher Coroutine dispatcher for background operations (defaults to [Dispatchers.IO]).
 */
class AuthViewModel(
    private val authApi: AuthApi,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val _loading = MutableStateFlow(false)

    /**
     * StateFlow indicating whether the last login succeeded.
     * True after a successful login, false after a failed one.
     */
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private var token = ""

    /**
     * Logs in the user using the provided [code].
     *
     * @param code The authentication code.
     * @param onResult Callback invoked with `true` if login is successful, `false` otherwise.
     * @return The API response containing authentication data.
     */
    suspend fun login(code: String, onResult: suspend (Boolean) -> Unit) = withContext(dispatcher) {
        // also returns the response unchanged, so callers still get the raw ApiResponse after the
        // state update and callback have run. onResult runs on the dispatcher, not the caller's
        // context.
        authApi.fetchToken(code).also { response ->
            when (response) {
                is ApiResponse.Success -> {
                    // Stored with the "Bearer " scheme prefix so it can be used directly as an
                    // Authorization header value.
                    token = "Bearer ${response.data.accessToken}"
                    // Set before onResult so the callback and flow collectors see the same
                    // outcome.
                    _loading.value = true
                    onResult(true)
                }

                is ApiResponse.Failure.Error -> {
                    DebugLog.log("${response.errorBody}", null)
                    _loading.value = false
                    onResult(false)
                }

                is ApiResponse.Failure.Exception -> {
                    DebugLog.log(response.message(), null)
                    _loading.value = false
                    onResult(false)
                }
            }
        }
    }
}
