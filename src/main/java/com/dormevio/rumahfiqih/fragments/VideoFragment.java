/*
 * Shows a paged, endlessly scrolling list of videos from the backend and opens a tapped item's
 * YouTube link in an outside viewer. Each page is fetched by a LoadDataVideoTask, which calls
 * RumahFiqihAPI off the UI thread and appends the results to the shared adapter in onPostExecute.
 * onScroll starts the next page when the footer row comes into view, and onRefresh clears the list
 * and starts again from page 1. Network failures reach handleError, which shows a Crouton.
 * CURRENT_PAGE, loadMore and loadTask are shared by the scroll listener and the task, and are only
 * changed on the UI thread.
 */
package com.dormevio.rumahfiqih.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.dormevio.rumahfiqih.R;
import com.dormevio.rumahfiqih.adapters.VideoListAdapter;
import com.dormevio.rumahfiqih.models.VideoKajian;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class VideoFragment extends Fragment implements
        OnDismissCallback,
		AdapterView.OnItemClickListener,
		ErrorHandler,
		AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {

	public static final String TITLE_KEY = "com.dormevio.rumahfiqih.title";
	/**
	 * Page size, sent to the backend as the paging path segment.
	 */
	private int NUM_PAGE = 10;
	/**
	 * One-based number of the page most recently requested; it is moved back by one when that page
	 * fails or comes back empty.
	 */
	private int CURRENT_PAGE = 1;
	/**
	 * False after a failed or empty page, so the footer asks for no page until it has left the
	 * screen and come back.
	 */
	private boolean loadMore = true;
	private ListView listFikrah;
	private VideoListAdapter videoAdapter;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * The task for the latest page request; null before the first view and after onDestroy.
	 */
	private LoadDataVideoTask loadTask;
	/**
	 * The hosting activity, cast to Activity when a Crouton is shown.
	 */
	private Context mContext;
	private RumahFiqihAPI api;
	private ProgressBar progress;
	private TextView message;
	private View loadMoreView;
	/**
	 * Wraps videoAdapter so that new rows scale in; the list is given this wrapper, not
	 * videoAdapter itself.
	 */
	ScaleInAnimationAdapter scaleInAnimationAdapter;

	public VideoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the adapter, API client and loaded items
		// outlive a rotation; onCreateView rebuilds the views around them. The adapter keeps the
		// application, not the activity.
		setRetainInstance(true);
		videoAdapter = new VideoListAdapter(getActivity().getApplicationContext());
		scaleInAnimationAdapter = new ScaleInAnimationAdapter(videoAdapter);
		scaleInAnimationAdapter.setInitialDelayMillis(300);

        api = new RumahFiqihAPI(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fikrah_fragment, container,
				false);
		String title = getArguments().getString(TITLE_KEY);
		mContext = getActivity();
		loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.bottom_loading, listFikrah, false);
		progress = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		message  = (TextView) loadMoreView.findViewById(R.id.message);
		listFikrah = (ListView) rootView.findViewById(R.id.list_fikrah);
		// The footer counts in totalItemCount, so onScroll sees the list's end when this row
		// becomes visible.
		listFikrah.addFooterView(loadMoreView);
		listFikrah.setOnScrollListener(this);
		scaleInAnimationAdapter.setAbsListView(listFikrah);
		listFikrah.setAdapter(scaleInAnimationAdapter);
		listFikrah.setOnItemClickListener(this);
		
		// Nested scrolling exists only from API 21, so older platforms skip the call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			listFikrah.setNestedScrollingEnabled(true);
		}
		
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		// The first page loads as soon as the first view exists; onScroll only requests more after
		// this task leaves RUNNING.
		if(loadTask == null) {
			loadTask = new LoadDataVideoTask();
			loadTask.execute(CURRENT_PAGE);
		}

		return rootView;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadTask != null){
			// A retained fragment is only destroyed for good, never on rotation, so cancel(true)
			// interrupts a request whose result no view would show.
			loadTask.cancel(true);
			loadTask = null;
		}
	}


	private ArrayList<Integer> getItems() {
		ArrayList<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < 100; i++) {
			items.add(Integer.valueOf(i));
		}
		return items;
	}

	private void showCustomViewCrouton(String title, String message) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.crouton_custom_view, null);
		((TextView) view.findViewById(R.id.title)).setText(title);
		((TextView) view.findViewById(R.id.message)).setText(message);
		// Crouton.make needs an Activity, which mContext holds once onCreateView has run.
		Crouton crouton = Crouton.make((Activity) mContext, view);
		crouton.show();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDismiss(final AbsListView listView,
			final int[] reverseSortedPositions) {
		// Positions come highest first, so each removal leaves the lower positions still to be
		// removed unchanged.
		for (final int position : reverseSortedPositions) {
			videoAdapter.remove(videoAdapter.getItem(position));
		}
	}


	@Override
	public void onItemClick(final AdapterView<?> list, final View view, final int position,
			final long id) {
		// the loading footer sits past the last item
		if(position < videoAdapter.getCount()) {
			VideoKajian video = videoAdapter.getItem(position);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getYoutube())));
		}
	}


	@Override
	public Throwable handleError(final RetrofitError cause) {
		Activity activity = getActivity();
		// A detached fragment has no activity to show a Crouton in.
		if(activity == null) {
			return new Exception("Error");
		}
		if(cause.isNetworkError()){
			activity.runOnUiThread(new Runnable(){
				public void run() {
					showCustomViewCrouton("Connection problem",
							"Maaf, ada masalah dengan koneksi internet");

				}
			});

		} else {
			activity.runOnUiThread(new Runnable(){
				public void run() {
					showCustomViewCrouton("Connection problem",
							cause.getMessage());
				}
			});
		}
		return new Exception("Error");
	}

	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the video list reacts; other lists fall through the switch.
		switch(listview.getId()){
		case R.id.list_fikrah:
			// Example: 10 items plus the footer give totalItemCount 11, and firstVisibleItem 5
			// with 6 visible gives lastItem 11, so the footer is on screen and the next page is
			// asked for.
			int lastItem = firstVisibleItem + visibleItemCount;
			if(lastItem == totalItemCount && loadMore){
				progress.setVisibility(View.VISIBLE);
				if(loadTask != null && 
						loadTask.getStatus() != AsyncTask.Status.RUNNING){
					// A failed page sets CURRENT_PAGE back in onPostExecute, so the footer asks for it
					// again when it comes back into view.
					CURRENT_PAGE++;
					System.out.println("Current Page: " + CURRENT_PAGE);
					loadTask = new LoadDataVideoTask();
					loadTask.execute(CURRENT_PAGE);
				}
			} else if(lastItem < totalItemCount) {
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
		// Example: if this page-1 request fails, onPostExecute sets CURRENT_PAGE to 0, and the
		// next footer sighting raises it back to 1.
		CURRENT_PAGE = 1;
		// Clearing before the reload means page 1 replaces the list instead of appending to it; a
		// cancelled later page adds nothing after the clear.
		if(loadTask != null) {
			loadTask.cancel(false);
		}
		videoAdapter.clear();
		loadTask = new LoadDataVideoTask();
		loadTask.execute(CURRENT_PAGE);
	}


	/**
	 * Fetches one page off the UI thread; the single parameter is the page number.
	 */
	private class LoadDataVideoTask extends AsyncTask<Integer, String, List<VideoKajian>>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<VideoKajian> doInBackground(Integer... params) {
			List<VideoKajian> videos = null;
			try {
				videos = api.getVideoKajian(NUM_PAGE, params[0]);
			} catch (Exception e) {
				// The caught message is not shown; any progress update triggers the same generic
				// Crouton.
				publishProgress(e.getMessage());
			}
			return videos;
		}

		@Override
		protected void onProgressUpdate(String... param){
			if(param != null){
				showCustomViewCrouton("Maaf", 
						"Sedang terjadi kesalahan pada aplikasi, silahkan coba kembali beberapa saat lagi");
			}
		}

		@Override
		protected void onPostExecute(List<VideoKajian> videos) {
			// The footer spinner and the pull-to-refresh spinner stop whatever the outcome.
			progress.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			if(videos != null){
				// Older platforms add the items one at a time.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					videoAdapter.addAll(videos);
				} else {
					for(VideoKajian item : videos){
						videoAdapter.add(item);
					}
				}
				// The footer's message row appears only after a page comes back empty.
				if(videos.size() <= 0){
					message.setVisibility(View.VISIBLE);
				} else {
					message.setVisibility(View.GONE);
				}
				// Notifies the wrapping adapter, the one the list is attached to, so the list
				// redraws.
				scaleInAnimationAdapter.notifyDataSetChanged();
			}
			// A failed or empty page is asked for again when the footer comes back into view.
			loadMore = videos != null && videos.size() > 0;
			if(!loadMore) {
				CURRENT_PAGE--;
			}

		}
	}
}
