/*
 * Binds a list of BlogPost objects to a RecyclerView, one TextView row per post that shows its
 * title. Tapping a row packs the post's title, content, guid and link into a Bundle under the keys
 * title, content, id and url. It then opens the post viewer through the NavController when one was
 * given, or else starts PostViewerActivity directly with the same extras. setBlogs swaps the whole
 * list and redraws every row.
 */
package bloglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevel.R;
import com.tormevel.blogposts.PostViewerActivity;

import java.util.List;

import feed.BlogPost;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, so getItemCount and positions follow whatever that list
     * holds.
     */
    private List<BlogPost> blogs;
    private final Context context;
    /**
     * May be null, and onBindViewHolder then starts the viewer through context instead.
     */
    private final NavController navController;

    public BlogAdapter(List<BlogPost> blogs, Context context, NavController navController) {
        this.blogs = blogs;
        this.context = context;
        this.navController = navController;
    }

    public void setBlogs(List<BlogPost> blogs) {
        this.blogs = blogs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires item_blog's root view to be a TextView, which ViewHolder keeps as its
        // title.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_blog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BlogPost post = blogs.get(position);
        holder.title.setText(post.getTitle());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("title", post.getTitle());
                extras.putString("content", post.getContent());
                extras.putString("id", post.getGuid());
                extras.putString("url", post.getLink());
                // Both paths carry the same four extras, so the viewer reads the same keys
                // whichever way it is opened.
                if (navController != null)
                    navController.navigate(R.id.postViewerActivity, extras);
                else
                    context.startActivity(new Intent(context, PostViewerActivity.class).putExtras(extras));
            }
        });
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        ViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
