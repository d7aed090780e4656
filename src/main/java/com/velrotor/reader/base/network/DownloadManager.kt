package com.velrotor.reader.base.network

import android.content.Context
import com.velrotor.reader.Application
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.download.DownloadInfo
import com.velrotor.reader.base.download.Edition
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.utilities.ZipUtils
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CompletableFuture

/**
 * Downloads an edition's archive from the kiosk server with the token of its authentication,
 * unpacks it into Storage ([Edition]) and records it in the database. The archive grows at
 * editions/{customer}/{catalogId}.zip while it downloads. A download of a provisional item runs on
 * the caller's thread (or a thread of its own, inBackground); one of a catalog runs on a thread of
 * its own. [pauseDownload] stops it from another thread and keeps the bytes so far, which a resume
 * continues from.
 */
class DownloadManager {

    fun getDownloadInfo(customer: String, catalogId: Int): DownloadInfo? {
        val stored = preferences().getString("$customer/$catalogId", null) ?: return null
        return DownloadInfo(stored.substringBefore(':').toInt(), stored.substringAfter(':').toLong())
    }

    /** Whether the download finished or was paused; inBackground, it returns once it has started. */
    fun download(provisional: ProvisionalItem, inBackground: Boolean, isPurchased: Boolean): Boolean =
        if (inBackground) startDownload(catalogOf(provisional), true, isPurchased) else transfer(catalogOf(provisional), false, isPurchased)

    /** Whether the download started; it goes on on a thread of its own. inBackground, it returns at once. */
    fun startDownload(catalog: Catalog, inBackground: Boolean, isPurchased: Boolean): Boolean =
        onThread(!inBackground) { transfer(catalog, false, isPurchased, it) }

    /** Whether the edition is on the device or the download was paused again. */
    fun resumeDownload(provisional: ProvisionalItem): Boolean = transfer(catalogOf(provisional), true, true)

    /** Whether the download resumed; it goes on on a thread of its own. */
    fun resumeDownload(catalog: Catalog): Boolean = onThread(true) { transfer(catalog, true, true, it) }

    /** A running download stops at its next read; one that is not running is kept as paused unless it finished. */
    fun pauseDownload(catalog: Catalog) {
        val key = "${catalog.customer}/${catalog.catalogId}"
        if (running.contains(key)) {
            pausing.add(key)
        } else {
            getDownloadInfo(catalog.customer, catalog.catalogId)?.takeIf { it.status != DownloadInfo.STATUS_SUCCESS }?.let {
                store(key, DownloadInfo.STATUS_PAUSED, it.bytesSoFar)
            }
        }
    }

    /** Runs the transfer on a thread of its own; awaitStart, it waits until the transfer has started or failed. */
    private fun onThread(awaitStart: Boolean, transfer: (CompletableFuture<Boolean>) -> Boolean): Boolean {
        val started = CompletableFuture<Boolean>()
        Thread {
            try {
                started.complete(transfer(started))
            } finally {
                started.complete(false)
            }
        }.start()
        return !awaitStart || started.get()
    }

    /** started, when given, is completed once the server sends the archive. */
    private fun transfer(catalog: Catalog, resume: Boolean, isPurchased: Boolean, started: CompletableFuture<Boolean>? = null): Boolean {
        val key = "${catalog.customer}/${catalog.catalogId}"
        if (!running.add(key)) {
            return true
        }
        pausing.remove(key)
        // Stored once the download is no longer running, so a resume after it sees the pause start anew.
        var pausedAt = -1L
        try {
            val database = DatabaseHelper.getInstance()
            if (database.getCatalog(catalog.customer, catalog.catalogId) == null) {
                database.saveCatalog(catalog)
            }
            val archive = Storage.getInstance().getFile("editions/$key.zip")
            archive.parentFile?.mkdirs()
            if (!resume) {
                archive.delete()
            }
            val token = GenericComponentWrapper.getComponent(Application.getAppContext() as android.app.Application)
                .authenticateManager().downloadToken(catalog.customer, catalog.catalogId)
            val url = "$EDITION_URL?customer=${catalog.customer}&catalog=${catalog.catalogId}&token=$token&purchased=$isPurchased"
            val request = Request.Builder().url(url)
            if (archive.length() > 0) {
                request.header("Range", "bytes=${archive.length()}-")
            }
            store(key, DownloadInfo.STATUS_RUNNING, archive.length())
            TrackingUtilities.getInstance().downloadStarted(catalog, if (isPurchased) "purchase" else "subscription", true)
            val startedAt = System.currentTimeMillis()
            OkHttpFactory.client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    store(key, response.code, archive.length())
                    return false
                }
                started?.complete(true)
                // A server that ignores the range sends the whole archive again.
                FileOutputStream(archive, response.code == 206).use { out ->
                    val input = response.body!!.byteStream()
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read >= 0) {
                        out.write(buffer, 0, read)
                        if (pausing.remove(key)) {
                            pausedAt = archive.length()
                            return true
                        }
                        read = input.read(buffer)
                    }
                }
            }
            val directory = Edition.directory(catalog.customer, catalog.catalogId)
            ZipUtils.extractZip(FileInputStream(archive), directory)
            val edition = Edition.load(catalog.customer, catalog.catalogId) ?: throw IOException("No edition in the archive of $key")
            val downloaded = Catalog(catalog.customer, catalog.folderId, catalog.catalogId, edition.title, edition.publicationDate,
                edition.pages.size, true, edition.articles.isNotEmpty())
            database.saveCatalog(downloaded)
            // The archive's size in bytes and the transfer's time in milliseconds.
            TrackingUtilities.getInstance().downloadCompleted(downloaded, archive.length(), false, System.currentTimeMillis() - startedAt)
            archive.delete()
            store(key, DownloadInfo.STATUS_SUCCESS, 0)
            return true
        } catch (e: IOException) {
            store(key, DownloadInfo.STATUS_FILE_ERROR, Storage.getInstance().getFile("editions/$key.zip").length())
            return false
        } finally {
            running.remove(key)
            pausing.remove(key)
            if (pausedAt >= 0) {
                store(key, DownloadInfo.STATUS_PAUSED, pausedAt)
            }
        }
    }

    private fun catalogOf(provisional: ProvisionalItem) = Catalog(provisional.customer, provisional.folderId, provisional.catalog, null,
        provisional.publicationDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }, 0)

    private fun store(key: String, status: Int, bytes: Long) {
        preferences().edit().putString(key, "$status:$bytes").apply()
    }

    private fun preferences() = Application.getAppContext().getSharedPreferences("downloads", Context.MODE_PRIVATE)

    companion object {
        const val EDITION_URL = "https://device.reader-service.example/custom/service/edition.php"

        private val running: MutableSet<String> = Collections.synchronizedSet(HashSet())
        private val pausing: MutableSet<String> = Collections.synchronizedSet(HashSet())
    }
}
