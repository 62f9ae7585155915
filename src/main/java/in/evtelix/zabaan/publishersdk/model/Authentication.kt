/*
 * Holds an access token, read and written by a generated Moshi adapter.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Authentication(
    val accessToken: String
)
