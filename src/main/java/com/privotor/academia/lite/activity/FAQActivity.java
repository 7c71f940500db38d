/*
 * Opens the app's FAQ web page in a WebView with JavaScript enabled. Its WebViewClient routes
 * every link: mailto: links go to a mail app through ACTION_SENDTO, tel: links open the dialer
 * through ACTION_DIAL, and anything else is loaded into the same WebView. Both
 * shouldOverrideUrlLoading overloads apply this routing and return true, so the WebView never
 * follows a link on its own.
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

public class FAQActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout also used by FirstUseActivity; only its WebView is looked up.
        setContentView(R.layout.activity_first_use);
        webView = findViewById(R.id.webView);
        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebChromeClient, JavaScript alert dialogs and similar page UI are not shown.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // ACTION_SENDTO with a mailto: URI opens a mail app; if no installed app handles
                // it, startActivity throws ActivityNotFoundException.
                if (url.startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mailIntent);
                } else {
                    // ACTION_DIAL only puts the number into the dialer and does not place the
                    // call, so no call permission is needed.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            // Overload taking a WebResourceRequest, which newer platform versions call instead of
            // the String one; the routing is identical.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, request.getUrl());
                    startActivity(mailIntent);
                } else {
                    if (request.getUrl().toString().startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(request.getUrl().toString()));
                        startActivity(intent);
                        return true;
                    }
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });


        webView.loadUrl("https://school-portal.example/appFAQ");
    }


    /**
     * super finishes the activity, so Back leaves the screen rather than stepping back through
     * WebView history.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true when the text contains at least one digit anywhere, e.g. a1b gives true and abc
     * gives false.
     */
    private boolean isNumber(String num) {

        String pattern = "(.*)(\\d+)(.*)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(num);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }
}
