/*
 * Caches post lists as Gson JSON strings in the private blog_storage SharedPreferences, one entry
 * per key.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import feed.BlogPost;

public class BlogStorage {

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("blog_storage", Context.MODE_PRIVATE);
    }

    public List<BlogPost> getSavedBlogs(Context context, String key) {
        String json = preferences(context).getString(key, null);
        // Null means nothing was saved under the key, which differs from a saved empty list.
        if (json == null)
            return null;
        return new Gson().fromJson(json, new TypeToken<List<BlogPost>>() {}.getType());
    }

    public void saveBlogs(Context context, String key, List<BlogPost> blogs) {
        // apply writes to disk asynchronously, but a read straight afterwards already sees the new
        // value in memory.
        preferences(context).edit().putString(key, new Gson().toJson(blogs)).apply();
    }
}
