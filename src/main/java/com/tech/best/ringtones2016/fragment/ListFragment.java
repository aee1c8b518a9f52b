/*
 * Shows the full ringtone list with an ad banner, and plays or pauses a ringtone when its row,
 * icon or name is clicked. loadData fills mList from KEY.dataOffline and binds it to a single
 * ListRingtonesAdapter, whose rows get click handlers through loadListener. The shared ThePlayer
 * singleton tracks which ringtone id is playing, so recycled rows can show the playing icon again.
 * The list reloads on an UpdateListView broadcast and on MainActivity's reload event, and a static
 * scroll index restores the position when the adapter is first created.
 */
package com.tech.best.ringtones2016.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tech.best.ringtones2016.KEY;
import com.tech.best.ringtones2016.LoadListener;
import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.MainApplication;
import com.tech.best.ringtones2016.Net;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.ThePlayer;
import com.tech.best.ringtones2016.adapter.ListRingtonesAdapter;
import com.tech.best.ringtones2016.listener.Event;
import com.tech.best.ringtones2016.listener.EventListener;
import com.tech.best.ringtones2016.model.Ringtone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Đây là màn hình hiện danh sách nhạc chuông
 */
public class ListFragment extends BaseFragment<MainActivity> {
	/**
	 * Static, so the first visible row outlives this fragment instance. onScroll updates it, and
	 * loadData restores it through setSelection when it creates the adapter.
	 */
	public static int currentScrollIndex = 0;

	private View rootView;
	private AdView mAdView;
	private View mLayoutAd;
	private ThePlayer mPlayer;

	private List<Ringtone> mList = new ArrayList<Ringtone>();
	// adapter chứa dữ liệu hiện thị
	private ListRingtonesAdapter mAdapter;
	private ListView mListView;

	/**
	 * listener gắn sự kiện cho từng dòng khi listview tải view
	 */
	private LoadListener loadListener = new LoadListener() {
		@Override
		public void setListener(View view) {
			// Called by the adapter for each row view. The ViewHolder sits in the view's tag, and
			// the row's Ringtone sits in holder.layout's tag.
			final ListRingtonesAdapter.ViewHolder holder = (ListRingtonesAdapter.ViewHolder) view.getTag();
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) { 
					// A click on the status icon passes that icon, and a click on the name passes
					// the holder's status icon, so both toggle the same row.
					if (v instanceof ImageView) {
						playRingtone(holder.proBarTime, (ImageView) v,
								(Ringtone) holder.layout.getTag());
					} else {
						playRingtone(holder.proBarTime, holder.imgStatus,
								(Ringtone) holder.layout.getTag());
					}
				}
			};

			holder.imgStatus.setOnClickListener(clickListener);
			holder.tvRingtoneName.setOnClickListener(clickListener);
			Ringtone ringtone = (Ringtone) holder.layout.getTag();
			// Rows are recycled, so the row holding the playing ringtone gets the playing icon,
			// and the player is pointed at this row's progress bar and icon.
			if (mPlayer.getPos() == Integer.valueOf(ringtone.getId())) {
				holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
				mPlayer.setChangeView(holder.proBarTime, holder.imgStatus);
			}
		}
	};

	/**
	 * sự kiện click vào item để chơi/ tạm dừng nhạc
	 */
	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.list_ringtone_layout);
			ProgressBar proBarTime = (ProgressBar) layout
					.findViewById(R.id.progressBarTimeRingDetail);
			ImageView imgIconStatusRing = (ImageView) layout
					.findViewById(R.id.icon_list_ringtone_status);
			// Rows whose layout tag is not a Ringtone are ignored.
			if (layout.getTag() instanceof Ringtone) {
				playRingtone(proBarTime, imgIconStatusRing,
						(Ringtone) layout.getTag());
			}
		}
	};
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { 
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			ListFragment.currentScrollIndex = firstVisibleItem;
		}
	};

	private BroadcastReceiver update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			List<String> value = intent
					.getStringArrayListExtra("keyNotGetBroadCast");
			// The extra lists class names that should skip this broadcast, and a missing or empty
			// list counts as excluding ListFragment. Only a non-empty list without ListFragment
			// reloads, and loadData(0) refetches only when mList is empty; otherwise it just
			// rebinds the adapter.
			if (value == null || value.isEmpty()) {
				value = Arrays.asList(ListFragment.class.toString());
			}
			if (!value.contains(ListFragment.class.toString())) {
				if (mList != null && mListView != null) {
					loadData(0);
				}
			}

		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_list_ringtone, null);
			// registerReceiver, once for this instance, as onDestroy unregisters it once
			getContext().registerReceiver(update, new IntentFilter("UpdateListView"));
			mPlayer = ThePlayer.getInstance();
			try {
				// add admob ads
				mLayoutAd = rootView.findViewById(R.id.layout_ads);
				mLayoutAd.setVisibility(View.VISIBLE);
				mAdView = (AdView) rootView.findViewById(R.id.ad_view);
				AdRequest adRequest = MainApplication.buildAdRequest();
				mAdView.loadAd(adRequest);
				// danh sach nhac chuong
				mListView = (ListView) rootView.findViewById(R.id.listview_ringtone);
				mListView.setVisibility(View.VISIBLE);
				loadData(0);
				// callback thay đổi dữ liệu
				getMainActivity()
						.setDoReloadRingListener(new EventListener<Integer>() {
							@Override
							public void onEvent(Event<Integer> e) {
								// The event source becomes the item limit for loadData. Clearing
								// mList first forces a refetch.
								Integer i = e.getSource();
								mList.clear();
								loadData(i);
							}
						});
			} catch (Exception e) {
				KEY.LOG(e, "Error: ");
			}
		} else {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		}
		return rootView;
	}
 
	@Override
	public void onResume() {
		super.onResume();
		if (Net.isOnline(getContext())) {
			if (mLayoutAd != null) {
				mLayoutAd.setVisibility(View.VISIBLE);
			}
		} else {
			if (mLayoutAd != null) {
				mLayoutAd.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registerReceiver call in onCreateView.
		getContext().unregisterReceiver(update);
	}

	/**
	 * phương thức khởi tạo dữ liệu đổ lên listview
	 */
	private void loadData(Integer number) {
		// Data is fetched only while mList is empty; otherwise the current list is rebound as it
		// stands.
		if (mList.size() <= 0) {
			List<Ringtone> list = KEY.dataOffline(getMainActivity(), true);
			// A positive number keeps only the first number items, e.g. 3 of 10 fetched gives 3.
			// Zero or less keeps them all, and offline ringtones are appended after either case.
			if (number > 0) {
				int i = 0;
				mList = new ArrayList<Ringtone>();
				Iterator<Ringtone> iterator = list.iterator();
				while (iterator.hasNext()) {
					Ringtone ringtone = iterator.next();
					mList.add(ringtone);
					i++;
					if (i >= number) {
						break;
					}
				}
			} else {
				mList = list;
			}
			// add các nhạc chuông offline vào cuối listview
			mList.addAll(KEY.dataOffline(getMainActivity()));
		}

		// The first call builds the adapter, wires the item click and scroll listeners and
		// restores the saved scroll row. Later calls only swap in the list.
		if (mAdapter == null) {
			mAdapter = new ListRingtonesAdapter(getMainActivity(), mList);
			mAdapter.setList(mList);
			mAdapter.setLoadViewListener(loadListener);
			mListView.setOnItemClickListener(itemClick);
			mListView.setOnScrollListener(scrollListener);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(ListFragment.currentScrollIndex);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}
		// Any rows make the list fill its parent, and an empty list wraps its content height.
		if (mList.size() > 0) {// fill listview
			mListView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		} else if (mList.size() == 0) {// warp nho
			mListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		}
	}

	// phương thức chơi/ tạm dừng nhạc
	private void playRingtone(ProgressBar proBarTime,
			ImageView imgIconStatusRing, Ringtone ringtone) {
		int idRing = Integer.valueOf(ringtone.getId());
		int mPos = mPlayer.getPos();
		// A different id resets the player before starting the new ringtone on this row's views;
		// the same id toggles pause and resume.
		if (mPos != idRing) {
			mPlayer.reset();
			mPlayer.setCurrentPos(idRing);
			mPlayer.play(ringtone, getMainActivity(), proBarTime,
					imgIconStatusRing);
		} else {
			mPlayer.pauseResume();
		}
	}
}
