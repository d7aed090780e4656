/*
 * Toggles a library item's download from its list row. The work runs on an IO coroutine. The
 * holder's mIsDownloading flag chooses a pause; otherwise DownloadManager's download info chooses
 * between authenticating and starting a download, or resuming one. The outcome then goes back to
 * the main thread. On success the flag is flipped and the button redrawn; on failure a toast is
 * shown.
 */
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

        fun toggleDownload(holder: LibraryViewHolder, catalog: Catalog, authenticateManager: AuthenticateManager) {
            GlobalScope.launch(Dispatchers.IO) {
                var succeeded = false
                var errorMessage: String? = null
                val downloadManager = DownloadManager()
                // Captured once, so the main-thread step flips from the state seen at the start.
                // For example, true becomes false after a successful pause.
                val wasDownloading = holder.mIsDownloading
                // Whether the pause, start or resume step succeeded, not the resulting state. The
                // holder flag is flipped below based on it.
                if (wasDownloading) {
                    downloadManager.pauseDownload(catalog)
                    succeeded = true
                } else {
                    val customer = catalog.customer
                    val downloadInfo = downloadManager.getDownloadInfo(customer, catalog.catalogId)
                    // With no download info or HTTP 200, the user is authenticated and a new download
                    // is started. Any other status resumes the existing download instead.
                    if (downloadInfo == null || downloadInfo.status == HttpURLConnection.HTTP_OK) {
                        try {
                            authenticateManager.authenticate(customer, catalog.catalogId)
                            succeeded = downloadManager.startDownload(catalog, false, true)
                        } catch (e: Exception) {
                            // Only authentication failures pass their message to the user; any
                            // other exception falls back to the generic error string below.
                            if (e is AuthenticationException) {
                                errorMessage = e.message
                            }
                            L.debug("LibraryItemPauseResumeHandler", e.message ?: "")
                            succeeded = false
                        }
                    } else {
                        downloadManager.resumeDownload(catalog)
                        succeeded = true
                    }
                }
                // The holder and the Toast are touched only on the main thread, after the IO work
                // has finished.
                withContext(Dispatchers.Main) {
                    if (succeeded) {
                        holder.mIsDownloading = !wasDownloading
                        holder.updateDownloadButton()
                    } else {
                        // A null or blank message shows R.string.error_downloading, as happens
                        // after a non-authentication exception or a false startDownload.
                        Toast.makeText(holder.mToggleDownloadButton.getContext(), if (errorMessage.isNullOrBlank()) Application.getAppResources().getString(R.string.error_downloading) else errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
