/*
 * Runs a keyword search for tracks and shows the results in a pull-to-refresh list backed by a
 * SearchTrackAdapter. A search starts from the keyboard's search action, the search button or a
 * pull. submitSearch hides the keyboard and shows the spinner, then search hands the keyword to a
 * SearchTask. The task queries TrackApi off the main thread, saves the results in
 * HomeActivity.trackDb and passes them to the adapter in onPostExecute. When scrolling stops at
 * the last row, the next page is shown through the adapter's paging, with a load-more footer
 * visible while pages remain.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.download.mp3.music.player.R;
import com.lanlevan.HomeActivity;
import com.lanlevan.api.TrackApi;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackAd;
import com.lanlevan.musicplayer.PlaybackService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.util.ViewUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class SearchFragment extends Fragment implements PlaybackService.PlaybackListener {


	/**
	 * Set in onCreate and onCreateView, then read by the listeners and by the search task's result
	 * handling.
	 */
	PullToRefreshListView pullToRefreshList = null;
	ListView listView = null;
	SearchTrackAdapter adapter = null;
	View footerView = null;
	EditText searchText = null;
	InputMethodManager inputMethodManager = null;
	ImageButton clearButton = null;
	
	/**
	 * When scrolling stops with the last row in view, loadMore reveals one more page.
	 * notifyDataSetChanged runs after every state change so the list picks up the new getCount.
	 */
	AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						loadMore();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
			}
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};

	public SearchFragment() {
		super();
	}

	private void submitSearch() {
		try {
			inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		} catch (Exception e) {
		}
		// setRefreshing() only shows the spinner (the library calls the refresh listener on a pull
		// alone), so the search runs here; onRefreshComplete() ends the refresh state.
		pullToRefreshList.setRefreshing();
		search();
	}

	private void search() {
		String keyword = searchText.getText().toString();
		// An empty keyword shows a toast and ends the refresh at once, so the spinner from
		// submitSearch or from a pull does not stay up.
		if (TextUtils.isEmpty(keyword)) {
			ViewUtils.showToast(getActivity(), "Please input song name or artist name first!");
			pullToRefreshList.onRefreshComplete();
		} else {
			// The thread pool executor lets this task run without queuing behind other AsyncTasks
			// on the default serial executor.
			new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
		}
	}

	/**
	 * Example with pageSize 12 and 30 rows: going from page 1 to 2 leaves 24 < 30, so the footer
	 * stays visible. Going from page 2 to 3 gives 36 >= 30, so the footer is hidden. Nothing
	 * changes when no further page exists.
	 */
	private void loadMore() {
		if (adapter != null) {
			if (adapter.hasMorePages()) {
				adapter.loadNextPage();
				if (!adapter.hasMorePages()) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}

	}
	
	@Override
	public void onPlaybackStateChanged(int state) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter starts with no list, so getCount is 0 and nothing shows until a search
		// returns results.
		adapter = new SearchTrackAdapter(getActivity(), null);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search, parent, false);
		
		clearButton=(ImageButton) view.findViewById(R.id.search_clear_button);
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
		});
		// Reports the current playback state as 1 when the service is playing or preparing, and 0
		// otherwise.
		if(PlaybackService.instance!=null){
			onPlaybackStateChanged(PlaybackService.instance.isPlaying()||PlaybackService.instance.isPreparing()?1:0);
		}
		searchText= (EditText) view.findViewById(R.id.search_text);
		try {
			searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								submitSearch();
							}
							// Returning false means the event is not consumed, so the editor still
							// applies its default handling after the search starts.
							return false;
						}
					});
		} catch (Exception e) {
		}

		
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)getActivity()).goBack();
			}
		});
		
		// Inflated with no parent. It is shown only while the adapter has more pages.
		footerView=LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null, true);
		
		pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				search();
			}
		});

		// Shows a toast each time the library reports the last row as visible. This is separate
		// from the paging done in the scroll listener.
		pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(getActivity(), "End of List!", Toast.LENGTH_SHORT).show();
			}
		});

		listView = pullToRefreshList.getRefreshableView();
		listView.setSelector(R.color.list_trans);
		registerForContextMenu(listView);
		listView.setAdapter(adapter);
		pullToRefreshList.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeActivity activity=(HomeActivity) getActivity();
				// Position is shifted by one to skip the list view's header row. The row is then
				// looked up in rawTracks, the list without ads, so playback starts at the right
				// track. The list passed to playTracks holds no ads, and an ad row plays nothing.
				if (adapter.getTracks().get(position-1) instanceof TrackAd) {
					return;
				}
				// rawTracks holds the same Track objects as the shown list, so indexOf finds the
				// tapped track by reference.
				activity.playTracks(adapter.getRawTracks(),adapter.getRawTracks().indexOf(adapter.getTracks().get(position-1)));
				activity.showPlayer(view, null);
			}
		});

		if (listView.getFooterViewsCount() == 1) {
			listView.addFooterView(footerView, null, false);
		}

		view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});

		return view;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the fragment becomes visible, the playback state is reported as in onCreateView.
		// When it is hidden, the keyboard is closed, and the null check covers calls that come
		// before the view exists.
		if (isVisibleToUser) {
			if (PlaybackService.instance != null) {
				onPlaybackStateChanged(PlaybackService.instance.isPlaying()||PlaybackService.instance.isPreparing()?1:0);
			}
		} else {
			if (searchText != null) {
				try {
					inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}catch (Exception e) {
					
				}
			}
		}
	}


	/**
	 * Takes the keyword as its only parameter and returns the found tracks. It returns null when
	 * the keyword is empty or when the request or the save throws.
	 */
	private class SearchTask extends AsyncTask<String, Integer, List<Track>> {

		@Override
		protected List<Track> doInBackground(String... params) {
			return searchTracks(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<Track> result) {
			showResults(result);
			super.onPostExecute(result);
		}

		protected List<Track> searchTracks(String... params) {
			List<Track> result = null;
			try {
				if (!"".equals(params[0])) {
					result = TrackApi.searchTracks(params[0], 0, 100, false);
					// The results are saved to trackDb on the background thread, before
					// onPostExecute shows them.
					HomeActivity.trackDb.saveTracks(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}


		/**
		 * Runs on the main thread. A null or empty result leaves the previous list on screen and
		 * only shows a toast, and both branches end the refresh so the spinner stops.
		 */
		protected void showResults(List<Track> result) {
			if (result != null && !result.isEmpty()) {
				adapter.setTracks(result);
				adapter.notifyDataSetChanged();
				// Footer visibility is read after setTracks has reset the page to 1, so it
				// reflects the new list's first page.
				footerView.setVisibility(adapter.hasMorePages() ? View.VISIBLE : View.GONE);
			} else {
				ViewUtils.showToast(getActivity(),"No result or Network error! \n Please check your network and pull to refresh.");
			}
			pullToRefreshList.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
	
}
