/*
 * Moshi model for an audio file's location, read from directory and file_name.
 */
package dk.zenlaren.android.reader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Audio(
    @Json(name = "directory")
    val directory: String,
    @Json(name = "file_name")
    val fileName: String
)
