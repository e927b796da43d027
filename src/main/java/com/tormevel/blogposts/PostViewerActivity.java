/*
 * Shows a single blog post in a WebView. The post comes from title and content extras in the
 * launching intent, or, when there is no title extra, from a Firebase dynamic link whose "p" query
 * parameter is used as the post id to fetch the post's JSON with Volley. Both paths fill the
 * shared title, content and postId fields and then call showPost, which wraps the content in a
 * fixed HTML head with inline CSS. The share button builds a dynamic link from the host of the
 * intent's "url" extra plus postId and hands it to the system share chooser.
 */
package com.tormevel.blogposts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tormevel.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class PostViewerActivity extends AppCompatActivity {

    private Intent intent;
    /**
     * The post id is appended as a path segment to this base; for example, id "42" gives
     * .../posts/42.
     */
    private String postsApiUrl = "https://feeds.example/wp-json/wp/v2/posts";

    /**
     * These colour strings are concatenated into htmlHead when the field is initialised, which is
     * why they are declared above it; changing them later does not change htmlHead.
     */
    private String textColor = "#000000";
    private String backgroundColor = "#ffffff";
    private String blockquoteBorderColor = "#00BCD4";
    private String blockquoteBackgroundColor = "#44535a";
    private String subtitleColor = "#ffb608";
    private String subtitleBorderColor = "#FDD835";

    /**
     * The CSS caps every element at the page width and lets long words break, so post content does
     * not scroll sideways; block quotes, subtitles and lists get their own spacing and colours.
     */
    private String htmlHead = "<head><style type='text/css'> body {max-width: 100%; margin: 0.3cm; font-family: sans-serif-light; color: "
            + textColor + "; background-color:" + backgroundColor + "; line-height: 150%} "
            + "* {max-width: 100%; word-break: break-word}"
            + "h1, h2 {font-weight: normal; line-height: 130%} "
            + "h1 {font-size: 170%; margin-bottom: 0.1em} "
            + "h2 {font-size: 140%} "
            + "a {color: #0099CC}"
            + "h1 a {color: inherit; text-decoration: none}"
            + "img {height: auto} "
            + "pre {white-space: pre-wrap; direction: ltr;} "
            + "blockquote {border-left: thick solid " + blockquoteBorderColor + "; background-color:" + blockquoteBackgroundColor + "; margin: 0.5em 0 0.5em 0em; padding: 0.5em} "
            + "p {margin: 0.8em 0 0.8em 0} "
            + "p.subtitle {color: " + subtitleColor + "; border-top:1px " + subtitleBorderColor + "; border-bottom:1px " + subtitleBorderColor + "; padding-top:2px; padding-bottom:2px; font-weight:800 } "
            + "ul, ol {margin: 0 0 0.8em 0.6em; padding: 0 0 0 1em} "
            + "ul li, ol li {margin: 0 0 0.8em 0; padding: 0} "
            + "</style>"
            + "<meta name='viewport' content='width=device-width'/>"
            + "</head>";
    /**
     * dir="auto" lets the WebView choose text direction from the post content.
     */
    private String bodyStart = "<body dir=\"auto\">";
    private String bodyEnd = "</body>";
    private String titleLinkStart = "<h1><a href='";
    private String titleLinkEnd = "'>";
    private String titleEnd = "</a></h1>";
    private String subtitleStart = "<p class='subtitle'>";
    private String subtitleEnd = "</p>";

    /**
     * Shared state written by loadFromIntent or by the fetch callback before showPost reads it;
     * null until one of those paths runs.
     */
    private String title = null;
    private String content = null;
    private String postId = null;

    private String buildShareLink(String url){
        try {
            URL link = new URL(url);
            String authority = link.getAuthority();
            Uri dynamicLinkUri = new Uri.Builder()
                    .scheme("https")
                    .authority(authority)
                    .appendQueryParameter("p", postId)
                    .build();
            Uri dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(dynamicLinkUri)
                    .setDomainUriPrefix("https://links.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                            .build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios")
                            .build()).buildDynamicLink().getUri();
            return dynamicLink.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showPost(){
        // The content is inserted as-is between the body tags; the title is not put into the page,
        // only into the action bar.
        String html = new StringBuilder(htmlHead).append(bodyStart).append(content).append(bodyEnd).toString();
        // The title is wrapped in a black font tag and parsed by Html.fromHtml, so any markup in
        // it is rendered rather than shown as text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>" + title + "</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        // With a null mime type the WebView treats the data as HTML; JavaScript is enabled so
        // scripts inside the post content can run.
        webView.loadDataWithBaseURL(null, html, null, "utf-8", null);
    }

    /**
     * Records the full link as the "url" extra on the activity's own intent, which is the object
     * the share button later reads through getIntent(). A fresh Volley queue is created for each
     * call. The response's title.rendered and content.rendered become the title and content before
     * showPost runs. Failed requests are only logged, so the page stays empty.
     */
    private void fetchPost(Uri mLink){
            postId = mLink.getQueryParameter("p");
            intent.putExtra("url", mLink.toString());
            Uri postLink = Uri.parse(postsApiUrl).buildUpon()
                    .appendPath(postId).build();
            Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, postLink.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject blogObject = new JSONObject(response);
                        JSONObject blogTitleObject = blogObject.optJSONObject("title");
                        JSONObject blogContentObject = blogObject.optJSONObject("content");
                        title = blogTitleObject.optString("rendered");
                        content = blogContentObject.optString("rendered");
                        showPost();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("PostViewerVolley", "Something Went Wrong");
                }
            }));

    }

    /**
     * The "id" extra is parsed as a URI and its "p" parameter becomes postId. The "url" extra is
     * not set here, so sharing uses whatever "url" the launcher supplied.
     */
    private void loadFromIntent(Intent intent){
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        Uri postLink = Uri.parse(intent.getStringExtra("id"));
        postId = postLink.getQueryParameter("p");
        Log.i("PostViewerIntent", postId);
        showPost();
    }

    /**
     * Resolves asynchronously; the listener is bound to this activity. Null link data, meaning the
     * launch carried no dynamic link, leaves the page blank.
     */
    private void resolveDynamicLink(Intent intent){
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData linkData) {
                        if (linkData != null) {
                            Uri deepLink = linkData.getLink();
                            fetchPost(deepLink);
                        }
                    }
                });
    }

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_viewer);

        // A "title" extra marks a launch that already has the post's data; without it the intent
        // is treated as a dynamic-link launch.
        intent = getIntent();
        if(intent.hasExtra("title")) {
            loadFromIntent(intent);
        }
        else{
            resolveDynamicLink(intent);
        }

        View floatingActionButton = findViewById(R.id.fab_share);

        // Any exception while building or sending the share intent is caught and printed, so a
        // failed share does not crash the activity.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent  = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            buildShareLink(getIntent().getStringExtra("url")));
                    startActivity(Intent.createChooser(sendIntent,
                            "Shared with app"));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
