/*
 * Shows a tweet page in a WebView, with the URL taken from the "SHARE_URL" extra. A loading view
 * is shown while each page loads and hidden when it finishes. When the page navigates to the
 * tweet-complete URL, the activity shows a success toast, sets RESULT_OK and finishes. ShareUtils
 * starts this activity when no Twitter app accepts the text share.
 */
package com.lordavia.electrodrumpad.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;

/**
 * Twitter分享
 */

public class TwitterShareActivity extends FragmentActivity {
    private WebView webView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty URL finishes the activity before setContentView. In that case webView
        // and loadingView stay null and the client is never installed.
        String shareUrl = getIntent().getStringExtra("SHARE_URL");
        if (TextUtils.isEmpty(shareUrl)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_twitter_share);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new TwitterWebViewClient());
        loadingView = findViewById(R.id.loading_layout);
        webView.loadUrl(shareUrl);
    }

    /**
     * Declared as an inner class so its callbacks can reach loadingView and the activity's
     * setResult and finish.
     */
    class TwitterWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A substring match, so any URL that contains this path counts as completion, query
            // string included. Returning true stops the WebView from loading it. Returning false
            // below lets the WebView load every other URL itself.
            if (url.contains("twitter.com/intent/tweet/complete")) {
                Toast.makeText(getApplicationContext(), getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
            return false;
        }
    }
}
