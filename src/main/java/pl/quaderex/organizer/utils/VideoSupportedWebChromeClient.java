/*
 * Puts the full-screen view that a WebView offers for video on top of the hosting activity's decor
 * view, and takes it off again when the WebView asks. Between these paired calls it keeps at most
 * one such view, together with its callback, in two fields.
 */
package pl.quaderex.organizer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows a WebView's HTML5 video full screen over the activity's window, reached through the
 * video view's context.
 */
public class VideoSupportedWebChromeClient extends WebChromeClient {

    private View mCustomView;
    private CustomViewCallback mCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second view that arrives while one is shown is refused at once, by telling that view's
        // own callback it is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCallback = callback;
        decorView(view).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
        mCustomView = null;
        // The WebView is told only after the view has left the window.
        mCallback.onCustomViewHidden();
        mCallback = null;
    }

    private static ViewGroup decorView(View view) {
        Context context = view.getContext();
        // The view's context may be wrapped several times, so the loop unwraps it until it reaches
        // the activity whose window holds the decor view.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }
}
