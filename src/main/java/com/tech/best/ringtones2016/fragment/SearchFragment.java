/*
 * Shows a searchable list of ringtones: an empty query lists keywords fetched from DownService,
 * and a query first shows offline matches from KEY.dataOffline and then appends server pages as
 * the user scrolls. Server pages are fetched by SearchRingtoneTask instances queued in TaskSearch,
 * which starts one at a time, and each finished task calls TaskSearch.run again to start the next.
 * The search listener, scroll listener and tasks share keepKeySearch, lastPage, isLastPage, isDone
 * and isDoSearch, and mList is the list the adapter shows. Row taps go through playRingtone to the
 * shared ThePlayer, whose play events hide the loading bar.
 */
package com.tech.best.ringtones2016.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.tech.best.request.DownService;
import com.tech.best.ringtones2016.KEY;
import com.tech.best.ringtones2016.LoadListener;
import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.MainApplication;
import com.tech.best.ringtones2016.Net;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.SearchListener;
import com.tech.best.ringtones2016.ThePlayer;
import com.tech.best.ringtones2016.adapter.ListRingtonesAdapter;
import com.tech.best.ringtones2016.listener.Event;
import com.tech.best.ringtones2016.listener.EventListener;
import com.tech.best.ringtones2016.model.Ringtone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchFragment extends BaseFragment<MainActivity> {
	private View rootView;
	private ListView mListView;
	private ListRingtonesAdapter mAdapter;
	private ThePlayer mPlayer;	
	private ProgressBar waitProgressBar;
	/**
	 * Called for each row view the adapter builds; it wires the row's icon and title to one click
	 * handler. If the row's ringtone is the one the player holds, it shows it as playing and hands
	 * its progress bar and icon to the player, so a redrawn row keeps showing progress.
	 */
	private LoadListener loadListener = new LoadListener() {
		@Override
		public void setListener(View view) {
			final ListRingtonesAdapter.ViewHolder holder = (ListRingtonesAdapter.ViewHolder)view.getTag();
            View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Ringtone ringtone = (Ringtone)holder.layout.getTag();
					if(ringtone.getPath() != null && ringtone.getPath().length() > 0)
					{
						// A tap on the icon passes the tapped view itself; a tap on the name
						// passes the row's icon.
						if(v instanceof ImageView)
							playRingtone(holder.proBarTime, (ImageView)v, ringtone);
						else
							playRingtone(holder.proBarTime, holder.imgStatus, ringtone);
					}
					else if(ringtone.getPath() != null)
					{
						// An entry without a path is a keyword: search for it
						getMainActivity().setTextSearch(ringtone.getTitle(), false);
						searchListener.doSearch(ringtone.getTitle());
					}
				}
			};
			holder.imgStatus.setOnClickListener(clickListener);
			holder.tvRingtoneName.setOnClickListener(clickListener);
			Ringtone ringtone = (Ringtone)holder.layout.getTag();
			if(mPlayer.getPos() == Integer.valueOf(ringtone.getId()))
			{
				holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
				mPlayer.setChangeView(holder.proBarTime, holder.imgStatus);
			}
		}
	};

	/**
	 * Added to the player in onCreateView and removed in onDestroy; any play event hides the
	 * loading bar that playRingtone may have shown.
	 */
	private EventListener<Ringtone> playRingtone = new EventListener<Ringtone>()
	{
		public void onEvent(Event<Ringtone> e)
		{
			waitProgressBar.setVisibility(View.GONE);
		}
	};

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
		{
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_ringtone_layout);
			// Only rows tagged with a Ringtone that has a non-empty path are played; other rows do
			// nothing here.
			if (layout.getTag() instanceof Ringtone)
			{
				Ringtone ringtone = (Ringtone) layout.getTag();
				KEY.LOG("Play: RIngtone", ringtone);
				if(ringtone.getPath() != null && ringtone.getPath().length() > 0)
				{					
					ProgressBar proBar = (ProgressBar)layout.findViewById(R.id.progressBarTimeRingDetail);
					ImageView imgIconStatus = (ImageView)layout.findViewById(R.id.icon_list_ringtone_status);
					playRingtone(proBar , imgIconStatus, ringtone);
				}

			}

		}
	};
    
	/**
	 * Static, so the scroll position outlives this instance and is restored by the first loadData
	 * of a new adapter; each new search sets it back to 0.
	 */
	public static int currentScrollIndex = 0;
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() 
    {
		// Time of the last page request, used to ignore end-of-list scroll events less than 1000
		// ms apart.
		private long lastRun = 0;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        {
        	currentScrollIndex = firstVisibleItem;
        	// Reached the end of the list: load the next page, at most once per second
        	if(visibleItemCount < totalItemCount && totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount )
        	{
				long current = System.currentTimeMillis();
				KEY.LOG("Time: ",  "last run: " + (current - lastRun));
                // For example 20 rows with 8 visible from row 12 give 12 + 8 == 20, so a page is
                // requested if the query is non-empty, the last page was not empty and more than
                // 1000 ms have passed.
                if(!isLastPage && keepKeySearch != null && keepKeySearch.length() > 0 && current - lastRun > 1000)
				{
					lastRun = current;
					// With isDoSearch cleared, TaskSearch.run waits while a task is still running,
					// so scroll pages queue behind it instead of starting at once.
					isDoSearch = false;
					//start download
					taskSearch.addTask(new SearchRingtoneTask()).run();
				}
        	}
        }
    };
	
	private String keepKeySearch = "";
	/**
	 * Set when a page returns no rows; stops scroll loading until the next search.
	 */
	private boolean isLastPage = false;
	/**
	 * False from a task's onPreExecute until its onPostExecute; together with isDoSearch it
	 * decides whether TaskSearch.run may start a task.
	 */
	private boolean isDone = false;
	private boolean isDoSearch = false;
	/**
	 * Last page number handed out; each search resets it to 0, so the first task of a search
	 * fetches page 1.
	 */
	private int lastPage = 0;
	private TaskSearch taskSearch = new TaskSearch();
	/**
	 * The most recently started task, kept so a new search can cancel it.
	 */
	private SearchRingtoneTask searchTask;
	/**
	 * The list the adapter shows; result pages are appended to it in place.
	 */
	private List<Ringtone> mList = new ArrayList<Ringtone>();
	private SearchListener searchListener = new SearchListener() {
		@Override
		public void doSearch(String keySearch) {
			//reload list keyword and list ringtone downloader
			currentScrollIndex = 0;
			// A page still loading for the previous search is dropped, so its rows don't join this one.
			if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
				searchTask.cancel(false);
				waitProgressBar.setVisibility(View.GONE);
			}
			// Paging state is reset before the query is stored, and isDoSearch true lets the first
			// queued task start at once.
			lastPage = 0;
			isLastPage = false;
			isDoSearch = true;
			keepKeySearch = keySearch.trim();
			// A blank or whitespace-only query shows the keyword list instead of searching.
			if(keepKeySearch.length() != 0)
			{
				List<Ringtone> ringtones = KEY.dataOffline(getMainActivity());
				mList = new ArrayList<Ringtone>();
				for(Ringtone ringtone : ringtones)
				{
					// Offline matches use a case-insensitive substring test and show at once;
					// server pages are appended to the same list afterwards.
					if(ringtone.getTitle().toLowerCase().contains(keepKeySearch.toLowerCase()))
						mList.add(ringtone);
				}
				loadData(mList);
				taskSearch.addTask(new SearchRingtoneTask()).run();
			}
			else
				loadKeyword();
		}
	};

	private AdView mAdView;
	private View mLayoutAd;
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null) 
        {
        	rootView = inflater.inflate(R.layout.fragment_search_ringtone, null);
        	// Registered once for this instance, as onDestroy unregisters it once.
        	getContext().registerReceiver(update, new IntentFilter("UpdateListView"));
			mPlayer = ThePlayer.getInstance();
       
	        try
	        {
		        mLayoutAd = rootView.findViewById(R.id.layout_search_ads);
		        mLayoutAd.setVisibility(View.VISIBLE);
	            mAdView = (AdView) rootView.findViewById(R.id.ad_search_view);
				mAdView.loadAd(MainApplication.buildAdRequest());
	        	
				mListView = (ListView) rootView.findViewById(R.id.listsearch_ringtone);
	            mListView.setVisibility(View.VISIBLE);
	            
	            waitProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);
	            waitProgressBar.setVisibility(View.GONE);
				
				mPlayer.addPlayEventListener(playRingtone);				
				// Shows keywords at start; setSearchListener then lets the activity send queries
				// to searchListener.
				loadKeyword();
		        getMainActivity().setSearchListener(getClass().getName(), searchListener);
	        }catch (Exception e)
	        {
	        	KEY.LOG(e, "Error: ");
	        }
        }
        else
        {
        	ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }
    
    private void loadKeyword() {
		// Offline, nothing is loaded and the current list stays on screen.
		if(Net.isOnline(getContext()))
		{
	    	// A new list, so the one the adapter shows changes only with a notify.
	    	mList = new ArrayList<Ringtone>();
			new AsyncTask<String, Void, List<Ringtone>>()
	    	{
				// Runs on a background thread; the result is applied in onPostExecute on the main
				// thread.
				protected List<Ringtone> doInBackground(String... params)
				{
					return DownService.getKeywords();
				}
				protected void onPostExecute(List<Ringtone> result)
				{
					super.onPostExecute(result);
					// Kept in the field, which a redraw shows; a copy, so the kept keyword list
					// never changes with it.
					mList = new ArrayList<Ringtone>(result);
					loadData(mList);
				}
			}.execute("");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The ad area is shown only while online, checked each time the fragment resumes.
		if(Net.isOnline(getContext()))
		{
			if(mLayoutAd != null)
			{
				mLayoutAd.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(mLayoutAd != null)
			{
				mLayoutAd.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(update);
		mPlayer.removePlayEventListener(playRingtone);
	}
	private BroadcastReceiver update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Senders list the class names that should skip this broadcast; a missing or empty
			// list counts as naming this class, so only a non-empty list without it reloads the
			// current list.
			List<String> value = intent.getStringArrayListExtra("keyNotGetBroadCast");
			if(value == null || value.isEmpty())
				value = Arrays.asList(SearchFragment.class.toString());
			if(!value.contains(SearchFragment.class.toString()))
			{
				if(mList != null && mListView != null)
					loadData(mList);
			}
		}
	};

	/**
	 * Creates and wires the adapter on first use and restores the saved scroll index; later calls
	 * only swap in the given list. The list view then matches its parent's height when it has rows
	 * and wraps its content when empty.
	 */
	public void loadData(List<Ringtone> mList)
	{
		if(mAdapter == null)
		{
			mAdapter = new ListRingtonesAdapter(getMainActivity(), mList);
			mAdapter.setList(mList);
			mAdapter.setLoadViewListener(loadListener);

			mListView.setOnItemClickListener(itemClick);
			mListView.setOnScrollListener(scrollListener);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(currentScrollIndex);
			mAdapter.notifyDataSetChanged();
		}
		else
		{        
            mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
        }

		if(mList.size() > 0)
			mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		else if(mList.size() == 0)
			mListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}


	/**
	 * A ringtone other than the player's current one resets the player and starts the new one,
	 * showing the loading bar only for an online ringtone whose status is "stop"; the current one
	 * toggles pause and resume. The id must parse as an int.
	 */
	private void playRingtone(ProgressBar proBar, ImageView imgIconStatus, Ringtone ringtone) {
		int position = Integer.valueOf(ringtone.getId());
		if (mPlayer.getPos() != position)
		{	
			if(ringtone.isOnline() && ringtone.getStatus().equals("stop"))
				waitProgressBar.setVisibility(View.VISIBLE);
			mPlayer.reset();
			mPlayer.setCurrentPos(position);
			mPlayer.play(ringtone, getMainActivity(), proBar, imgIconStatus);
		}
		else mPlayer.pauseResume();
	}

	public void showToast(final int toast)
	{
		// Posts the toast to the UI thread, so callers need not be on it.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(SearchFragment.this.getActivity(), toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Fetches one page of server results for the query passed to execute and appends it to mList.
	 */
	private class SearchRingtoneTask extends AsyncTask<String, ProgressBar, List<Ringtone>>
	{
		private int page;

		protected void onPreExecute()
		{
			// With isDone false, TaskSearch.run starts no other task until onPostExecute, unless a
			// new search sets isDoSearch.
			isDone = false;
			waitProgressBar.setVisibility(View.VISIBLE);
			// Counted here on the main thread, so a new search's reset cannot come after it.
			searchTask = this;
			page = ++lastPage;
		}

		protected List<Ringtone> doInBackground(String... params)
		{
			String keyword = "";
			if(params.length > 0)
				keyword = params[0];
			
			// Pages count from 1 after each new search.
			return DownService.searchRingtone(keyword, page);
		}

		protected void onPostExecute(List<Ringtone> result)
		{	
			// A null or empty page marks the end, so the scroll listener asks for no more until
			// the next search.
			if(result != null && result.size() > 0)
			{
				mList.addAll(result);
				loadData(mList);
				isLastPage = false;
			}
			else
				isLastPage = true;
			isDone = true;
			waitProgressBar.setVisibility(View.GONE);
			// Starts the next queued task, if any, now that isDone is true.
			taskSearch.run();
		}
	}
	
	// Queue of pending search tasks; runs one at a time, after the previous one is done
	private class TaskSearch {
		
		/**
		 * Created on first add and set to null while run hands out a task.
		 */
		private Queue<SearchRingtoneTask> tasks = null;
		public TaskSearch addTask(SearchRingtoneTask task) {
			if (tasks == null)
				tasks = new LinkedBlockingQueue<SearchRingtoneTask>();
			tasks.add(task);
			return this;
		}
		
		public TaskSearch addTasks(Collection<SearchRingtoneTask> tasksToAdd)
		{
			for (SearchRingtoneTask task : tasksToAdd) {
				addTask(task);
			}
			return this;
		}
		
		/**
		 * Starts at most one task per call: it returns unless a new search or a finished task
		 * allows it, takes the whole queue, starts its head with the current query and puts the
		 * rest back. For example, with isDoSearch false and a task still running, isDone is false,
		 * so the call returns and the new task stays queued.
		 */
		synchronized public void run() {
			if (!(isDoSearch || isDone) || tasks == null)
				return;
			if (!Net.isOnline(getContext())) {
				// Offline, the queue is kept as it is and a toast is shown.
				showToast(R.string.internet_disconnected);
			} else {
				Queue<SearchRingtoneTask> tmp = tasks;
				tasks = null;
				if(!isDoSearch)
				{
					try {
						// Scroll-triggered starts pause 200 ms on the calling thread before the
						// task starts.
						Thread.sleep(200);
					} catch (Exception e) {
						KEY.LOG(e, "Error wait");
					}
				}
				SearchRingtoneTask task = tmp.poll();
				// A task taken while the query is empty is dropped without running.
				if (task != null && keepKeySearch != null && keepKeySearch.length() > 0) {
					task.execute(keepKeySearch);
				}
				// The remaining tasks go back through addTask, which makes a fresh queue.
				addTasks(tmp);
			}
		}
	}
}
