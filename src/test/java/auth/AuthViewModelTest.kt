/*
 * Checks sign-in against the local CMS server that TestCms starts, and how its answer is parsed.
 * The first test uses the shared view model from AuthViewModelHolder, the second builds its own
 * one, and the third reads Authentication JSON with a plain Moshi adapter.
 */
package auth

import com.skydoves.sandwich.ApiResponse
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import `in`.evtelix.zabaan.publishersdk.model.Authentication
import `in`.evtelix.zabaan.publishersdk.ui.TestCms
import kotlinx.coroutines.runBlocking
import network.AuthViewModelHolder
import network.RetrofitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    @Test
    fun loginWithTheCmsCodeReturnsTheTokenAndReportsSuccess() = runBlocking {
        // Reading the lazy value starts the server and sets cms.url before the shared view model
        // is first reached.
        TestCms.cms
        var result: Boolean? = null
        val response = AuthViewModelHolder.getAuthViewModel.login(TestCms.cms.code) { result = it }
        assertTrue((response as ApiResponse.Success).data.accessToken.isNotEmpty())
        assertEquals(true, result)
        assertTrue(AuthViewModelHolder.getAuthViewModel.loading.value)
    }

    @Test
    fun loginWithTheCmsUnreachableReportsFailure() = runBlocking {
        // Nothing should listen on loopback port 1, so the login fails at the connection. The
        // finally block restores the old value, or clears the property if there was none, so that
        // later tests in the same JVM still reach the server.
        val previous = System.setProperty("cms.url", "http://127.0.0.1:1")
        val viewModel = try {
            AuthViewModel(RetrofitProvider.getAuthService())
        } finally {
            if (previous == null) System.clearProperty("cms.url") else System.setProperty("cms.url", previous)
        }
        var result: Boolean? = null
        val response = viewModel.login("123456") { result = it }
        assertTrue(response is ApiResponse.Failure.Exception)
        assertEquals(false, result)
        assertFalse(viewModel.loading.value)
    }

    @Test
    fun theCmsAnswerNeedsAnAccessTokenAndSkipsUnknownKeys() {
        val adapter = Moshi.Builder().build().adapter(Authentication::class.java)
        // The nested "expires" object is skipped as an unknown key.
        assertEquals(Authentication("t"), adapter.fromJson("""{"expires": {"in": 60}, "accessToken": "t"}"""))
        // A missing key and an explicit null both end in JsonDataException.
        for (json in listOf("""{"other": "t"}""", """{"accessToken": null}""")) {
            assertTrue(json, runCatching { adapter.fromJson(json) }.exceptionOrNull() is JsonDataException)
        }
    }
}
