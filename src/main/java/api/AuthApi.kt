package api

import com.skydoves.sandwich.ApiResponse
import `in`.evtelix.zabaan.publishersdk.model.Authentication
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * API interface for authentication-related endpoints.
 */
interface AuthApi {
    /**
     * Fetches an authentication token using the provided code.
     *
     * @param code The authentication code.
     * @return [ApiResponse] containing [Authentication] data on success.
     */
    @GET("/api/v1/publisher/token")
    suspend fun fetchToken(@Query("code") code: String): ApiResponse<Authentication>
}
