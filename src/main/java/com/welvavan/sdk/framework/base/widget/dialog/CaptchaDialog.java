package com.welvavan.sdk.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.LoginUri;

/**
 * The captcha page in a WebView. The page's script reports through the JavaScript bridge
 * {@value #JS_BRIDGE}: the ticket and randstr of a passed captcha, a close, or a failure.
 */
public class CaptchaDialog extends Dialog {
    public static final String JS_BRIDGE = "captchaBridge";

    public interface VerifyCallback {
        void onVerifySucceed(String ticket, String randStr);

        void onVerifyClose();

        void onVerifyFailed();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * This must be set before the page reports, or the posted task throws NullPointerException.
     */
    private VerifyCallback mVerifyCallback;

    public CaptchaDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HResources.layout("hlx_dialog_captcha"));
        setCancelable(cancelable);
        WebView webView = findViewById(HResources.id("webview"));
        // The captcha page's script needs JavaScript both to run and to reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page can call only the bridge methods annotated with @JavascriptInterface.
        webView.addJavascriptInterface(new CaptchaBridge(), JS_BRIDGE);
        webView.loadUrl(LoginUri.CAPTCHA_URL);
    }

    public void setVerifyCallback(VerifyCallback callback) {
        mVerifyCallback = callback;
    }

    /**
     * Called by the page's script on the WebView's own thread, so each report is passed on to the
     * main thread.
     */
    private class CaptchaBridge {

        @JavascriptInterface
        public void onSucceed(final String ticket, final String randStr) {
            // Posted reports run after the current main-thread work, so one can arrive after the
            // dialog is dismissed.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVerifyCallback.onVerifySucceed(ticket, randStr);
                }
            });
        }

        @JavascriptInterface
        public void onClose() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVerifyCallback.onVerifyClose();
                }
            });
        }

        @JavascriptInterface
        public void onFailed() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVerifyCallback.onVerifyFailed();
                }
            });
        }
    }
}
