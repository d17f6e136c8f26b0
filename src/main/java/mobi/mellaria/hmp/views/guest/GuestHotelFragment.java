/*
 * Shows the guest web app inside an XWalkView and lets that page drive the app. bind installs the
 * UI and resource clients, builds the start URL from the website home string plus the page stored
 * under "hotel_my_phone_current_page", and loads it. The resource client keeps the site's own
 * domains and one extra host inside the view and sends every other link to an external browser.
 * Page scripts call back through JavaScriptHandler to switch pages, store the user id and session,
 * show toasts or log out, and calls that touch the view are posted to the main-looper handler. The
 * stored current page is shared state: loadPage writes it, while bind and the load callbacks read
 * it.
 */
package mobi.mellaria.hmp.views.guest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

import java.net.URL;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.HotelUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.guest.events.GuestHotelReloadPageEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

@EFragment(R.layout.frg_guest_hotel)
public class GuestHotelFragment extends BaseFragment {

    private static final String TAG = "[GuestHotelFragment]";

    @ViewById(R.id.guestHotel_layXWalkViews)
    protected LinearLayout layXWalkViews;

    @ViewById(R.id.guestHotel_pgbGuestHotel)
    protected ProgressBar pgbGuestHotel;

    @ViewById(R.id.guestHotel_xwalkView)
    protected XWalkView xwalkView;

    /**
     * Created in the constructor so it exists before any event or script call; work posted here
     * reaches xwalkView on the main thread, whichever thread delivered the call.
     */
    Handler mHandler;

    public GuestHotelFragment() {
        mHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logs.debug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        Logs.debug(TAG, "isHardwareAccelerated: " + xwalkView.isHardwareAccelerated());
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        SharedPrefs.editString(context, "guest_hotel_current_fragment", "hotel");

        // Clients are set before the first load so even the start page's navigation and progress
        // pass through them.
        xwalkView.setUIClient(new HMPWebChromeClient(xwalkView));
        xwalkView.setResourceClient(new HMPWebViewClient(xwalkView));

        xwalkView.clearCache(true);
        // Remote debugging follows the app's debuggable flag, so it is off in release builds;
        // multiple windows and script-opened windows are allowed, and HMPWebChromeClient only logs
        // such requests.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, debuggable);
        XWalkPreferences.setValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, true);
        XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true);


        if (HotelUtils.isHotelMyPhoneStarted(context)) {
            String userId = SharedPrefs.getString(context, "hotel_my_phone_user_id");
            String authenticationSession = SharedPrefs.getString(context, "hotel_my_phone_authentication_session");

            if (!StringUtils.isNullOrEmpty(userId) && !StringUtils.isNullOrEmpty(authenticationSession)) {
            }

            String currentPage = SharedPrefs.getString(context, "hotel_my_phone_current_page");

            // A missing stored page falls back to the login page, so the URL built below always
            // has a page part.
            if (StringUtils.isNullOrEmpty(currentPage)) {
                Logs.debug(TAG, "[bind] currentPage is null or empty!");
                SharedPrefs.editString(context, "hotel_my_phone_current_page", getString(R.string.hotel_my_phone_login));
            }
        } else {
            // The page is reset to login and the main activity is requested, but the method goes
            // on and still loads the login URL below.
            Logs.debug(TAG, "[bind] is hotel my phone not started or logged out.");
            SharedPrefs.editString(context, "hotel_my_phone_current_page", getString(R.string.hotel_my_phone_login));
            EventBus.getDefault().post(new ReplaceActivityEvent(new Intent(context, MainActivity_.class)));
        }

        // Read again because either branch above may have just written it.
        String currentPage = SharedPrefs.getString(context, "hotel_my_phone_current_page");
        String url = context.getString(R.string.website_home) + currentPage;
        Logs.debug(TAG, "[bind] loading page: " + url);

        // Registered before the load so scripts on the first page can already call the handler.
        xwalkView.addJavascriptInterface(new JavaScriptHandler(context), "MellaRiaMobileAppHandler");

        // if we are starting at the login page...
        if (currentPage.equals(getString(R.string.hotel_my_phone_login))) {
            // The stored star count rides along as a query parameter; for example, 3 stars gives
            // the login URL followed by ?userStarCount=3.
            int userStars = SharedPrefs.getInt(context, "user_hmp_network_stars");

            xwalkView.load(url + "?" + "userStarCount" + "=" + String.valueOf(userStars), null);
        } else {
            xwalkView.load(url, null);
        }
    }

    /**
     * greenrobot's onEvent runs on the posting thread, so the reload is posted to the main looper.
     */
    public void onEvent(GuestHotelReloadPageEvent event) {
        Logs.debug(TAG, "[onHotelReloadPageEvent]");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                xwalkView.reload(XWalkView.RELOAD_NORMAL);
            }
        });
    }

    /**
     * ACTION_VIEW lets the system choose an app for the URL; if none can handle it, startActivity
     * throws, shouldOverrideUrlLoading catches that, and the URL is still reported as handled.
     */
    private void startBrowserAtURL(String url) {
        Logs.debug(TAG, "[startBrowserAtURL] " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // Pauses the page's script timers and marks the view hidden while the fragment is not in
        // front; onResume undoes both.
        super.onPause();
        if (xwalkView != null) {
            xwalkView.pauseTimers();
            xwalkView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment comes to the front.
        Analytics.view(getActivity().getApplicationContext(), "Guest Hotel My Phone - Main");
        if (xwalkView != null) {
            xwalkView.resumeTimers();
            xwalkView.onShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is torn down with the fragment and must not be used after this.
        if (xwalkView != null) xwalkView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Activity results are handed on so requests the view started can complete.
        if (xwalkView != null) {
            xwalkView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Logs page console output and window-creation requests; everything else keeps XWalkUIClient's
     * defaults.
     */
    private class HMPWebChromeClient extends XWalkUIClient {

        public HMPWebChromeClient(XWalkView view) {
            super(view);
        }

        public boolean onConsoleMessage(ConsoleMessage cm) {
            Logs.debug(TAG, "[WebLogs]" + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            return true;
        }

        @Override
        public boolean onCreateWindowRequested(XWalkView view, XWalkUIClient.InitiateBy initiator, ValueCallback<XWalkView> callback) {
            Logs.debug(TAG, "[onCreateWindowRequested]");
            return super.onCreateWindowRequested(view, initiator, callback);
        }
    }

    /**
     * Decides which navigations stay inside the view and shows or hides the progress bar around
     * loads of the current page.
     */
    private class HMPWebViewClient extends XWalkResourceClient {

        public HMPWebViewClient(XWalkView view) {
            super(view);
        }

        private boolean isPplDomain(String urlHostname) {
            boolean result = false;
            try {
                if (TextUtils.equals(urlHostname, getResources().getString(R.string.mellaria_mobi)) || TextUtils.equals(urlHostname, getResources().getString(R.string.pplco_mobi)) || urlHostname.endsWith("." + getResources().getString(R.string.mellaria_mobi)) || TextUtils.equals(urlHostname, getResources().getString(R.string.website_domain))) {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * Exact match only, so subdomains of this host stay outside the view.
         */
        private boolean isOtherAllowedDomain(String urlHostname) {
            boolean result = false;
            try {
                if (TextUtils.equals(urlHostname, "stripe.com")) {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // Returning false lets the view load the URL itself, while true means the app handled
            // it. A URL that new URL rejects keeps result true, so it is neither loaded nor
            // opened.
            boolean result = true;
            try {
                URL urlObj = new URL(url);
                String urlHostname = urlObj.getHost();
                // hosts without a dot are opened in an external browser
                if (urlHostname.lastIndexOf(".") == -1) {
                    startBrowserAtURL(url);
                } else {
                    if (isPplDomain(urlHostname) || isOtherAllowedDomain(urlHostname)) {
                        Logs.debug(TAG, "[shouldOverrideUrlLoading] Allowed domain (" + urlHostname + "), proceed.");
                        result = false;
                    } else {
                        Logs.warn(TAG, "[shouldOverrideUrlLoading] Unallowed domain (" + urlHostname + "), should launch a new web browser.");
                        startBrowserAtURL(url);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        public void onLoadFinished(XWalkView webView, String url) {
            Logs.debug(TAG, "onPageFinished: " + url);

            // Read on every callback, so the page name that loadPage stores before each load is
            // the one matched here.
            String currentPage = SharedPrefs.getString(context, "hotel_my_phone_current_page");


            // do not show percentage loaded for css and js resources in the current page...
            if (url.contains("/" + currentPage)){
                pgbGuestHotel.setProgress(100);
                pgbGuestHotel.setVisibility(View.GONE);
            }

            super.onLoadFinished(webView, url);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            Logs.debug(TAG, "onPageStarted: " + url);

            String currentPage = SharedPrefs.getString(context, "hotel_my_phone_current_page");

            // do not show percentage loaded for css and js resources in the current page...
            if (url.contains("/" + currentPage)){
                // The bar is reset to 0 and shown only when the main page starts; onLoadFinished
                // sets it to 100 and hides it.
                pgbGuestHotel.setProgress(0);
                pgbGuestHotel.setVisibility(View.VISIBLE);
            }

            super.onLoadStarted(view, url);
        }
    }

    /**
     * Bridge object exposed to page scripts under the name given in bind; calls that touch the
     * view post to mHandler rather than using it directly.
     */
    private class JavaScriptHandler {
        Context mContext;

        /** Instantiate the interface and set the context */
        public JavaScriptHandler(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Logs.debug(TAG, "[JavaScriptHandler][showToast]");
            Toasts.show(mContext, toast);
        }

        /** Log the guest out from the web page */
        @JavascriptInterface
        public void logout() {
            Logs.debug(TAG, "[JavaScriptHandler][logout]");
            HotelUtils.guestWebLogOut(context);
        }

        /** Clear the stored user id and log the guest out from the web page */
        @JavascriptInterface
        public void exitNoLogin() {
            Logs.debug(TAG, "[JavaScriptHandler][logout]");
            // The user id is blanked before logging out, whereas logout itself changes no
            // preference.
            SharedPrefs.editString(context, "hotel_my_phone_user_id", "");
            HotelUtils.guestWebLogOut(context);
        }

        @JavascriptInterface
        public void loadPage(String relativeUrl) {
            // warn if url is null or empty.
            if (StringUtils.isNullOrEmpty(relativeUrl)) {
                Logs.warn(TAG, "[JavaScriptHandler][loadPage] Cannot load page. URL is null or empty.");
            } else {
                String currentPage = SharedPrefs.getString(context, "hotel_my_phone_current_page");
                String loginPage = getString(R.string.hotel_my_phone_login);
                String homePage = getString(R.string.hotel_my_phone_home);
                String checkinPage = getString(R.string.hotel_my_phone_checkin);

                // The stay start and the auto-logout alarm are set only on the step from the login
                // page to the home or check-in page, compared without regard to case, so later
                // moves between home and check-in keep the first start time.
                if(currentPage.equalsIgnoreCase(loginPage) && (relativeUrl.equalsIgnoreCase(homePage) || relativeUrl.equalsIgnoreCase(checkinPage))){
                    long stayStart = System.currentTimeMillis();
                    SharedPrefs.editLong(context, "hotel_my_phone_stay_start", stayStart);
                    HotelUtils.activateAutoGuestLogoutAlarm(context);
                }

                // Stored before loading so the load callbacks match the new page and bind reopens
                // it when the fragment is rebuilt.
                SharedPrefs.editString(context, "hotel_my_phone_current_page", relativeUrl);

                String url = context.getString(R.string.website_home) + relativeUrl;
                Logs.debug(TAG, "[JavaScriptHandler][loadPage] Loading page: " + url);

                final String finalUrl = url;
                // Posted to the main looper because the view is driven from there, whatever thread
                // runs the bridge call.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        xwalkView.load(finalUrl, null);
                    }
                });
            }
        }

        @JavascriptInterface
        public void setUserInfo(String userId, String authToken) {
            Logs.debug(TAG, "[JavaScriptHandler][setUserInfo]");

            // warn if userId or authToken is null or empty...
            if (StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(authToken)) {
                Logs.warn(TAG, "[JavaScriptHandler][setUserInfo] unable to set new user info. userId or authToken is null or empty.");
            }
            // otherwise save user info...
            else {
                // Saved only as a pair; bind reads both back from these same keys.
                SharedPrefs.editString(context, "hotel_my_phone_user_id", userId);
                SharedPrefs.editString(context, "hotel_my_phone_authentication_session", authToken);
            }
        }
    }
}
