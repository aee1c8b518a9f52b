/*
 * Binds a list of Ringtone items to ListView rows and inflates a new row on every getView call. A
 * ringtone without a path gets a row with only a centered title. Other rows show a pause or idle
 * icon taken from the ringtone's status, plus a button that moves the main pager to page 2 and
 * passes the ringtone to MainActivity. Each finished row is handed to the optional LoadListener.
 */
package com.tech.best.ringtones2016.adapter;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.best.ringtones2016.LoadListener;
import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.ThePlayer;
import com.tech.best.ringtones2016.model.Ringtone;

import java.util.List;

public class ListRingtonesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Holds only the holder of the row built last; each row keeps its own holder through
	 * convertView.setTag.
	 */
	private ViewHolder holder;
	private MainActivity mainActivity;
	private LoadListener loadViewListener;
	private List<Ringtone> mList;

	public ListRingtonesAdapter(MainActivity activity, List<Ringtone> list) {
		mInflater = LayoutInflater.from(activity);
		mainActivity = activity;
		mList = list;
		// Makes sure the shared player instance exists.
		ThePlayer.getInstance();
	}

	public void setList(List<Ringtone> list) {
		this.mList = list;
	}

	public void setLoadViewListener(LoadListener listener) {
		this.loadViewListener = listener;
	}

	@Override
	public int getCount() {
		// The count follows whichever list setList installed last; the adapter itself sends no
		// change notification.
		return this.mList.size();
	}

	@Override
	public boolean isEmpty() {
		// Returns false even for an empty list, so an AdapterView never switches to its empty
		// view.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * convertView is ignored and a fresh row is inflated for every position, so nothing from a
	 * recycled row carries over.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.custom_listview_item_list_ringtone, null);

		holder.layout = (RelativeLayout) convertView.findViewById(R.id.list_ringtone_layout);
		holder.imgStatus = (ImageView) convertView.findViewById(R.id.icon_list_ringtone_status);
		holder.proBarTime = (ProgressBar) convertView.findViewById(R.id.progressBarTimeRingDetail);
		holder.proBarTime.setProgress(0);

		holder.tvRingtoneName = (TextView) convertView.findViewById(R.id.ringtone_list_name);
		holder.btnClick = (ImageButton) convertView.findViewById(R.id.btn_click);
		Ringtone ringtone = mList.get(position);
		// The click handler reads the ringtone back from the button's parent view, so the button
		// must sit directly inside this layout.
		holder.layout.setTag(ringtone);
		// A null or empty path hides the button and icon, centers the title and pads only the
		// right side.
		if (ringtone.getPath() == null || ringtone.getPath().length() == 0) {
			holder.btnClick.setVisibility(View.GONE);
			holder.imgStatus.setVisibility(View.GONE);
			holder.tvRingtoneName.setGravity(Gravity.CENTER);
			int padding = mainActivity.getResources().getDimensionPixelOffset(R.dimen.keyword_padding_left);
			holder.layout.setPadding(0, 0, padding, 0);
		} else {

			// Only the pause status is shown; any other status, playing included, gets the idle
			// icon.
			if ("pause".equals(ringtone.getStatus())) {
				holder.imgStatus.setImageResource(R.drawable.icon_pause);
			} else {
				holder.imgStatus.setImageResource(R.drawable.icon_normal);
			}
			holder.btnClick.setVisibility(View.VISIBLE);
			holder.btnClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Ringtone ringtone;
					ringtone = (Ringtone) ((View) v.getParent()).getTag();
					// Page 2 of the main pager is the DetailFragment created by
					// MainFragmentAdapter.
					mainActivity.getViewPagerMain().setCurrentItem(2);
					mainActivity.doPutRingtoneListener(ringtone);
				}

			});
		}
		String title = mList.get(position).getTitle();
		// The literal title search_trends is replaced by a localized string resource shown in
		// capitals.
		if (title.equals("search_trends")) {
			holder.tvRingtoneName.setText(R.string.search_trends);
			holder.tvRingtoneName.setAllCaps(true);
		} else {
			holder.tvRingtoneName.setText(title);
		}
		holder.tvRingtoneName.setTypeface(mainActivity.getFontMuaThu());
		convertView.setTag(holder);

		// Runs last, so the listener receives a row whose holder and tags are already set.
		if (loadViewListener != null) {
			loadViewListener.setListener(convertView);
		}

		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout layout;
		public ImageButton btnClick;
		public ImageView imgStatus;
		public TextView tvRingtoneName;
		public ProgressBar proBarTime;
	}

	public interface OnLoadMore {
		public void loadMore();
	}

}
