package com.jalvinix.avonsmc.presentation.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that tells its listener when the page has loaded, whatever WebChromeClient is set on
 * it, and scrolls to the positions the page reports.
 */
public class ProgressWebView extends WebView {

    public interface ProgressWebViewListener {
        void pageLoaded();
    }

    private ProgressWebViewListener progressWebViewListener;

    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressWebViewListener(ProgressWebViewListener listener) {
        progressWebViewListener = listener;
    }

    /**
     * The client still gets the progress and the file chooser requests; full progress is also
     * reported to the listener as a loaded page.
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                client.onProgressChanged(view, newProgress);
                if (newProgress == 100 && progressWebViewListener != null) {
                    progressWebViewListener.pageLoaded();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                return client.onShowFileChooser(view, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * Scrolls to the page's scroll top, both in CSS pixels, kept within the page's content height.
     */
    public void setScroll(int top, int height) {
        float density = getResources().getDisplayMetrics().density;
        int maxScroll = Math.max(0, Math.round(height * density) - getHeight());
        scrollTo(getScrollX(), Math.min(Math.round(top * density), maxScroll));
    }
}
