/*
 * Holds the blog list and a user message as LiveData that outlive the activity's configuration
 * changes. fetchBlogs issues a Volley GET and parses a successful body as RSS into BlogPost
 * objects. It saves them under the given key through BlogStorage and only then publishes them to
 * blogs. A parse failure or a network error publishes a message instead and leaves blogs
 * unchanged, and clearMessage resets that message to null.
 */
package bloglist;

import android.app.Application;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import feed.BlogPost;
import storage.BlogStorage;

public class BlogViewModel extends AndroidViewModel {

    private final MutableLiveData<List<BlogPost>> blogs = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();

    public BlogViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<BlogPost>> getBlogs() {
        return blogs;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public void clearMessage() {
        message.setValue(null);
    }

    public void fetchBlogs(String url, final String key) {
        // A new request queue is built on every call, and Volley delivers both listeners on the
        // main thread, which is why setValue works here.
        Volley.newRequestQueue(getApplication()).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    List<BlogPost> posts = parseFeed(response);
                    // Saving comes before publishing, so the cache already holds these posts when
                    // observers see them; an empty feed saves and publishes an empty list.
                    new BlogStorage().saveBlogs(getApplication(), key, posts);
                    blogs.setValue(posts);
                } catch (XmlPullParserException | IOException e) {
                    message.setValue("Could not read the blog feed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                message.setValue("Could not load the blog posts");
            }
        }));
    }

    /**
     * Walks the parser events once. An item start tag opens a new BlogPost and appends it at once,
     * and the matching end tag closes it. Child tags fill the open post's fields only while one is
     * open, so the channel's own title and link, which come before any item, are skipped.
     */
    private List<BlogPost> parseFeed(String rss) throws XmlPullParserException, IOException {
        List<BlogPost> posts = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(rss));
        BlogPost post = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                post = new BlogPost();
                posts.add(post);
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                post = null;
            } else if (event == XmlPullParser.START_TAG && post != null) {
                switch (parser.getName()) {
                    // nextText reads the element's text and moves to its end tag; escaped markup
                    // such as &lt;p&gt; comes back as <p>.
                    case "title": post.setTitle(parser.nextText()); break;
                    case "link": post.setLink(parser.nextText()); break;
                    case "guid": post.setGuid(parser.nextText()); break;
                    // The content:encoded element is matched by its local name, encoded.
                    case "encoded": post.setContent(parser.nextText()); break;
                }
            }
        }
        return posts;
    }
}
