package com.sylelor;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zentefen.ToolBox.R;

/**
 * Pop-up page over the store: a WebView filling the layout and a close button in the top right
 * corner. Links open inside the WebView.
 */
public class GSWebViewPopupLayout extends RelativeLayout {
    private final WebView mWebView;
    private final Button mCloseButton;

    public GSWebViewPopupLayout(Context context) {
        super(context);

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mCloseButton = new Button(context);
        mCloseButton.setText(R.string.zentefen_webview_popup_close);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mCloseButton, closeParams);
    }

    public void setWebViewURL(String url, View.OnClickListener onClose) {
        mCloseButton.setOnClickListener(onClose);
        mWebView.loadUrl(url);
    }

    /**
     * Hands this layout's WebView to the transport so the new window opens in it.
     */
    public void setWebViewTransport(WebView.WebViewTransport transport, View.OnClickListener onClose) {
        mCloseButton.setOnClickListener(onClose);
        transport.setWebView(mWebView);
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }
}
