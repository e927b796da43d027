/*
 * Runs the whole app in one JUnit test. It seeds three posts on the local blog server and
 * registers Firebase's init provider. It then launches either the package's launcher activity or
 * the one named by the activity property, waits for the list to fill and renders the window into a
 * PNG.
 */
package com.tormevel.blogposts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.tormevel.R;
import com.tormevel.stubs.BlogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as its host and the blog server stand-in:
 * mvn test -Dtest=AppRun [-Dactivity=BlogListActivity]. Prints the titles that the list shows and
 * saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        BlogServer server = new BlogServer().post(1, "Welcome to the blog", "<p>Hello</p>")
                .post(2, "Notes from the road", "<p>Travel</p>").post(3, "What we read this month", "<p>Books</p>");
        // Registering the provider before any activity exists initialises Firebase as it would be
        // at app start.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tormevel.firebaseinitprovider");
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // Without the property the launcher Intent is used; with it the name is resolved inside
        // com.tormevel.blogposts, so -Dactivity=BlogListActivity gives
        // com.tormevel.blogposts.BlogListActivity.
        Intent intent = name == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, "com.tormevel.blogposts." + name);
        // setup runs create, start, post-create, resume and visible, so the decor view has been
        // laid out with a size before drawing.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three rows means all three seeded posts are shown; this needs recycler_view in whichever
        // activity was launched.
        Screens.waitUntil(() -> Screens.titles(list).size() == 3);
        System.out.println("The list shows: " + Screens.titles(list));
        View screen = activity.getWindow().getDecorView();
        // The native graphics mode set on the class makes draw produce real pixels, and a
        // zero-sized decor view would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
