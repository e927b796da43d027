/*
 * Shows the same blog list as the activity version, but as a fragment inside an activity that
 * holds a navigation host and a bottom navigation bar. onCreateView inflates the layout, assigns
 * the view fields, installs a back-key handler and then calls loadBlogs, which needs those fields.
 * Observers are tied to the fragment's view lifecycle, so they are removed when the view is
 * destroyed and added again for each new view. The adapter receives the NavController, and the
 * back key is turned into a jump to the home destination with the home tab selected.
 */
package com.tormevel.blogposts;

import storage.BlogStorage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevel.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import bloglist.BlogAdapter;
import bloglist.BlogViewModel;
import feed.BlogPost;

public class BlogListFragment extends Fragment {

    private RecyclerView recyclerView;
    private BlogAdapter adapter;
    private BlogViewModel viewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout rootLayout;
    private ProgressBar progressBar;
    private NavController navController;
    private BottomNavigationView bottomNavigationView;

    /**
     * Uses getActivity() for the system service, so it must only be called while the fragment is
     * attached to an activity.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu, so the host activity calls
        // its menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_list, container, false);

        // Scoped to this fragment rather than the activity, so the view model is not shared with
        // other fragments and lives as long as this fragment instance.
        viewModel = new ViewModelProvider(this).get(BlogViewModel.class);
        progressBar = view.findViewById(R.id.news_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Both the NavController and the bottom bar are looked up in the host activity's layout,
        // so those views must already exist when onCreateView runs.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment_container);
        bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);

        rootLayout = view.findViewById(R.id.root_layout);

        // The root view must be focusable in touch mode and hold focus to receive key events;
        // without focus the listener below is never called.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back key returns to the home screen
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only ACTION_DOWN is handled, so one press acts once: the down event returns true
                // and the matching up event returns false. Returning true consumes the key, so
                // default back handling does not also run. The order is: pop this destination,
                // navigate home, then select the home tab so the bar matches the screen.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    navController.popBackStack();
                    navController.navigate(R.id.nav_to_homeFragment);
                    bottomNavigationView.setSelectedItemId(R.id.nav_home);
                    return true;
                }
                return false;
            }
        } );

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.isRefreshing();

        // Called before returning the view because it uses the fields assigned above.
        loadBlogs();
        return view;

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
        // The stored list is read with the fragment's context; the placeholder remains only when
        // getSavedBlogs returns null.
        if(storage.getSavedBlogs(getContext(), "blog")!=null)
            savedBlogs = storage.getSavedBlogs(getContext(), "blog");
        progressBar.setVisibility(View.VISIBLE);
        // Receives the NavController found in onCreateView, so that lookup must happen before this
        // call.
        adapter = new BlogAdapter(savedBlogs, getContext(), navController);
        if(savedBlogs!=null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Example: 3 stored posts hide the spinner at once; 2 or fewer, or the placeholder's
            // 0, leave it visible until posts arrive or the offline branch runs.
            if(savedBlogs.size()>2)
                progressBar.setVisibility(View.GONE);
        }
        // getViewLifecycleOwner is used instead of the fragment itself, so a recreated view does
        // not leave earlier observers attached. A non-null list updates the adapter and stops both
        // loading indicators.
        viewModel.getBlogs().observe(getViewLifecycleOwner(), new Observer<List<BlogPost>>() {
            @Override
            public void onChanged(List<BlogPost> savedBlogs) {
                if(savedBlogs != null){
                    adapter.setBlogs(savedBlogs);
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Shows each non-null message once as a long Snackbar and then calls clearMessage; a null
        // value is ignored.
        viewModel.getMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String message) {
                if(message != null){
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                    viewModel.clearMessage();
                }
            }
        });

        // Pull-to-refresh re-requests the same feed and "blog" key with no network check; the
        // indicator is cleared only by the blogs observer.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(true);
                viewModel.fetchBlogs("https://feeds.example/blog/feed", "blog");
            }
        });

        // Offline shows a toast and hides the spinner without fetching; online starts the first
        // fetch.
        if (!isNetworkAvailable()){
            Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
        else{
            viewModel.fetchBlogs("https://feeds.example/blog/feed", "blog");
        }

    }

    /**
     * Only calls the superclass; the observers need no removal here because they end with the view
     * lifecycle.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
