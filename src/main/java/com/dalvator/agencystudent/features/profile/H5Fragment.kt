/*
 * Shows a web page inside the app in a web view, with a title bar, a close button, an optional
 * share button and a load progress bar. newInstance packs the arguments into a bundle, and
 * onViewCreated reads them back into fields before it sets up the views and then the web view,
 * since both steps read those fields. Before anything loads, the web view's cookies are cleared
 * and replaced with the logged-in user's session values. The page load starts only from the
 * callback of that clearing. Links using the hqscheme scheme are routed through ARouter instead of
 * being loaded, and the hosting screen can drive back navigation with webCanGoBack and webGoBack.
 */
package com.dalvator.agencystudent.features.profile

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.constants.AppConsts
import com.dalvator.agencystudent.core.base.StudentBaseFragment
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.di.HttpCookiesManager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.switch
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.HQWebView

import java.net.HttpCookie

class H5Fragment : StudentBaseFragment() {

    override fun layoutId(): Int = R.layout.fragment_dalvator_webview

    private var url: String? = null
    private var title: String? = null
    private var canShare: Boolean = false
    private var shareThumb: String = ""
    private var shareMessage: String? = null

    companion object {
        /**
         * Packs all five values into the arguments bundle so they survive the fragment being
         * recreated; shareThumb and shareMessage may be null here and are turned into empty
         * strings when read back.
         */
        fun newInstance(url: String, title: String, canShare: Boolean, shareThumb: String?, shareMessage: String?): H5Fragment {
            val fragment = H5Fragment()
            val bundle = Bundle()
            bundle.putString(KEY_URL, url)
            bundle.putString(KEY_TITLE, title)
            bundle.putBoolean(KEY_CAN_SHARE, canShare)
            bundle.putString(KEY_SHARE_THUMB, shareThumb)
            bundle.putString(KEY_SHARE_Message, shareMessage)
            fragment.arguments = bundle
            return fragment
        }

        const val KEY_URL = "KEY_URL"
        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_CAN_SHARE = "KEY_CAN_SHARE"
        const val KEY_SHARE_THUMB = "KEY_SHARE_THUMB"
        const val KEY_SHARE_Message = "KEY_SHARE_Message"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments leave url and title null, canShare false and both share strings empty.
        this.url = arguments?.getString(KEY_URL)
        this.title = arguments?.getString(KEY_TITLE)
        this.canShare = arguments?.getBoolean(KEY_CAN_SHARE) ?: false
        this.shareThumb = arguments?.getString(KEY_SHARE_THUMB) ?: ""
        this.shareMessage = arguments?.getString(KEY_SHARE_Message) ?: ""
        initializeView()
        initializeWebView()
    }

    override fun onDestroyView() {
        // The lookup guards against the view already being gone; the chrome client is detached and
        // the cache, disk files included, is cleared before super tears the view down.
        if (findViewOrNull<HQWebView>(R.id.webView) != null) {
            findView<HQWebView>(R.id.webView).setWebChromeClient(null);
            findView<HQWebView>(R.id.webView).clearCache(true);
        }
        super.onDestroyView()
    }

    private fun initializeView() {
        // Stops the page first so nothing keeps playing while the activity finishes.
        findView<ImageButton>(R.id.closeBtn).setOnClickListener {
            closeVideo();
            finishActivity()
        }

        if (this.canShare) {
            findView<ImageView>(R.id.mBtnShare).beVisible()
            findView<ImageView>(R.id.mBtnShare).setOnClickListener {
                // The share text is picked by switch between title and shareMessage depending on
                // whether shareMessage is empty; a null title goes into the last field as an empty
                // string.
                ShareHelper.showShareDialogWithShareWeb(
                        requireActivity() as BaseActivity,
                        ShareInfo.newH5ShareInfo(
                                this@H5Fragment.url,
                                this@H5Fragment.shareMessage.isNullOrEmpty().switch(this@H5Fragment.title, this@H5Fragment.shareMessage),
                                this@H5Fragment.shareThumb,
                                this@H5Fragment.title
                                        ?: ""))
            }

        } else {
            findView<ImageView>(R.id.mBtnShare).beGone()
        }

        // This title wins over the page's own, since onReceivedTitle fills the bar only when no
        // title was passed.
        findView<TextView>(R.id.titleTextView).text = this.title
    }

    private fun initializeWebView() {
        // Timers are paused by closeVideo and are shared by every web view in the process, so they
        // are resumed each time the view is built again.
        findView<HQWebView>(R.id.webView).resumeTimers()
        findView<HQWebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                val uri = Uri.parse(url);
                val scheme = uri.scheme;
                Log.e("this is uri ", " " + uri);
                // Any other scheme, such as https, returns false so the web view loads it itself;
                // hqscheme links are never loaded as pages.
                if (scheme == "hqscheme") {
                    // Without a login the link is dropped after the login screen is opened;
                    // nothing retries it afterwards.
                    if (!LoginManager.isLoggedIn) {
                        Navigator.showLogin(mActivity)
                        return true
                    }

                    // The whole URI is handed to ARouter as the route, with an empty arrival
                    // callback.
                    ARouter.getInstance()
                            .build(uri)
                            .navigation(activity, object : NavCallback() {
                                override fun onArrival(postcard: Postcard) {

                                }
                            })

                    return true
                }
                return false
            }
        }

        findView<HQWebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // For example, 40 makes the bar visible if hidden and sets it to 40; 100 hides it
                // until a later load reports less.
                if (newProgress == 100) {
                    findView<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                } else {
                    if (findView<ProgressBar>(R.id.progress_bar).visibility == View.GONE) {
                        findView<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                    }
                    findView<ProgressBar>(R.id.progress_bar).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsAlert(null, url, message, result)
            }

            override fun onReceivedTitle(webView: WebView?, webTitle: String?) {
                super.onReceivedTitle(webView, webTitle)
                // isResumed keeps a late title from being written once the fragment is paused or
                // its view is gone.
                if (!webTitle.isNullOrEmpty() && this@H5Fragment.title.isNullOrEmpty() && this@H5Fragment.isResumed()) {
                    findView<TextView>(R.id.titleTextView).text = webTitle;
                }
            }

            // File chooser requests are swallowed.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                return true
            }
        }

        val webSetting = findView<HQWebView>(R.id.webView).settings
        webSetting.allowFileAccess = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true //适应屏幕
        webSetting.setSupportMultipleWindows(false)

        // Pages are always fetched from the network, never from the cache.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE;
        webSetting.domStorageEnabled = true
        webSetting.javaScriptEnabled = true
        // mixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSetting.setGeolocationEnabled(true)
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND

        // Page scripts reach JsInterface under the global name AndroidWebView.
        findView<HQWebView>(R.id.webView).addJavascriptInterface(JsInterface(), "AndroidWebView")

        val api = android.os.Build.VERSION.SDK_INT

        var cookieManager: CookieManager? = null
        // The sync manager is created up front for older devices; the cookie manager itself is a
        // process-wide singleton.
        CookieSyncManager.createInstance(activity);
        cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        // Session cookies are written only after the old ones are cleared, then the page is loaded.
        cookieManager.removeAllCookies { b ->

            val cookies = ArrayList<HttpCookie>()
            // Values are read when the clearing finishes, not when the view was created.
            cookies.add(HttpCookie("hq_uid", LoginManager.uid))
            cookies.add(HttpCookie("hq_token", LoginManager.token))
            cookies.add(HttpCookie("hq_from_os", "android"))
            cookies.add(HttpCookie("hq_user_name", LoginManager.nickName))
            cookies.add(HttpCookie("dalvator_uid", HttpCookiesManager.getH5Cookie()))

            // The session goes only to the app's own host.
            if (Uri.parse(this@H5Fragment.url).host == Uri.parse(AppConsts.H5_HOST).host) cookies.forEach { httpCookie ->
                val value = httpCookie.name + "=" + httpCookie.value
                // Each cookie is written as a bare name=value pair with no domain or path, so
                // CookieManager scopes it to the page URL's host.
                cookieManager.setCookie(this@H5Fragment.url, value)
            }

            // flush persists the cookies to storage on API 21 and above; older devices use the
            // sync manager instead.
            if (api >= 21) {
                cookieManager.flush()
            } else {

                CookieSyncManager.createInstance(requireContext())
                CookieSyncManager.getInstance().sync()
            }
            Logger.d("cookies set for " + this@H5Fragment.url)
            // Loading inside the callback means the first request already carries the new cookies.
            findView<HQWebView>(R.id.webView).loadUrl(this.url)
        }

    }

    private inner class JsInterface {

        // Exposed to page scripts; currently does nothing.
        @JavascriptInterface
        fun share(imgUrl: String, type: String) {
        }
    }

    /**
     * Loading empty data replaces the page, which ends any audio or video it was playing;
     * pauseTimers affects every web view in the process until resumeTimers runs.
     */
    private fun closeVideo() {
        findView<HQWebView>(R.id.webView)?.pauseTimers()
        findView<HQWebView>(R.id.webView)?.stopLoading();
        findView<HQWebView>(R.id.webView)?.loadData("", "text/xml", "utf-8")
    }

    fun webCanGoBack(): Boolean {
        // The back history is queried twice, once for the log line and once for the result.
        Logger.d("webCanGOback= " + findView<HQWebView>(R.id.webView).canGoBack())
        return findView<HQWebView>(R.id.webView).canGoBack()
    }

    /**
     * Steps one entry back in the web view's own history, leaving the fragment in place.
     */
    fun webGoBack() {
        findView<HQWebView>(R.id.webView).goBack()
    }
}
