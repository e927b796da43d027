/*
 * Shows a scrolling list of blog posts in an activity, first from whatever BlogStorage returns for
 * the "blog" key and then from the view model's live list once a fetch delivers it. onCreate
 * assigns the view fields and must finish before loadBlogs runs, because loadBlogs reads all of
 * them. loadBlogs attaches the adapter, subscribes to the view model's post list and message
 * streams, and registers pull-to-refresh. It starts a fetch only when a connected network is
 * reported. The progress spinner is hidden when posts arrive, when the stored list has more than
 * two entries, or when there is no network.
 */
package com.tormevel.blogposts;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevel.R;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import bloglist.BlogAdapter;
import bloglist.BlogViewModel;
import feed.BlogPost;
import storage.BlogStorage;

public class BlogListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private BlogAdapter adapter;
    private BlogViewModel viewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout rootLayout;
    private ProgressBar progressBar;

    /**
     * Returns true only when the connectivity service reports an active network that is also
     * connected; a null active network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_list);
        // requireNonNull throws at once if the theme supplies no action bar, instead of failing
        // later on a null; the up arrow is then shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Scoped to this activity, so the same view model instance and its data survive
        // configuration changes such as rotation.
        viewModel = new ViewModelProvider(this).get(BlogViewModel.class);
        progressBar = findViewById(R.id.news_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);

        rootLayout = findViewById(R.id.root_layout);

        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.isRefreshing();

        // Runs last because loadBlogs uses every view field assigned above.
        loadBlogs();
    }

    private void loadBlogs() {

        BlogStorage storage = new BlogStorage();
        // Placeholder list that holds nothing; replaced by the cached blogs when there are any
        List<BlogPost> savedBlogs = new List<BlogPost>() {
            @Override
            public boolean addAll(int index, Collection<? extends BlogPost> collection) {
                return false;
            }

            @Override
            public boolean addAll(Collection<? extends BlogPost> collection) {
                return false;
            }

            @Override
            public void clear() {}

            @Override
            public boolean contains(Object o) {
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> collection) {
                return false;
            }

            @Override
            public void add(int index, BlogPost blogPost) {}

            @Override
            public boolean add(BlogPost blogPost) {
                return false;
            }

            @Override
            public BlogPost get(int index) {
                return null;
            }

            @Override
            public BlogPost remove(int index) {
                return null;
            }

            @Override
            public BlogPost set(int index, BlogPost blogPost) {
                return null;
            }

            @Override
            public int indexOf(Object o) {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public Iterator<BlogPost> iterator() {
                return null;
            }

            @Override
            public int lastIndexOf(Object o) {
                return 0;
            }

            @Override
            public ListIterator<BlogPost> listIterator() {
                return null;
            }

            @Override
            public ListIterator<BlogPost> listIterator(int index) {
                return null;
            }

            @Override
            public boolean remove(Object o) {
                return false;
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                return false;
            }

            @Override
            public boolean retainAll(Collection<?> collection) {
                return false;
            }

            // A size of 0 is what makes the placeholder show no rows and keeps the size check
            // below from hiding the spinner.
            @Override
            public int size() {
                return 0;
            }

            @Override
            public List<BlogPost> subList(int fromIndex, int toIndex) {
                return null;
            }

            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @Override
            public <T> T[] toArray(T[] array) {
                return null;
            }
        };
        // getSavedBlogs is called twice, once to test for null and again to take the list; the
        // placeholder remains only when it returns null.
        if(storage.getSavedBlogs(BlogListActivity.this, "blog")!=null)
            savedBlogs = storage.getSavedBlogs(BlogListActivity.this, "blog");
        progressBar.setVisibility(View.VISIBLE);
        // The third argument is null here, whereas the fragment version passes its NavController.
        adapter = new BlogAdapter(savedBlogs, this, null);
        if(savedBlogs!=null) {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Example: with 3 stored posts, 3 > 2 hides the spinner at once; with 2 or fewer,
                // or the placeholder's 0, it stays visible until the blogs observer or the offline
                // branch hides it.
                if(savedBlogs.size()>2)
                progressBar.setVisibility(View.GONE);
        }
            // Bound to this activity's lifecycle, so callbacks stop once it is destroyed. A
            // non-null list replaces the adapter's data and ends both the spinner and the refresh
            // indicator; a null value leaves both as they are.
            viewModel.getBlogs().observe(this, new Observer<List<BlogPost>>() {
                @Override
                public void onChanged(List<BlogPost> savedBlogs) {
                    if(savedBlogs != null){
                        adapter.setBlogs(savedBlogs);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            // Each non-null message is shown once as a long Snackbar on the root layout, then
            // clearMessage is called; the null check skips the cleared state.
            viewModel.getMessage().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String message) {
                    if(message != null){
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                        viewModel.clearMessage();
                    }
                }
            });

            // Pull-to-refresh requests the same feed with the same "blog" key; there is no network
            // check on this path, and the indicator is only switched off when the blogs observer
            // receives a non-null list.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(true);
                    viewModel.fetchBlogs("https://feeds.example/blog/feed", "blog");
                }
            });

            // Offline: a toast is shown, the spinner is hidden and no fetch is made, so any stored
            // posts stay on screen. Online: the initial fetch starts.
            if (!isNetworkAvailable()){
                Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
            else{
                viewModel.fetchBlogs("https://feeds.example/blog/feed", "blog");
            }

        }

}
