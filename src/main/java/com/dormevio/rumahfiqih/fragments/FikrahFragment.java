/*
 * Shows a paged list of Fikrah items, ten per page, read first from the local database and
 * otherwise from the web API, and opens a tapped item in FikrahReader. Each page is fetched by a
 * LoadDataFikrahTask, started by the first onCreateView, by onScroll when the footer row shows and
 * by onRefresh on a pull-down; loadTask keeps only the task started last. The task's onPostExecute
 * updates the page counter and loadMore flag that onScroll reads, and fromPull tells its
 * background step whether to skip the database. The fragment is retained, so the adapter and
 * loaded items outlive activity recreation while the views are rebuilt.
 */
package com.dormevio.rumahfiqih.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.dormevio.rumahfiqih.FikrahReader;
import com.dormevio.rumahfiqih.R;
import com.dormevio.rumahfiqih.RumahFiqihApplication;
import com.dormevio.rumahfiqih.adapters.FikrahListAdapter;
import com.dormevio.rumahfiqih.adapters.RumahFiqihDbAdapter;
import com.dormevio.rumahfiqih.models.Fikrah;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class FikrahFragment extends Fragment implements
		OnDismissCallback, AdapterView.OnItemClickListener, ErrorHandler, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every loaded item; the list reads it through scaleInAnimationAdapter, which wraps it.
     */
    private FikrahListAdapter fikrahAdapter;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Last started page task: null before the first view and after onDestroy; onScroll starts no
     * page while it is null or still running.
     */
    private LoadDataFikrahTask loadTask;

    /**
     * Built with this fragment as its Retrofit error handler, so failed calls come back through
     * handleError.
     */
    private RumahFiqihAPI api;

    public static final String TITLE_KEY = "com.dormevio.rumahfiqih.title";

    /**
     * Page size: ten items per database or API request.
     */
    private int NUM_PAGE = 10;

    /**
     * 1-based number of the last page asked for; a result that arrives while it is 1 replaces the
     * list instead of being added to it.
     */
    private int CURRENT_PAGE = 1;

    /**
     * True only for a pull-to-refresh task, which then skips the database; read on the task's
     * background thread.
     */
    private boolean fromPull = false;

    /**
     * False after a failed or empty page, so the footer asks for no page until it has left the
     * screen and come back.
     */
    private boolean loadMore = true;

    /**
     * The hosting activity, set again on every new view and used to inflate croutons and start the
     * reader.
     */
    private Context mContext;
    
    /**
     * The list and notifyDataSetChanged go through this wrapper, which animates rows as they
     * appear.
     */
    ScaleInAnimationAdapter scaleInAnimationAdapter;

    private ListView listFikrah;
    private RumahFiqihDbAdapter mDb;

    /**
     * Footer row: its progress bar shows while a page loads and its message after an empty page.
     */
    private View loadMoreView;
    private ProgressBar progress;
    private TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter, page counter and running task across
        // configuration changes; the adapter gets the application, not an activity that a rotation
        // ends.
        setRetainInstance(true);
        fikrahAdapter = new FikrahListAdapter(getActivity().getApplicationContext());
        
        scaleInAnimationAdapter = new ScaleInAnimationAdapter(fikrahAdapter);
        scaleInAnimationAdapter.setInitialDelayMillis(300);
        api = new RumahFiqihAPI(this);
        // Database adapter shared through the application; pages are read from it and API pages
        // written to it.
        mDb = RumahFiqihApplication.mDb;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fikrah_fragment, container, false);
        
        getArguments().getString(TITLE_KEY);
        mContext = getActivity();
        loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.bottom_loading, listFikrah, false);
        progress = (ProgressBar)loadMoreView.findViewById(R.id.progress);
        message = (TextView) loadMoreView.findViewById(R.id.message);
        
        listFikrah = (ListView) rootView.findViewById(R.id.list_fikrah);
        // Added before setAdapter, which older Android releases require for footers; it also makes
        // totalItemCount in onScroll one more than the item count.
        listFikrah.addFooterView(loadMoreView);
        listFikrah.setOnScrollListener(this);
        scaleInAnimationAdapter.setAbsListView(listFikrah);
        listFikrah.setAdapter(scaleInAnimationAdapter);
        listFikrah.setOnItemClickListener(this);
        
        // setNestedScrollingEnabled exists only from Lollipop (API 21) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listFikrah.setNestedScrollingEnabled(true);
        }
        
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
        
        // A new view starts with database-first loading.
        fromPull = false;
        // Only the first view loads page 1; a retained fragment's new view shows the pages it
        // holds.
        if (loadTask == null) {
            loadTask = new LoadDataFikrahTask();
            loadTask.execute(CURRENT_PAGE);
        }
        
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the running fetch, and the null field stops onScroll from
        // starting further pages.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Inflates the custom crouton layout and shows it over the activity; does nothing once the
     * fragment has no activity, since Crouton.make needs one.
     */
    private void showCustomViewCrouton(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.crouton_custom_view, null);
        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(message);

        Crouton crouton = Crouton.make(getActivity(),
                view);
        crouton.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        // Positions come in descending order, so removing one never shifts those still to be
        // removed; e.g. [5, 2] removes 5, and 2 is still the same item.
        for (int position : reverseSortedPositions) {
            fikrahAdapter.remove(fikrahAdapter.getItem(position));
        }
    }

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The loading footer sits after the last item and has no item to open.
		if (position < fikrahAdapter.getCount()) {
			// Both list fragments open this reader; the type extra tells a Fikrah from a
			// Konsultasi item.
			Intent intent = new Intent(mContext, FikrahReader.class);
			Fikrah fikrah = fikrahAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("com.dormevio.rumahfiqih.type", "Fikrah");
			bundle.putString("com.dormevio.rumahfiqih.title", fikrah.getTitle());
			bundle.putString("com.dormevio.rumahfiqih.url", fikrah.getLink());
			bundle.putString("com.dormevio.rumahfiqih.content", fikrah.getContent());
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		
	}

    /**
     * Retrofit calls this on the thread that made the failing request, so the crouton is posted to
     * the UI thread; a network error gets a fixed message, any other its own message, and Retrofit
     * throws the returned exception from the call.
     */
    @Override
    public Throwable handleError(final RetrofitError cause) {
        Activity activity = getActivity();
        if (activity == null) {
            return new Exception("Error");
        }
        if (cause.isNetworkError()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomViewCrouton("Connection problem",
                            "Maaf, ada masalah dengan koneksi internet");
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomViewCrouton("Connection problem",
                            cause.getMessage());
                }
            });
        }
        return new Exception("Error");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called on each scroll step; lastItem equals totalItemCount only when the footer is the
        // last visible row.
        switch (listview.getId()) {
            case R.id.list_fikrah:
                // E.g. ten items plus the footer give totalItemCount 11; with rows 0 to 10
                // visible, 0 + 11 = 11 and the next page is asked for.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount && loadMore) {
                	// Shown even while a task is still running; that task's onPostExecute hides
                	// it.
                	progress.setVisibility(View.VISIBLE);
                    // A running first load or refresh is let finish; no second request is queued
                    // behind it.
                    if (loadTask != null
                            && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        CURRENT_PAGE++;
                        fromPull = false;
                        loadTask = new LoadDataFikrahTask();
                        loadTask.execute(CURRENT_PAGE);
                    }
                } else if (lastItem < totalItemCount) {
                    loadMore = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes onPostExecute replace the list rather than append.
        CURRENT_PAGE = 1;
        fromPull = true;
        if (loadTask != null) {
            // With cancel(false) the old fetch may finish, but its onPostExecute never runs, so
            // its page never reaches the adapter.
            loadTask.cancel(false);
        }
        loadTask = new LoadDataFikrahTask();
        loadTask.execute(CURRENT_PAGE);
    }

    private class LoadDataFikrahTask extends
            AsyncTask<Integer, String, List<Fikrah>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Fikrah> doInBackground(Integer... params) {
            List<Fikrah> fikrahs = null;
            try {

                if (!fromPull) {
                    fikrahs = mDb.getListFikrah(params[0], NUM_PAGE);
                }

                // A missing or empty database page falls back to the API, whose result is stored;
                // the API takes page size first and page number second, the database call the
                // reverse.
                if (fikrahs==null || fikrahs.size()<=0) {
                    fikrahs = api.getFikrah(NUM_PAGE, params[0]);
                    mDb.insertDataFikrah(fikrahs);
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            }
            return fikrahs;
        }

        @Override
        protected void onProgressUpdate(String... param) {
            // The exception message is not shown; the user sees one fixed apology.
            if (param != null) {
                showCustomViewCrouton("Maaf",
                        "Sedang terjadi kesalahan pada aplikasi, silahkan coba kembali beberapa saat lagi");
            }
        }

        @Override
        protected void onPostExecute(List<Fikrah> fikrahs) {
        	// The spinner and refresh indicator are cleared whatever the outcome.
        	progress.setVisibility(View.GONE);
        	swipeLayout.setRefreshing(false);
        	if(fikrahs != null) {
	            // A failed refresh skips this block, so the old items stay on screen.
	            if (CURRENT_PAGE == 1) {
	                fikrahAdapter.clear();
	            }
	            
	            // addAll is used only from Honeycomb on; older releases add one item at a time.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                fikrahAdapter.addAll(fikrahs);
	            } else {
	                for (Fikrah item : fikrahs) {
	                    fikrahAdapter.add(item);
	                }
	            }
	            
	            // An empty page shows the footer message; a page with items hides it.
	            if (fikrahs.size() <= 0) {
	                message.setVisibility(View.VISIBLE);
	            } else {
	                message.setVisibility(View.GONE);
	            }
	            
	            scaleInAnimationAdapter.notifyDataSetChanged();
        	}
        	// A failed or empty page is asked for again when the footer comes back into view.
        	loadMore = fikrahs != null && fikrahs.size() > 0;
        	// E.g. page 3 comes back empty: CURRENT_PAGE returns to 2, and the next scroll to the
        	// footer asks for 3 again; a failed first page leaves 0, and the next scroll asks for
        	// 1.
        	if (!loadMore) {
        	    CURRENT_PAGE--;
        	}
        }
    }

	
}
