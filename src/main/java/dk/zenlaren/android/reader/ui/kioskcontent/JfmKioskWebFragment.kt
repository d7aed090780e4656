/*
 * Shows a kiosk tab's live web page in a WebView by posting to a URL built from a shared prefix
 * plus a session id that user validation returns. newInstance stores the URLs and force flag in
 * companion fields that the fragment reads later, so it must run before the fragment is created.
 * Loads start from window focus on the web tab, the kiosk reporting selection, creation with a
 * pending notification or force flag, and a five-minute timer; each goes through
 * executeValidateUser, which calls loadPage on granted access. postedUrl tracks whether the posted
 * page is showing, and fallbacks clear it so the next trigger retries.
 */
package dk.zenlaren.android.reader.ui.kioskcontent

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.Onetrust
import com.velrotor.reader.OnetrustWebActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent

import dk.zenlaren.android.reader.R
import dk.zenlaren.android.reader.ui.JfmKioskActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements NotifyKioskContent so the hosting kiosk can report when this tab is chosen; only
 * selection does work, and updates are ignored.
 */
class JfmKioskWebFragment : Fragment(), NotifyKioskContent {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Appended to urlPrefix when posting; first read from the activity's stored preferences, then
     * replaced by each validation that grants access.
     */
    private var sessionId: String? = null

    private lateinit var userPreferences: UserPreferences
    private lateinit var authenticateManager: AuthenticateManager

    private lateinit var validateUserResponse: ValidateUserResponse
    private lateinit var loginBuyIntent: Intent

    /**
     * True once loadPage has posted the page, false after any fallback load; the focus listener
     * only validates while it is false.
     */
    private var postedUrl = false
    /**
     * Main-thread handler that holds the one pending five-minute revalidation.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val liveTabValidatedKey: String = "live_tab_validated"

    /**
     * These fields are shared by every instance, so a later newInstance call changes the URLs any
     * existing fragment uses.
     */
    companion object {
        /*
       Factory method for creating instance of this class
   */
        private var urlPrefix: String = ""
        private var fallbackUrl: String = ""
        private var notificationUrl: String = ""
        private var forceValidate: Boolean = false
        @JvmStatic
        fun newInstance(urlString: String, fallbackUrlString: String, notificationUrlString: String, forceValidateKiosk: Boolean): Fragment {
            urlPrefix = urlString
            fallbackUrl = fallbackUrlString
            notificationUrl = notificationUrlString
            forceValidate = forceValidateKiosk
            return JfmKioskWebFragment()
        }
    }

    /**
     * Preference key under which a validation that grants access stores the current time in
     * milliseconds.
     */
    fun liveTabKey(): String {
        return liveTabValidatedKey
    }

    /**
     * Not cancelable, so the button is the only way out, and it opens the login screen built in
     * onCreateView; shown when an AuthenticationException has no message.
     */
    protected fun showNotLoggedInDialog() {
        AlertDialog.Builder(activity)
            .setIcon(R.drawable.ic_error_24dp)
            .setTitle(R.string.login_message_title)
            .setMessage(R.string.you_are_not_logged_in)
            .setNegativeButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    activity?.run {
                        startActivity(loginBuyIntent)
                    }
                }
            }).setCancelable(false).show()
    }

    fun loadPage() {
        synchronized(this) {
            if (NetworksUtility.isConnected()) {
                // Posts with no body to the prefix followed by the session id, so prefix "/live/"
                // and id "42" post to "/live/42".
                webView.postUrl(urlPrefix + sessionId, null)
                postedUrl = true
                // A pending notification URL opens once in a separate activity and is then
                // cleared, so the five-minute reloads do not open it again.
                if (notificationUrl != "") {
                    OnetrustWebActivity.launch(activity, notificationUrl, fallbackUrl, "Live", true, true)
                    notificationUrl = ""
                }
                showProgress(false)
                // 300000 ms is five minutes. This re-validates without forcing the login screen,
                // which refreshes sessionId and posts the page again. Each successful load
                // replaces the pending run with a new one; onDestroy cancels it.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(
                    {
                        L.debug("AKTUELT", "executeValidateUser")
                        executeValidateUser(false)
                    },
                    300000
                )
            } else {
                // Offline, the fallback page loads and postedUrl stays false, so the next window
                // focus on the web tab tries again.
                webView.loadUrl(fallbackUrl)
                postedUrl = false
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.web_detail_layout, container, false)
        progressBar = view.findViewById(R.id.progress_bar)
        progressBar.visibility = View.VISIBLE
        progressBar.bringToFront()
        webView = view.findViewById(R.id.web_view)
        activity?.run {
            // The host must be a BaseActivity; the cast throws otherwise.
            val baseActivity = this as BaseActivity
            sessionId = baseActivity.userPrefs.getString("jfm_session_id")
        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            // Hides the spinner after any finished load, the fallback page included.
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The consent script is injected at the start of every page, fallback included.
                val baseActivity = activity as BaseActivity
                Onetrust.getInstance(baseActivity).injectConsentJs(view)
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // A load error of the page itself switches to the fallback page and clears
                // postedUrl, so the next window focus on the tab validates and loads again.
                if (request.isForMainFrame) {
                    webView.loadUrl(fallbackUrl)
                    postedUrl = false
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Below LOLLIPOP, any HTTP error switches to the fallback, because no status or
                // frame is checked in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    errorResponse?.let {
                        // On LOLLIPOP and later, only a 401 of the page itself falls back; other HTTP
                        // error statuses and sub-resources leave the page as it is.
                        if (errorResponse.statusCode == 401 && request?.isForMainFrame != false) {
                            webView.loadUrl(fallbackUrl)
                            postedUrl = false
                        }
                    }
                } else {
                    webView.loadUrl(fallbackUrl)
                    postedUrl = false
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Article links open in OnetrustWebActivity and returning true keeps them out of
                // this WebView; any other URL returns false and loads here.
                if (url.contains("/artikel/")) {
                    OnetrustWebActivity.launch(activity, url, fallbackUrl, "Aktuelt", true, true)
                    return true
                }
                return false
            }
        }

        if (L.isLoggingEnabled()) {
            webView.webChromeClient = object : WebChromeClient() {

            }
        }

        // Web content debugging is turned on only for debug builds on KITKAT and later, and debug
        // builds also clear the cache each time the view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Application.isDebugBuild()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        if (Application.isDebugBuild()) {
            webView.clearCache(true)
        }

        activity?.run {
            // authenticateManager and loginBuyIntent are set only here, and executeValidateUser
            // and the dialog depend on them, so they stay unset if no activity is attached at this
            // point.
            authenticateManager = GenericComponentWrapper.getComponent(requireActivity().application).authenticateManager()
            loginBuyIntent = Intent(activity, LoginBuyActivity::class.java)
            loginBuyIntent.putExtra("com.velrotor.areader.kiosk.supports_buy", false)
            view.viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    // Runs only when the fragment is attached, no posted page is showing, and the
                    // selected tab is of type 6, the web tab.
                    if (hasFocus && isAdded && !postedUrl) {
                        // The host must be a JfmKioskActivity; the cast throws otherwise.
                        val kioskActivity = activity as JfmKioskActivity
                        val tabType = kioskActivity.getSelectedTabType()
                        if (tabType == 6) {
                            if (NetworksUtility.isConnected()) {
                                showProgress(true)
                                // Focus does not force the login screen, so a logged-out user only
                                // sees the spinner hidden again.
                                executeValidateUser(false)
                            } else {
                                Toast.makeText(requireActivity(), R.string.no_network, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            })
        }
        // At creation, a pending notification URL or the force flag starts a validation that opens
        // login when the user is logged out.
        if (notificationUrl != "" || forceValidate) {
            executeValidateUser(true)
        }
        return view
    }

    override fun onDestroy() {
        // Cancels the pending revalidation first, because it would reach loadPage and post to the
        // WebView destroyed on the next line.
        handler.removeCallbacksAndMessages(null)
        webView.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The WebView is paused after the fragment pauses and, in onResume, resumed before the
        // fragment resumes.
        webView.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    override fun onKioskContentSelected() {
        // Clearing postedUrl lets a later window focus validate again if this validation does not
        // post the page; the choice is also recorded in preferences.
        postedUrl = false
        ReaderPreferenceUtilities.setBoolean("live_tab_chosen", true)
        if (NetworksUtility.isConnected()) {
            showProgress(true)
            executeValidateUser(true)
        } else {
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show()
        }
    }

    override fun onKioskContentUpdated() {}

    /*
        Validate user in the backend. If it is success, load page. If not logged in, launch login screen when requested.
    */
    protected fun executeValidateUser(isForceLoginShow: Boolean) {
        activity?.run {
            // Because run makes the activity the receiver, this coroutine runs on the activity's
            // lifecycle scope, which is why the catch checks isAdded before touching the fragment.
            lifecycleScope.launch {
                try {
                    val baseActivity = activity as BaseActivity
                    userPreferences = baseActivity.userPrefs
                    // Logged in validates and loads when access is granted; logged out with
                    // forcing opens login; logged out without forcing only hides the spinner.
                    if (userPreferences.isLoggedIn()) {
                        validateUserResponse = authenticateManager.validateUser()
                        if (validateUserResponse.accessGranted) {
                            // The new session id comes from the response's user data under the
                            // same key onCreateView read from the activity's preferences.
                            sessionId = validateUserResponse.userData?.get("jfm_session_id")
                            ReaderPreferenceUtilities.putLong(liveTabKey(), System.currentTimeMillis())
                            loadPage()
                        }
                    } else if (isForceLoginShow) {
                        activity?.run {
                            startActivity(loginBuyIntent)
                        }
                    } else {
                        showProgress(false)
                    }
                } catch (e: Exception) {
                    L.error("JfmKioskWebFragment", "Validate user failed on tab click", e)
                    if (isAdded && activity != null) {
                        val baseActivity = requireActivity() as BaseActivity
                        handleValidateUserError(e, baseActivity)
                    }
                }
            }
        }
    }

    fun showProgress(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private suspend fun handleValidateUserError(e: Exception, baseActivity: BaseActivity) {
        // Switches to the main thread for the spinner, toast and dialog. An
        // AuthenticationException with text shows that text, one with null or empty text shows the
        // not-logged-in dialog, and any other exception shows its message in a toast.
        withContext(Dispatchers.Main) {
            showProgress(false)
            if (e is AuthenticationException) {
                if (e.message != null && e.message!!.isNotEmpty()) {
                    Toast.makeText(baseActivity, e.message, Toast.LENGTH_LONG).show()
                } else {
                    showNotLoggedInDialog()
                }
            } else {
                Toast.makeText(baseActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
