/*
 * Hosts the app's main pager. On first creation it inflates a layout, fills a ViewPager from
 * MainFragmentAdapter, links an icon indicator to it and hands the pager to MainActivity. Later
 * page changes update the activity's top bar. The inflated view is kept in a field and reused
 * across onCreateView calls, and the indicator passes page changes back to onPageSelected. Every
 * page change that is not redirected resets the shared ThePlayer.
 */
package com.tech.best.ringtones2016.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.ThePlayer;
import com.tech.best.ringtones2016.adapter.MainFragmentAdapter;
import com.viewpagerindicator.IconPageIndicator;

public class MainFragment extends BaseFragment<MainActivity> implements ViewPager.OnPageChangeListener{
	
	private View rootView;
	
	private ViewPager mPager;
	private IconPageIndicator mIconIndicator;
	private MainFragmentAdapter mAdapter;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once per fragment instance; later calls reuse it, so the adapter
		// and listeners are not set up twice.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
			mAdapter = new MainFragmentAdapter(getFragmentManager());
			try
			{
				mPager = (ViewPager) rootView.findViewById(R.id.pager);
				mIconIndicator = (IconPageIndicator) rootView.findViewById(R.id.iconIndicator);
				
				mPager.setAdapter(mAdapter);
				
				mPager.setCurrentItem(0);
				mIconIndicator.setViewPager(mPager);
				// setViewPager makes the indicator listen to the pager, and the indicator passes
				// page changes on to this listener.
				mIconIndicator.setOnPageChangeListener(this);
				
				getMainActivity().setViewPagerMain(mPager);
			}catch (Exception e)
			{
				Log.e(getClass().getName(), "Error: .... ", e);
			}
			
			ThePlayer.getInstance().activePhoneStateListener(getContext());
		} else {
			// Detach the cached view from its previous parent before reusing it
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		}
		return rootView;
	}

	public void onPageScrollStateChanged(int position)
	{
		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		
	}

	public void onPageSelected(int position)
	{
		final MainActivity activity = getMainActivity();
		final int currentItem = activity.getCurrentListenerItem();
		// Moving from page 2 to page 1 during a scroll, when the last item was not 1, sends the
		// pager to page 0 without animation and skips the page setup below; for example
		// currentItem 2, position 1 and lastItem 0 jump to 0.
		if(activity.isScroll() && currentItem == 2 && 1 == position && activity.getLastItem() != 1)
		{
			activity.setCurrentItem(0, false);
		}
		else 
		{
			Bundle bun = new Bundle();
			bun.putInt("keyCurrentIndexFrag", position);
			
			activity.doFragmentListener(position);
			activity.setVisibilityTextTitleTopBar(View.GONE);
			// Stores the selected index in the activity, keyed by this class's name.
			activity.putListBundle(MainFragment.class.toString(), bun);
			ThePlayer.getInstance().reset();
			switch (position)
			{
				case 0:
					activity.setVisibilityViewTopBar(View.VISIBLE);
					activity.setVisibilityTextTitleTopBar(View.VISIBLE, getContext().getResources().getString(R.string.ringtone));
					break;
				case 1:
					// Page 1 only shows the edit text; the title hidden above stays hidden.
					activity.setVisibilityEditText(View.VISIBLE);
					break;
				case 2:
					activity.setVisibilityViewTopBar(View.VISIBLE);
					activity.setVisibilityTextTitleTopBar(View.VISIBLE);
					break;
				default:
					activity.setVisibilityViewTopBar(View.VISIBLE);
					activity.setVisibilityTextTitleTopBar(View.VISIBLE, getContext().getResources().getString(R.string.ringtone));
					break;
			}
		}
	}

}
