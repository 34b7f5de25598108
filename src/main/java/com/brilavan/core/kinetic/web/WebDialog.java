package com.brilavan.core.kinetic.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen dialog showing a web page under a title bar with a close button. The page reaches
 * the game through the JS bridge object "jsBridge": jsBridge.call(func, data) is handed to
 * WebListener.onJsCall on the main thread.
 */
public class WebDialog extends Dialog {
    private final Activity activity;
    private final String url;
    private final String title;
    private WebListener listener;

    public WebDialog(Activity activity, String url, String title) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.title = title;
    }

    /**
     * Set before show so onCreated reaches it; onJsCall uses whichever listener is set when a call
     * arrives.
     */
    public void setListener(WebListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which it does here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.rgb(0x3d, 0xb8, 0xf1));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding(24, 16, 24, 16);
        // Width 0 with weight 1 gives the title all the room the close button leaves.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(16);
        closeView.setPadding(24, 16, 24, 16);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also runs the dismiss listener WebManager sets, which drops the page
                // from its map.
                dismiss();
            }
        });
        bar.addView(closeView);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(activity);
        // Needed for the page to call jsBridge at all.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // Only @JavascriptInterface methods are visible to the page, and they run on a WebView
        // background thread, hence the hop to the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void call(final String func, final String data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // listener is read when the call runs, so one set or cleared after
                        // creation is honoured.
                        if (listener != null) {
                            listener.onJsCall(func, data);
                        }
                    }
                });
            }
        }, "jsBridge");
        // Height 0 with weight 1: the page fills all the height below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // After setContentView, so the window covers the whole screen rather than wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(url);
        // loadUrl only starts loading, so the page may not be loaded yet when onCreated runs.
        if (listener != null) {
            listener.onCreated(this);
        }
    }

    public interface WebListener {
        /**
         * Called once the views are built and the page has started loading.
         */
        void onCreated(WebDialog dialog);

        /**
         * Runs on the main thread with func and data exactly as the page passed them.
         */
        void onJsCall(String func, String data);
    }
}
