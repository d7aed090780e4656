package com.velrotor.reader.ui.librarycontent

import android.widget.Toast
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.Application
import com.velrotor.reader.base.utils.L
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryItemPauseResumeHandler {

    companion object {

        /**
         * Pauses or starts/resumes the catalog's download on the IO dispatcher, then updates the
         * holder's button or shows a toast on the main thread.
         */
        fun toggleDownload(holder: LibraryViewHolder, catalog: Catalog, authenticateManager: AuthenticateManager) {
            GlobalScope.launch(Dispatchers.IO) {
                var isDownloading = false
                var errorMessage: String? = null
                val downloadManager = DownloadManager()
                val wasDownloading = holder.mIsDownloading
                // Here isDownloading means "the pause, start or resume step succeeded", not the
                // resulting state. The holder flag is flipped below based on it.
                if (wasDownloading) {
                    downloadManager.pauseDownload(catalog)
                    isDownloading = true
                } else {
                    val user = catalog.customer
                    val response = downloadManager.getDownloadInfo(user, catalog.catalogId)
                    // With no response or HTTP 200, the user is authenticated and a new download
                    // is started. Any other status resumes the existing download instead.
                    if (response == null || response.status == HttpURLConnection.HTTP_OK) {
                        try {
                            authenticateManager.authenticate(user, catalog.catalogId)
                            isDownloading = downloadManager.startDownload(catalog, false, true)
                        } catch (e: Exception) {
                            // Only authentication messages reach the user. Other failures fall
                            // back to the generic error string.
                            if (e is AuthenticationException) {
                                errorMessage = e.message
                            }
                            L.debug("LibraryItemPauseResumeHandler", e.message ?: "")
                            isDownloading = false
                        }
                    } else {
                        downloadManager.resumeDownload(catalog)
                        isDownloading = true
                    }
                }
                withContext(Dispatchers.Main) {
                    // On success the holder's flag is inverted and the button redrawn. On failure
                    // the flag is left unchanged.
                    if (isDownloading) {
                        holder.mIsDownloading = !wasDownloading
                        holder.updateDownloadButton()
                    } else {
                        Toast.makeText(holder.mToggleDownloadButton.getContext(), if (errorMessage.isNullOrBlank()) Application.getAppResources().getString(R.string.error_downloading) else errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
