/*
 * Shows a help page from a fixed web address in a WebView with JavaScript on, and routes every
 * link the page follows: mailto links go to an email app through ACTION_SENDTO, tel links go to
 * the dialer through ACTION_DIAL, and any other address is loaded again in the same WebView, so
 * browsing stays inside this activity.
 */
package com.privotor.academia.lite.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotor.academia.lite.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpActivity extends AppCompatActivity {
    private WebView webView;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_use);
        //init all
        webView = (WebView) findViewById(R.id.webView);


        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebChromeClient lets the page show JavaScript dialogs, which a WebView with no
        // chrome client ignores.
        webView.setWebChromeClient(new WebChromeClient());
        // mailto: and tel: links go to external apps, everything else stays in the WebView
        webView.setWebViewClient(new WebViewClient() {

            // String-based hook for older platforms; it returns true in every branch, so the
            // WebView never handles a URL itself and ordinary links are loaded only by the
            // explicit loadUrl call.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mailIntent);
                } else {
                    if (url.startsWith("tel:")) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(url));
                        startActivity(callIntent);
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            // Same routing for the WebResourceRequest overload, which needs Lollipop as the
            // annotation records; the mailto branch passes the request Uri straight into the
            // intent.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, request.getUrl());
                    startActivity(mailIntent);
                } else {
                    if (request.getUrl().toString().startsWith("tel:")) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(request.getUrl().toString()));
                        startActivity(callIntent);
                        return true;
                    } else {
                        view.loadUrl(request.getUrl().toString());
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.loadUrl("https://academia.example/first_time");
    }


    /**
     * Only calls the default, so Back closes the activity instead of stepping back through pages
     * visited in the WebView.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True when the text holds at least one digit, because find succeeds on any match and the
     * groups around the digits take anything else: "ab3" gives true, "abc" false.
     */
    private boolean isNumber(String text) {
        Pattern p = Pattern.compile("(.*)(\\d+)(.*)");
        Matcher m = p.matcher(text);

        if (m.find()) {
            return true;
        }
        return false;
    }
}
