/*
 * Feeds an auto-complete field with ringtone suggestions fetched from DownService for the typed
 * text, asking for up to MAX_RESULTS each time. The filter runs the lookup on the Filter's worker
 * thread and remembers the last query so that a repeat is skipped. publishResults swaps in the new
 * list when it has items and otherwise only invalidates the view. getView shows each suggestion's
 * title in a font loaded from assets.
 */
package com.tech.best.ringtones2016.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tech.best.request.DownService;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RAutoCompleteAdapter extends BaseAdapter implements Filterable {

	private static final int MAX_RESULTS = 5;
	private Context mContext;

	private List<Ringtone> resultList = new ArrayList<Ringtone>();

	public RAutoCompleteAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return resultList.size();
	}

	public Ringtone getItem(int index) {
		return resultList.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Written on the filter thread and read on the next filtering call.
	 */
	private String lastKeySearch = "";

	public void setLastKeySearch(String lastKeySearch) {
		this.lastKeySearch = lastKeySearch;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dropdown_item_line, parent, false);
		}
		TextView item = (TextView) convertView.findViewById(R.id.text_display);
		item.setText(getItem(position).getTitle());
		// The typeface is loaded from assets again on every bind.
		item.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/MYRIADPRO-BOLDSEMICN_0.OTF"));
		return convertView;
	}

	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// Typing "rock" twice in a row searches only the first time: the second call takes
				// the else branch and clears lastKeySearch, so a third "rock" searches again.
				if (constraint != null && constraint.length() > 0 && !lastKeySearch.equals(constraint.toString())) {
					lastKeySearch = constraint.toString();
					List<Ringtone> ringtones = findRingtone(mContext, constraint.toString());
					// Assign the data to the FilterResults
					filterResults.values = ringtones;
					filterResults.count = ringtones.size();
				} else {
					lastKeySearch = "";
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Skipped or empty queries have count 0, so resultList keeps its previous items
				// and getCount still returns them.
				if (results != null && results.count > 0) {
					resultList = (List<Ringtone>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Returns suggested ringtones for the given title.
	 */
	private List<Ringtone> findRingtone(Context context, String title) {
		// The title is passed on as typed, together with the result limit.
		return DownService.getSuggestion(title, MAX_RESULTS);
	}
}
