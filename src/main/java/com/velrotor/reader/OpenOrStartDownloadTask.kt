/*
 * Decides whether a catalog or article can be opened right away or must first be downloaded, then
 * opens it, hands control to the activity, or shows an error. openOrStartDownloadTask launches one
 * coroutine in the activity's lifecycleScope and does database, authentication and download work
 * on Dispatchers.IO. resumeDownload and startDownload report their outcome as an integer code, and
 * a when block routes that code to openCatalogOrArticle, handleAuthFail or a toast on the main
 * thread. A single Job kept in the companion is shared by all callers so that overlapping runs are
 * refused.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.download.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.ArticlesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenOrStartDownloadTask {
    companion object {
        /**
         * Kept after the coroutine finishes, so callers must check isActive rather than only
         * testing for null.
         */
        private var job: Job? = null

        fun getJob(): Job? {
            return job
        }

        fun setJob(job: Job?) {
            this.job = job
        }

        public fun openOrStartDownloadTask(
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            reorderArticleToFront: Boolean,
            startingPage: Int,
            retryAuthIfFailed: Boolean,
            customKioskColor: String
        ) {
            // If a job is already in progress, no need to run again
            if (getJob() != null && getJob()!!.isActive) {
                // A second request made while a run is still active is dropped, not queued. A
                // completed or cancelled job no longer blocks new requests.
                return
            }

            // Because the coroutine uses lifecycleScope, it is cancelled when the activity is
            // destroyed.
            setJob(baseActivity.lifecycleScope.launch {

                withContext(Dispatchers.IO) {
                    val dbHelper = DatabaseHelper.getInstance()
                    val catalog = dbHelper.getCatalog(provisional.customer, provisional.catalog)
                    val application = baseActivity.application
                    val authManager = GenericComponentWrapper.getComponent(application).authenticateManager()
                    // 0/1: open, 2: handled by the activity, -1: authentication failed,
                    // -2: network error, -3: download failed
                    val whatToDo = if (catalog != null) {
                        // A stored catalog that is ready for this articleRef opens with code 0 and
                        // no network work. A stored catalog that is not ready goes through
                        // resumeDownload.
                        if (catalog.isReady(articleRef)) {
                            0
                        } else {
                            resumeDownload(provisional, retryAuthIfFailed, authManager)
                        }
                    } else if (baseActivity.interceptsDownload()) {
                        // With no stored catalog, an activity that intercepts downloads gets code
                        // 2 and handles the case itself. No authentication or download is
                        // attempted.
                        2
                    } else {
                        // The purchase state is only asked for on a first download. resumeDownload
                        // always passes true instead.
                        val isPurchased = baseActivity.isPurchased(provisional, articleRef)
                        startDownload(provisional, isPurchased, retryAuthIfFailed, authManager)
                    }

                    // Example: authenticate throws inside startDownload, so the code is -1 and
                    // handleAuthFail runs. If download returns false, the code is -3 and the error
                    // toast is shown.
                    when (whatToDo) {
                        -3 -> withContext(Dispatchers.Main) {
                            Toast.makeText(
                                baseActivity,
                                Application.getAppResources().getString(R.string.error_downloading),
                                Toast.LENGTH_SHORT
                            ).show()
                            baseActivity.showProgress(false)
                        }
                        -2 -> withContext(Dispatchers.Main) {
                            Toast.makeText(baseActivity, R.string.network_error, Toast.LENGTH_SHORT).show()
                            baseActivity.showProgress(false)
                        }
                        2 -> withContext(Dispatchers.Main) {
                            baseActivity.onDownloadIntercepted(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed)
                        }
                        // Code 1 means a download was started or resumed. openCatalogOrArticle
                        // reads the catalog again, so if the row is still missing nothing opens
                        // and only the spinner is hidden.
                        0, 1 -> openCatalogOrArticle(
                            dbHelper,
                            provisional,
                            articleRef,
                            baseActivity,
                            reorderArticleToFront,
                            startingPage,
                            customKioskColor
                        )
                        -1 -> handleAuthFail(retryAuthIfFailed, baseActivity, provisional, startingPage, articleRef, reorderArticleToFront)
                        else -> withContext(Dispatchers.Main) {
                            Toast.makeText(
                                baseActivity,
                                Application.getAppResources().getString(R.string.error_downloading),
                                Toast.LENGTH_SHORT
                            ).show()
                            baseActivity.showProgress(false)
                        }

                    }
                }
            })
        }

        private suspend fun hideSpinner(activity: BaseActivity)
        {
            withContext(Dispatchers.Main) {
                activity.showProgress(false)
            }
        }

        private suspend fun handleAuthFail(retryAuthIfFailed: Boolean, activity: BaseActivity, provisional: ProvisionalItem,
        startingPage: Int, articleRef: String?, reorderArticleToFront: Boolean)
        {
            // Without retry, the failure goes straight to the activity with an empty message and
            // the spinner is not hidden here.
            if (!retryAuthIfFailed) {
                activity.onAuthenticationFailed(provisional, startingPage, articleRef, "")
            } else {
                try {
                    val application = activity.application
                    val authManager = GenericComponentWrapper.getComponent(application).authenticateManager()
                    // Retries authentication once with an empty suffix. The retryOpen call then
                    // passes false, so a second failure reaches onAuthenticationFailed instead of
                    // retrying again.
                    authManager.authenticate(provisional.customer, provisional.catalog, "", retryAuthIfFailed)
                    activity.retryOpen(provisional, articleRef, reorderArticleToFront, startingPage, false)
                } catch (e: Exception) {
                    // Only an AuthenticationException message is forwarded. Any other exception is
                    // reported with an empty string.
                    activity.onAuthenticationFailed(provisional, startingPage, articleRef, if (e is AuthenticationException) e.message else "")
                    hideSpinner(activity)
                }
            }
        }

        private suspend fun openCatalogOrArticle(
            dbHelper: DatabaseHelper,
            provisional: ProvisionalItem,
            articleRef: String?,
            baseActivity: BaseActivity,
            reorderArticleToFront: Boolean,
            startingPage: Int,
            customKioskColor: String
        ) {
            // Opens the catalog if it is in the database
            val catalog = dbHelper.getCatalog(provisional.customer, provisional.catalog)
            catalog?.let {
                // articleRef selects the screen. A non-empty ref opens that single article, an
                // empty string opens the article list at startingPage, and null opens the page
                // spread with request code 1003.
                if (articleRef != null) {
                    if (!articleRef.isEmpty()) {
                        L.debug("OpenOrStartDownloadTask", "Opening article from $catalog with ref $articleRef")
                        val intent = Intent(baseActivity, DynamicArticleActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra("extra_customer", it.customer)
                        intent.putExtra("extra_catalog_id", it.catalogId)
                        intent.putExtra("extra_type", 1)
                        intent.putExtra("extra_article_ref", articleRef)
                        intent.putExtra("extra_reorder_article_to_front", reorderArticleToFront)
                        intent.putExtra("tagging_source", "Frontpage")
                        intent.putExtra("extra_folder", it.folderId)
                        intent.putExtra("extra_custom_color", customKioskColor)
                        baseActivity.startActivityForResult(intent, 1002)
                    } else {
                        val intent = Intent(baseActivity, ArticlesActivity::class.java)
                        intent.putExtra("extra_customer", it.customer)
                        intent.putExtra("extra_catalog_id", it.catalogId)
                        intent.putExtra("extra_folder_id", it.folderId)
                        intent.putExtra("extra_custom_color", customKioskColor)
                        intent.putExtra("extra_page", startingPage)
                        baseActivity.startActivityForResult(intent, 1002)
                    }
                } else {
                    SpreadActivity.open(baseActivity, catalog, provisional, startingPage, 1003)
                    // SystemUtil decides whether the launching activity closes once the spread is
                    // opened.
                    if (SystemUtil.shouldFinishOnOpen()) {
                        baseActivity.finish()
                    }
                }
            }
            // Runs whether or not the catalog was found, so the spinner is always cleared on the
            // open path.
            hideSpinner(baseActivity)
        }

        private suspend fun resumeDownload(provisional: ProvisionalItem, retryAuthIfFailed: Boolean, authManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()
            val downloadInfo = downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)

            // With no download record, or a record that already finished successfully, a fresh
            // download starts and is treated as purchased. A partial download is resumed instead,
            // which gives 1 on success and -3 on failure.
            if (downloadInfo == null || downloadInfo.status == DownloadInfo.STATUS_SUCCESS) {
                return startDownload(provisional, true, retryAuthIfFailed, authManager)
            } else if (downloadManager.resumeDownload(provisional)) {
                return 1
            } else {
                return -3
            }
        }

        private suspend fun startDownload(
            provisional: ProvisionalItem,
            isPurchased: Boolean,
            retryAuthIfFailed: Boolean,
            authManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()
            // When retries are not allowed, "&forcenew=true" is appended to the authentication
            // request. When they are allowed, the suffix is empty.
            val suffix = if (retryAuthIfFailed) "" else "&forcenew=true"

            try {
                authManager.authenticate(provisional.customer, provisional.catalog, suffix)
            } catch (e: Exception) {
                // Any authentication exception stops the flow before a download is attempted and
                // gives -1, which leads to handleAuthFail.
                return -1
            }

            val started = downloadManager.download(provisional, false, isPurchased)

            // A download that does not start gives -3 and the error toast. A download that starts
            // gives 1, and the catalog is then opened.
            return if (!started) -3 else 1
        }

    }

}
