/*
 * Tests BlogListActivity against the local blog server seeded with three posts. Each test resets
 * the ViewModel factory, opens the activity and waits on the main looper until the list shows the
 * expected titles. It then checks caching, refresh, offline behaviour, error reporting or
 * navigation. MainActivityTest reuses assertPostViewerOpened, so both screens must send the same
 * extras for the second post.
 */
package com.tormevel.blogposts;

import static com.tormevel.blogposts.Screens.titles;
import static com.tormevel.blogposts.Screens.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevel.R;
import com.tormevel.stubs.BlogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import bloglist.BlogViewModel;
import storage.BlogStorage;

@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

    /**
     * The order matches post ids 1 to 3, which the server's feed emits in ascending id order.
     */
    private static final List<String> FEED = asList("First", "Second", "Third");

    private BlogServer server;
    private BlogListActivity activity;
    private RecyclerView list;

    @Before
    public void startServer() throws Exception {
        // The reset runs before any activity exists, so the first ViewModel built in this test
        // gets this test's Application.
        Screens.forgetViewModelFactory();
        server = new BlogServer().post(1, "First", "<p>One</p>").post(2, "Second", "<p>Two</p>")
                .post(3, "Third", "<p>Three</p>");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        // Runs the lifecycle to the resumed state; a second call builds a fresh activity that
        // shares SharedPreferences with the first.
        activity = Robolectric.setupActivity(BlogListActivity.class);
        list = activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void listsTheFeedCachesItAndGoesUpToTheMainScreen() throws Exception {
        open();
        waitUntil(() -> titles(list).equals(FEED));
        assertEquals(View.GONE, activity.findViewById(R.id.news_progress_bar).getVisibility());
        // The first fetch saved the posts under the key blog in feed order, so index 2 holds the
        // third post.
        assertEquals("Third", new BlogStorage().getSavedBlogs(activity, "blog").get(2).getTitle());
        // Robolectric starts nothing on Up: check where the Up arrow leads
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // getSupportParentActivityIntent resolves the parent declared for BlogListActivity, which
        // is where Up leads.
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        open();
        waitUntil(() -> titles(list).equals(FEED));
        // Added after the first load, so only a second request can bring in a fourth row.
        server.post(4, "Fourth", "<p>Four</p>");
        SwipeRefreshLayout swipeLayout = activity.findViewById(R.id.swipe_layout);
        // The refresh listener has no public getter, so the test reads the mListener field and
        // calls onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeLayout)).onRefresh();
        // The spinner is on right after onRefresh and must be off once the four-post reply is
        // shown.
        assertTrue(swipeLayout.isRefreshing());
        waitUntil(() -> titles(list).size() == 4);
        assertEquals("Fourth", titles(list).get(3));
        assertFalse(swipeLayout.isRefreshing());
    }

    @Test
    public void withoutNetworkShowsTheCachedPostsAndFetchesNothing() throws Exception {
        open();
        waitUntil(() -> titles(list).equals(FEED));
        // With no active network, the next activity must show the posts cached by the first one
        // and make no request.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(FEED, titles(list));
        assertEquals(View.GONE, activity.findViewById(R.id.news_progress_bar).getVisibility());
        // The single request is the first open's; the offline open added none.
        assertEquals(1, server.feedRequests);
    }

    @Test
    public void feedFailureShowsTheMessageInASnackbar() throws Exception {
        // Stopping the server first makes the fetch fail to connect, which BlogViewModel reports
        // as its load message.
        server.stop();
        open();
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Could not load the blog posts",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // The provider returns the activity's own ViewModel, whose message has been cleared by the
        // time the snackbar shows.
        assertNull(new ViewModelProvider(activity).get(BlogViewModel.class).getMessage().getValue());
    }

    @Test
    public void tappingAPostOpensThePostViewer() throws Exception {
        open();
        waitUntil(() -> titles(list).equals(FEED));
        // Child 1 is the second row, the post whose extras assertPostViewerOpened expects.
        list.getChildAt(1).performClick();
        assertPostViewerOpened(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The expected values are the feed's data for post 2: its guid arrives as the id extra and its
     * link as the url extra.
     */
    static void assertPostViewerOpened(Intent intent) {
        assertEquals(PostViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Second", intent.getStringExtra("title"));
        assertEquals("<p>Two</p>", intent.getStringExtra("content"));
        assertEquals("https://feeds.example/?p=2", intent.getStringExtra("id"));
        assertEquals("https://feeds.example/2/", intent.getStringExtra("url"));
    }
}
