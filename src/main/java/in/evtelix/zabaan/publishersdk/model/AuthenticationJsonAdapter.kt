/*
 * Converts Authentication to and from a JSON object with one accessToken field, handing the string
 * itself to Moshi's String adapter. fromJson accepts fields in any order, skips unknown names, and
 * fails if the token is null or absent. toJson rejects a null value instead of writing JSON null.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AuthenticationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Authentication>() {
    /**
     * With these options, selectName returns 0 for accessToken and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accessToken")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "accessToken")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("Authentication").append(')')
    }

    override fun fromJson(reader: JsonReader): Authentication {
        var accessToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, while a missing key fails after the loop.
                0 -> accessToken = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("accessToken", "accessToken", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the object repeats accessToken, the last value read wins.
        return Authentication(
            accessToken = accessToken ?:
                    throw Util.missingProperty("accessToken", "accessToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Authentication?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.endObject()
    }
}
