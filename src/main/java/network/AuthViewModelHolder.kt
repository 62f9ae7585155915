package network

import auth.AuthViewModel

object AuthViewModelHolder {
    /**
     * Synchronized lazy: all callers share one AuthViewModel and its token.
     */
    private val authViewModel = lazy { AuthViewModel(RetrofitProvider.getAuthService()) }
    val getAuthViewModel get() = authViewModel.value
}
