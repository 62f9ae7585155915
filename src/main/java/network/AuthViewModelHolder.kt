/*
 * Builds one AuthViewModel over RetrofitProvider's AuthApi on first access, then reuses it.
 */
package network

import auth.AuthViewModel

object AuthViewModelHolder {
    val getAuthViewModel by lazy { AuthViewModel(RetrofitProvider.getAuthService()) }
}
