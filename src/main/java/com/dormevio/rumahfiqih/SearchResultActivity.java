/*
 * Shows paged search results for the keywords from the launching intent's extras. Each page is
 * loaded off the main thread and appended to a list wrapped in a scale-in animation adapter.
 * onCreate loads page 1. onScroll loads the next page when the loading footer becomes visible,
 * loadMore is true and no load is running. onRefresh clears the list and starts again from page 1.
 * Every load goes through LoadDataKonsultasiTask, whose onPostExecute hides the spinner, appends
 * items, shows the footer message on an empty page and updates the shared page counter and
 * loadMore flag; tapping a row opens a reader with that item's fields.
 */
package com.dormevio.rumahfiqih;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.dormevio.rumahfiqih.adapters.KonsultasiListAdapter;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Registered in onCreate as the list's scroll and item-click listener and as the swipe layout's
 * refresh listener; it also implements the dismiss callback and Retrofit's ErrorHandler.
 */
public class SearchResultActivity extends ActionBarActivity implements
                OnDismissCallback, AdapterView.OnItemClickListener, ErrorHandler,
                AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "SearchResultActivity";
    
    private ListView listFikrah;
    private TextView message;
    private ProgressBar progress;
    private View loadMoreView;
    private KonsultasiListAdapter konsultasiAdapter;
    /**
     * Wraps konsultasiAdapter and is what the list actually shows, so data changes are signalled
     * through this wrapper after items are added.
     */
    ScaleInAnimationAdapter scaleInAnimationAdapter;
    /**
     * The load in flight or the one that last finished; onScroll starts a new one only when this
     * one is not RUNNING, which keeps page requests one at a time.
     */
    private LoadDataKonsultasiTask loadTask;
    private RumahFiqihAPI api;
    /**
     * Search text from the intent extras; it stays null when the intent has no extras, and it is
     * passed to the API as it is.
     */
    private String keywords;
    
    private SwipeRefreshLayout swipeLayout;
    
    /**
     * Passed as the second argument of every search request, next to the page number.
     */
    private int NUM_PAGE = 10;
    /**
     * Page number of the most recent request. onScroll increments it before each follow-up load,
     * a failed or empty page sets it back by one, and onRefresh sets it back to 1.
     */
    private int CURRENT_PAGE = 1;
    /**
     * False after a failed or empty page, so the footer asks for no page until it has left the
     * screen and come back.
     */
    private boolean loadMore = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fikrah_fragment);
      
      Intent intent = getIntent();
       
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
          Log.d(TAG, "keywords tidak null");
          // Read from the same extras key that the search screen must use when it starts this
          // activity.
          keywords = bundle.getString("com.dormevio.rumahfiqih.keywords");
          setTitle("Search: " + keywords);
      } else {
          Log.d(TAG, "keywords null");
      }
      
      konsultasiAdapter = new KonsultasiListAdapter(this);
      scaleInAnimationAdapter = new ScaleInAnimationAdapter(konsultasiAdapter);
      // The first items wait this many milliseconds before they scale in.
      scaleInAnimationAdapter.setInitialDelayMillis(300);
      
      api = new RumahFiqihAPI(this);
      
      // Inflated without being attached; addFooterView below puts it after the last row, so it is
      // the row that onScroll watches for.
      loadMoreView = LayoutInflater.from(this).inflate(R.layout.bottom_loading, listFikrah, false);
      progress = (ProgressBar)loadMoreView.findViewById(R.id.progress);
      message = (TextView)loadMoreView.findViewById(R.id.message);
      listFikrah = (ListView)findViewById(R.id.list_fikrah);
      // Added before setAdapter, which older platform versions require for footers to show.
      listFikrah.addFooterView(loadMoreView);
      listFikrah.setOnScrollListener(this);
      scaleInAnimationAdapter.setAbsListView(listFikrah);
      listFikrah.setAdapter(scaleInAnimationAdapter);
      listFikrah.setOnItemClickListener(this);
      
      //--Make swipe layout--
      swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
      swipeLayout.setOnRefreshListener(this);
      swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
              android.R.color.holo_green_light, 
              android.R.color.holo_orange_light, 
              android.R.color.holo_red_light);   
      
      loadTask = new LoadDataKonsultasiTask();
      // First page load; after this loadTask is non-null, and onScroll needs that before it will
      // start any follow-up load.
      loadTask.execute(CURRENT_PAGE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadTask != null) {
            // Cancelling stops the finished task's onPostExecute from running, so a late result
            // never touches the views of a destroyed activity.
            loadTask.cancel(true);
            loadTask = null;
        }
    }
    
    /**
     * Builds a Crouton from a custom title and message layout and shows it on this activity; the
     * load and connection error paths use it.
     */
    private void showCustomViewCrouton(String title, String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.crouton_custom_view, null);
        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView)view.findViewById(R.id.message);
        messageView.setText(message);
        
            // define a crouton with a custom view
        Crouton crouton = Crouton.make(this, view);
        crouton.show();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Removes the dismissed items from the adapter.
     *
     * @param listView               The originating list view.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending order.
     */
    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        // Positions go from highest to lowest, so removing one item does not shift the positions
        // still waiting to be removed.
        for (int position : reverseSortedPositions) {
            konsultasiAdapter.remove(konsultasiAdapter.getItem(position));
        }
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        
    	// The home (up) button just closes this screen and returns to whatever started it.
    	switch (item.getItemId()) {
    	    case android.R.id.home: 
    	        finish();
    	        result = true;
    	    	break;
    	    default:
    	    	result = super.onOptionsItemSelected(item);
        }
    	
    	return result;   	
    }
    
    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        // The loading footer sits after the last item and has no data behind it
        if(position < konsultasiAdapter.getCount()) {
            Intent intent = new Intent(this, FikrahReader.class);
            KonsultasiSyariah konsultasi = konsultasiAdapter.getItem(position);
            
            // The type is fixed to "Konsultasi" for every row here; the other three values come
            // from the tapped item.
            Bundle bundle = new Bundle();
            bundle.putString("com.dormevio.rumahfiqih.type", "Konsultasi");
            bundle.putString("com.dormevio.rumahfiqih.title", konsultasi.getTitle());
            bundle.putString("com.dormevio.rumahfiqih.url", konsultasi.getLink());
            bundle.putString("com.dormevio.rumahfiqih.content", konsultasi.getContent());
            
            intent.putExtras(bundle);
            
            startActivity(intent);
        }
        
    }
    
    /**
     * Loads one page. The Integer argument is the page number, and the String progress value
     * carries an error message to the UI thread. The result is the page's items, or null when the
     * request threw.
     */
    private class LoadDataKonsultasiTask extends AsyncTask<Integer, String, List<KonsultasiSyariah>>{
        @Override
        protected void onPreExecute(){
            
        }

        @Override
        protected List<KonsultasiSyariah> doInBackground(Integer... params) {
            List<KonsultasiSyariah> konsultasi = null;
                      
            // Runs on a worker thread; any exception turns into a null result and an error crouton
            // through publishProgress.
            try {
                konsultasi = api.searchKonsultasiFiqih(keywords, NUM_PAGE, params[0]);
            } catch (Exception e){
                publishProgress(e.getMessage());
            }
            
            return konsultasi;
        }
        
        @Override
        protected void onProgressUpdate(String... param){
            if(param != null) {
                // Shows a fixed apology text; the exception message itself is not displayed.
                showCustomViewCrouton("Maaf", "Sedang terjadi kesalahan pada aplikasi, silahkan coba kembali beberapa saat lagi");
            }
        }

        @Override
        protected void onPostExecute(final  List<KonsultasiSyariah> konsultasi){
            // Runs on the UI thread for every load that was not cancelled, so the spinner and the
            // refresh indicator are cleared even when the load failed.
            progress.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
            if(konsultasi != null) {
                if(konsultasi.size() > 0) {
                    // ArrayAdapter.addAll exists only from API 11, so older devices add the items
                    // one at a time.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        konsultasiAdapter.addAll(konsultasi);
                    } else {
                        for(KonsultasiSyariah item : konsultasi) {
                            konsultasiAdapter.add(item);
                        }
                    }
                    
                    scaleInAnimationAdapter.notifyDataSetChanged();                    
                }    
                
                // Only an empty page shows the footer message; a null result leaves the message as
                // it was.
                if(konsultasi.size() <= 0) {
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.GONE);
                }
            } 
            // A failed or empty page is asked for again when the footer comes back into view.
            loadMore = konsultasi != null && konsultasi.size() > 0;
            if(!loadMore) {
                // Example: onScroll raised the page to 3 and page 3 came back empty, so
                // CURRENT_PAGE drops back to 2 and the next trigger asks for page 3 again.
                CURRENT_PAGE--;
            }
        }
    }

    @Override
    public Throwable handleError(final RetrofitError cause) {
        if(cause.isNetworkError()){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showCustomViewCrouton("Connection problem", "Maaf, ada masalah dengan koneksi internet");                 
                }
            });
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showCustomViewCrouton("Connection problem",cause.getMessage());                 
                }
            });
        }
        
        return new Exception("Error");
    }

    @Override
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        switch(listview.getId()) {
            case R.id.list_fikrah:        
                // Example: ten rows plus the footer make totalItemCount 11; with the first visible
                // row at 4 and 7 rows visible, lastItem is 11, so the footer is on screen and the
                // next page is requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount && loadMore){                    
                    progress.setVisibility(View.VISIBLE);
                    // The footer stays visible across many onScroll calls, so without the RUNNING
                    // check the page number would advance several times for one request.
                    if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        CURRENT_PAGE++;
                        System.out.println("Current Page: " + CURRENT_PAGE);
                        loadTask = new LoadDataKonsultasiTask();
                        loadTask.execute(CURRENT_PAGE);
                    } 
                } else if(lastItem < totalItemCount) {
                    // When the footer has left the screen, loading is armed again after a failed
                    // or empty page.
                    loadMore = true;
                }
                break;
        }        
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onRefresh() {
        CURRENT_PAGE = 1;
        if(loadTask != null) {
            // cancel(false) lets a running request finish but skips its onPostExecute, so its
            // stale items are not appended after the list is cleared.
            loadTask.cancel(false);
        }
        // Clearing the base adapter empties the list before page 1 arrives.
        konsultasiAdapter.clear();
        loadTask = new LoadDataKonsultasiTask();
        loadTask.execute(CURRENT_PAGE);                 
    }
}
