/*
 * Shows a paged list of Konsultasi Syariah items, ten per page, optionally limited to one
 * category, and opens a tapped item in FikrahReader. The kategori argument set by newInstance
 * picks the source: with none (-1) a page comes from the local database when it has items and from
 * the web API otherwise, while a category page always comes from the API; API pages are written to
 * the database either way. Pages are fetched by LoadDataKonsultasiTask, started by the first
 * onCreateView, by onScroll when the footer row shows and by onRefresh, and its onPostExecute
 * updates the page counter and loadMore flag that onScroll reads. The retained fragment keeps its
 * adapter, items and task across activity recreation.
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
import android.util.Log;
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
import com.dormevio.rumahfiqih.adapters.KonsultasiListAdapter;
import com.dormevio.rumahfiqih.adapters.RumahFiqihDbAdapter;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class KonsultasiSyariahFragment extends Fragment implements
		OnDismissCallback, AdapterView.OnItemClickListener, ErrorHandler, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every loaded item; the list reads it through scaleInAnimationAdapter.
     */
    private KonsultasiListAdapter konsultasiAdapter;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Last started page task: null before the first view and after onDestroy; onScroll starts no
     * page while it is null or still running.
     */
    private LoadDataKonsultasiTask loadTask;

    /**
     * Built with this fragment as its Retrofit error handler, so failed calls come back through
     * handleError.
     */
    private RumahFiqihAPI api;

    /**
     * Page size: ten items per database or API request.
     */
    private int NUM_PAGE = 10;

    /**
     * 1-based number of the last page asked for; a result arriving while it is 1 replaces the
     * list.
     */
    private int CURRENT_PAGE = 1;

    /**
     * True only for a pull-to-refresh task, which then skips the database; read on the background
     * thread.
     */
    private boolean fromPull = false;

    /**
     * False after a failed or empty page, so the footer asks for no page until it has left the
     * screen and come back.
     */
    private boolean loadMore = true;
    
    /**
     * Category id from the arguments; a negative value means all consultations, read database
     * first.
     */
    private int kategori;

    /**
     * The hosting activity, set again on each new view and used for croutons and starting the
     * reader.
     */
    private Context mContext;
    
    /**
     * The list and notifyDataSetChanged go through this animating wrapper of the item adapter.
     */
    ScaleInAnimationAdapter scaleInAnimationAdapter;

    private ListView listFikrah;
    /**
     * Database adapter shared through the application.
     */
    private RumahFiqihDbAdapter mDb;

    /**
     * Footer row with a progress bar while a page loads and a message after an empty page.
     */
    private View loadMoreView;
    private ProgressBar progress;
    private TextView message;
    
    /**
     * Keeps the category in the arguments, which the framework restores when it recreates the
     * fragment; onCreate reads it back.
     */
    public static KonsultasiSyariahFragment newInstance(int kategori) {
    	KonsultasiSyariahFragment konsultasiSyariahFragment = new KonsultasiSyariahFragment();

        Bundle args = new Bundle();
        args.putInt("com.dormevio.rumahfiqih.kategori", kategori);
        konsultasiSyariahFragment.setArguments(args);

        return konsultasiSyariahFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The retained adapter keeps the application, not an activity that a rotation ends.
        konsultasiAdapter = new KonsultasiListAdapter(getActivity().getApplicationContext());
        
        scaleInAnimationAdapter = new ScaleInAnimationAdapter(konsultasiAdapter);
        scaleInAnimationAdapter.setInitialDelayMillis(300);
        api = new RumahFiqihAPI(this);
        // A fragment without the key gets -1, so the uncategorized path; getArguments must not be
        // null, as newInstance ensures.
        kategori = getArguments().getInt("com.dormevio.rumahfiqih.kategori", -1);
        
        Log.d("KonsultasiSyariahFragment", "kategori: "+kategori);
        
        mDb = RumahFiqihApplication.mDb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fikrah_fragment, container, false);
        
        mContext = getActivity();
        
        loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.bottom_loading, listFikrah, false);
        progress = (ProgressBar)loadMoreView.findViewById(R.id.progress);
        message = (TextView) loadMoreView.findViewById(R.id.message);
        
        listFikrah = (ListView) rootView.findViewById(R.id.list_fikrah);
        // Added before setAdapter, which older Android releases need for footers; it also adds one
        // to totalItemCount in onScroll.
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
            loadTask = new LoadDataKonsultasiTask();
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
     * Shows the custom crouton over the activity; does nothing once the fragment has no activity,
     * since Crouton.make needs one.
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
        // Positions come in descending order, so each removal leaves the positions still to be
        // removed in place; e.g. [5, 2] removes 5 and then the same item at 2.
        for (int position : reverseSortedPositions) {
            konsultasiAdapter.remove(konsultasiAdapter.getItem(position));
        }
    }

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The loading footer sits after the last item and has no item to open.
		if (position < konsultasiAdapter.getCount()) {
			Intent intent = new Intent(mContext, FikrahReader.class);
			KonsultasiSyariah konsultasi = konsultasiAdapter.getItem(position);
			Bundle bundle = new Bundle();
			// The type extra tells the shared reader this is a Konsultasi item, not a Fikrah.
			bundle.putString("com.dormevio.rumahfiqih.type", "Konsultasi");
			bundle.putString("com.dormevio.rumahfiqih.title", konsultasi.getTitle());
			bundle.putString("com.dormevio.rumahfiqih.url", konsultasi.getLink());
			bundle.putString("com.dormevio.rumahfiqih.content", konsultasi.getContent());
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		
	}

    /**
     * Retrofit calls this on the requesting thread, so the crouton is posted to the UI thread;
     * network errors get a fixed text, others their own message, and Retrofit throws the returned
     * exception from the call.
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
                // E.g. ten items plus the footer give totalItemCount 11; rows 0 to 10 visible give
                // 0 + 11 = 11, so page 2 is asked for.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount && loadMore) {
                	// Shown even while a task is still running; that task's onPostExecute hides
                	// it.
                	progress.setVisibility(View.VISIBLE);
                    // A running first load or refresh is let finish; no request is queued behind
                    // it.
                    if (loadTask != null
                            && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        CURRENT_PAGE = CURRENT_PAGE+1;
                        fromPull = false;
                        System.out.println("Current Page: "+CURRENT_PAGE);
                        loadTask = new LoadDataKonsultasiTask();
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
        loadTask = new LoadDataKonsultasiTask();
        loadTask.execute(CURRENT_PAGE);
    }

    private class LoadDataKonsultasiTask extends
            AsyncTask<Integer, String, List<KonsultasiSyariah>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<KonsultasiSyariah> doInBackground(Integer... params) {
            List<KonsultasiSyariah> konsultasi = null;
            try {
            	// Uncategorized: database first unless refreshing, then the API when that page is
            	// missing or empty.
            	if (kategori<0) {
            		if (!fromPull) {
                        konsultasi = mDb.getListKonsultasiSyariah(params[0], NUM_PAGE);
                    }

                    if (konsultasi==null || konsultasi.size()<=0) {
                        // The API takes page size first and page number second, the database call
                        // the reverse.
                        konsultasi = api.getKonsultasiSyariah(NUM_PAGE, params[0]);
                        mDb.insertDataKonsultasi(konsultasi);
                    }
            	} else {
                    // Here konsultasi is still null, so a category page always comes from the API,
                    // on scroll as well as refresh, and the database is never read.
                    if (konsultasi==null || konsultasi.size()<=0) {
                        konsultasi = api.getKonsultasiKategori(kategori, NUM_PAGE, params[0]);
                        mDb.insertDataKonsultasi(konsultasi);
                    }
            	}
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            }
            return konsultasi;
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
        protected void onPostExecute(List<KonsultasiSyariah> konsultasi) {
        	// The refresh indicator and spinner are cleared whatever the outcome.
        	swipeLayout.setRefreshing(false);
        	progress.setVisibility(View.GONE);
        	if(konsultasi != null) {
	            // A failed refresh skips this block, so the old items stay on screen.
	            if (CURRENT_PAGE == 1) {
	                konsultasiAdapter.clear();
	            }
	            
	            // addAll is used only from Honeycomb on; older releases add items one at a time.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                konsultasiAdapter.addAll(konsultasi);
	            } else {
	                for (KonsultasiSyariah item : konsultasi) {
	                    konsultasiAdapter.add(item);
	                }
	            }
	            
	            // An empty page shows the footer message; a page with items hides it.
	            if (konsultasi.size() <= 0) {
	                message.setVisibility(View.VISIBLE);
	            } else {
	                message.setVisibility(View.GONE);
	            }
	            
	            scaleInAnimationAdapter.notifyDataSetChanged();
        	}
        	// A failed or empty page is asked for again when the footer comes back into view.
        	loadMore = konsultasi != null && konsultasi.size() > 0;
        	// E.g. page 4 fails: CURRENT_PAGE goes back to 3, and the next footer view asks for 4
        	// again; a failed first page leaves 0, so the next scroll asks for 1.
        	if (!loadMore) {
        	    CURRENT_PAGE--;
        	}
        }
    }
	
}
