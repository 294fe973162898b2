package ch.belletro.tdr.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;

/**
 * A web page in the text screen's layout, with its header, background and animations. The url
 * extra is loaded in its web view; forceReload loads it without the cache.
 */
public class WebActivity extends SimpleTextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("useWeb", true);
        super.onCreate(savedInstanceState);

        WebView webView = findViewById(R.id.webView);
        // Links open inside this screen
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("forceReload", false)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * The text screen finishes with its own token once back has played its animation; this screen
     * answers with kWebActivityFinished instead.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.setData(Uri.parse(Constants.kWebActivityFinished));
        setResult(RESULT_OK, data);
        super.finish();
    }
}
