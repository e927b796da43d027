/*
 * Tests MainActivity on its blog tab. Setup seeds two posts, opens the activity and waits until
 * the tab's list shows both titles, so every test starts with a loaded list. One test checks that
 * Back from the blog tab lands on the home destination and moves the bottom selection with it. The
 * other checks that tapping a post in the tab starts the same post viewer Intent as the standalone
 * list.
 */
package com.tormevel.blogposts;

import static com.tormevel.blogposts.Screens.titles;
import static com.tormevel.blogposts.Screens.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tormevel.R;
import com.tormevel.stubs.BlogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BlogServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void openOnTheBlogTab() throws Exception {
        Screens.forgetViewModelFactory();
        server = new BlogServer().post(1, "First", "<p>One</p>").post(2, "Second", "<p>Two</p>");
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> titles(list).equals(asList("First", "Second")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void backKeyOnTheBlogTabReturnsHome() {
        BottomNavigationView bottomNavigation = activity.findViewById(R.id.bottom_navigation);
        // The activity starts on the blog tab, which is why setup could find the list and wait for
        // its titles.
        assertEquals(R.id.nav_blog, bottomNavigation.getSelectedItemId());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(R.id.nav_home, Navigation.findNavController(activity, R.id.nav_host_fragment_container)
                .getCurrentDestination().getId());
        // The bottom bar follows the NavController, so the home item is selected after the back
        // navigation.
        assertEquals(R.id.nav_home, bottomNavigation.getSelectedItemId());
    }

    @Test
    public void tappingAPostInTheTabOpensThePostViewer() {
        list.getChildAt(1).performClick();
        // Navigating to an activity destination through a NavController also ends in
        // startActivity, so the shadow records the Intent whichever path the adapter takes.
        BlogListActivityTest.assertPostViewerOpened(shadowOf(activity).getNextStartedActivity());
    }
}
