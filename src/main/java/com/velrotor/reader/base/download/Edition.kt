package com.velrotor.reader.base.download

import com.velrotor.reader.base.utils.storage.Storage
import org.json.JSONObject
import java.io.File

/**
 * A downloaded edition as unpacked in Storage under editions/{customer}/{catalogId}: edition.json
 * (title, date, page files, articles) beside the page images.
 */
class Edition private constructor(val directory: File, json: JSONObject) {

    class Article(val ref: String, val title: String, val text: String, val page: Int)

    val title: String = json.getString("title")
    val publicationDate: String = json.getString("publicationDate")
    val pages: List<File> = json.getJSONArray("pages").let { pages -> (0 until pages.length()).map { File(directory, pages.getString(it)) } }
    val articles: List<Article> = json.getJSONArray("articles").let { articles ->
        (0 until articles.length()).map { articles.getJSONObject(it) }
            .map { Article(it.getString("ref"), it.getString("title"), it.getString("text"), it.getInt("page")) }
    }

    companion object {
        fun directory(customer: String, catalogId: Int): File = Storage.getInstance().getFile("editions/$customer/$catalogId")

        /** The unpacked edition, or null when it is not on the device. */
        @JvmStatic
        fun load(customer: String, catalogId: Int): Edition? {
            val file = File(directory(customer, catalogId), "edition.json")
            return if (file.exists()) Edition(file.parentFile!!, JSONObject(file.readText())) else null
        }
    }
}
