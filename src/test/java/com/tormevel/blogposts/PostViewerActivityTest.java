/*
 * Tests PostViewerActivity opened two ways: with the extras the list hands on, or from a Firebase
 * Dynamic Link whose deep link names a post id. Setup seeds post 5 on the local server and
 * registers Firebase's init provider. Each check reads the action bar title and the HTML last
 * loaded into the WebView through Robolectric's shadow. share clicks the share button and unwraps
 * the chooser Intent.
 */
package com.tormevel.blogposts;

import static com.tormevel.blogposts.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tormevel.R;
import com.tormevel.stubs.BlogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PostViewerActivityTest {

    private static final String SHARE_LINK =
            "https://links.example?apn=com.tormevel&ibi=com.example.ios&link=https%3A%2F%2Ffeeds.example%3Fp%3D5";

    private BlogServer server;

    @Before
    public void startHost() throws Exception {
        server = new BlogServer().post(5, "Fifth", "<p>Five</p>");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tormevel.firebaseinitprovider");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PostViewerActivity open(Intent intent) {
        return Robolectric.buildActivity(PostViewerActivity.class, intent).setup().get();
    }

    private PostViewerActivity openFromList() {
        return open(new Intent().putExtra("title", "Fifth").putExtra("content", "<p>Five</p>")
                .putExtra("id", "https://feeds.example/?p=5").putExtra("url", "https://feeds.example/5/"));
    }

    private PostViewerActivity openFromDynamicLink(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // The DYNAMIC_LINK_DATA extra is where Firebase Dynamic Links reads a received link from;
        // here it carries only the deep link, with zeros and nulls for every other field.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, deepLink, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return open(intent);
    }

    private static ShadowWebView.LoadDataWithBaseURL page(PostViewerActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
    }

    private static void assertShows(PostViewerActivity activity, String title, String content) {
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        ShadowWebView.LoadDataWithBaseURL page = page(activity);
        // Only the start and end of the page are checked, so the style rules between them can
        // change without breaking this.
        assertTrue(page.data.startsWith("<head><style type='text/css'>"));
        assertTrue(page.data.endsWith("</head><body dir=\"auto\">" + content + "</body>"));
    }

    @Test
    public void showsThePostThatTheListHandsOn() {
        assertShows(openFromList(), "Fifth", "<p>Five</p>");
    }

    // One test, as Play services' GoogleApiHandler keeps the first test's context for the JVM
    @Test
    public void fetchesThePostOfADynamicLinkSharesItAndOnlyLogsAnUnknownOne() throws Exception {
        // The server answers 404 for an unknown id, so the test waits for a PostViewerVolley log
        // entry and then expects nothing loaded into the WebView.
        PostViewerActivity unknown = openFromDynamicLink("https://feeds.example/?p=404");
        waitUntil(() -> !ShadowLog.getLogsForTag("PostViewerVolley").isEmpty());
        assertNull(page(unknown));
        // With id 5 the activity must fetch the post from the posts API and show the same title
        // and HTML as when it is opened from the list.
        PostViewerActivity activity = openFromDynamicLink("https://feeds.example/?p=5");
        waitUntil(() -> page(activity) != null);
        assertShows(activity, "Fifth", "<p>Five</p>");
        assertEquals(SHARE_LINK, share(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent share(PostViewerActivity activity) {
        activity.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send Intent in its EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheDynamicLinkOfThePost() {
        Intent send = share(openFromList());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(SHARE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
