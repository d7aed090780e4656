package com.velrotor.reader

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import kotlinx.coroutines.launch

/**
 * The reader's screens: a progress indicator over the screen, view models by key, and opening an
 * edition (downloading it first when it is not on the device).
 */
open class BaseActivity : AppCompatActivity() {

    private var progress: ProgressBar? = null

    lateinit var userPrefs: UserPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
    }

    /** Takes the objects the app's screens share from its component. */
    open fun inject() {
        GenericComponentWrapper.getComponent(application).inject(this)
    }

    /**
     * Shows or hides the progress indicator in the middle of the screen.
     */
    open fun showProgress(visible: Boolean) {
        val indicator = progress ?: ProgressBar(this).also {
            findViewById<FrameLayout>(android.R.id.content).addView(it,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            progress = it
        }
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The screen's view model of this class under this key (one per key).
     */
    fun <T : ViewModel> getViewModel(modelClass: Class<T>, key: String): T = ViewModelProvider(this).get(key, modelClass)

    /**
     * Opens an edition: its pages from startingPage (articleRef null), its article list (articleRef
     * "") or one article. An edition that is not on the device is downloaded first.
     */
    open fun openCatalog(provisional: ProvisionalKt.ProvisionalItem, articleRef: String?, reorderArticleToFront: Boolean, startingPage: Int) {
        openProvisional(provisional, articleRef, reorderArticleToFront, startingPage, true)
    }

    /**
     * As openCatalog; the last flag lets a failed authentication be tried once more.
     */
    open fun openProvisional(provisional: ProvisionalKt.ProvisionalItem, articleRef: String?, reorderArticleToFront: Boolean, startingPage: Int, retryAuthIfFailed: Boolean) {
        OpenOrStartDownloadTask.openOrStartDownloadTask(this, provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed, "")
    }

    /**
     * Opens the edition again once the open that asks for it (still running) has ended.
     */
    open fun retryOpen(provisional: ProvisionalKt.ProvisionalItem, articleRef: String?, reorderArticleToFront: Boolean, startingPage: Int, retryAuthIfFailed: Boolean) {
        lifecycleScope.launch {
            OpenOrStartDownloadTask.getJob()?.join()
            openProvisional(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed)
        }
    }

    /**
     * Whether this screen handles editions that are not on the device itself
     * (onDownloadIntercepted) instead of downloading them.
     */
    open fun interceptsDownload(): Boolean = false

    open fun onDownloadIntercepted(provisional: ProvisionalKt.ProvisionalItem, articleRef: String?, reorderArticleToFront: Boolean, startingPage: Int, retryAuthIfFailed: Boolean) {
    }

    /**
     * Whether the edition was bought in the app; access otherwise comes from the user's
     * authentication.
     */
    open fun isPurchased(provisional: ProvisionalKt.ProvisionalItem, articleRef: String?): Boolean = false

    /**
     * Hides the progress indicator and shows why the edition could not open (on the main thread,
     * from whichever thread reports it).
     */
    open fun onAuthenticationFailed(provisional: ProvisionalKt.ProvisionalItem, startingPage: Int, articleRef: String?, message: String?) {
        runOnUiThread {
            showProgress(false)
            Toast.makeText(this, if (message.isNullOrEmpty()) getString(R.string.authentication_failed) else message, Toast.LENGTH_LONG).show()
        }
    }
}
