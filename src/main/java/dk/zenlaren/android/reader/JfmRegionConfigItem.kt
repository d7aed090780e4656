/*
 * Moshi model for one region config entry: numeric id, type, title, list of titles and its Audio
 * file. @Keep preserves it during code shrinking.
 */
package dk.zenlaren.android.reader

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class JfmRegionConfigItem(
    @Json(name = "audio")
    val audio: Audio,
    @Json(name = "id")
    val id: Int,
    @Json(name = "title")
    val title: String,
    @Json(name = "titles")
    val titles: List<String>,
    @Json(name = "type")
    val type: String
)
