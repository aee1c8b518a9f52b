/*
 * Runs the main screen: onCreate wires the top bar's title and search box, adds MainFragment on a
 * first create, starts LoadServerInfo on the thread pool and starts NotificationService. Pages
 * call back through public methods and register listeners by name; doSearch, doFragmentListener
 * and doPutRingtoneListener pass each event to every listener in their map. Pager moves made
 * through setCurrentItem, the page bookkeeping of doFragmentListener and LoadServerInfo's reload
 * events are kept here so the fragments can share them.
 */
package com.tech.best.ringtones2016;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tech.best.request.DownService;
import com.tech.best.request.HttpRequest;
import com.tech.best.request.RURL;
import com.tech.best.ringtones2016.adapter.RAutoCompleteAdapter;
import com.tech.best.ringtones2016.fragment.MainFragment;
import com.tech.best.ringtones2016.listener.Event;
import com.tech.best.ringtones2016.listener.EventListener;
import com.tech.best.ringtones2016.model.Ring;
import com.tech.best.ringtones2016.model.Ringtone;
import com.tech.best.ringtones2016.model.Settings;
import com.tech.best.ringtones2016.service.NotificationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts MainFragment under the top bar, and keeps the pages' bookkeeping and listeners.
 */
public class MainActivity extends FragmentActivity {
	private View topBar;
	private TextView textTitle;
	private AutoCompleteTextView editSearch;
	private RAutoCompleteAdapter autoCompleteAdapter;
	/**
	 * Loaded from assets on the first getFontMuaThu call and reused after that; null until then.
	 */
	private Typeface fontMuaThu;

	private ViewPager viewPagerMain;
	/**
	 * True except while setCurrentItem is moving the pager.
	 */
	private boolean scroll = true;
	/**
	 * The page that was current when page 2 was last announced to doFragmentListener; 0 until
	 * then.
	 */
	private int lastItem = 0;
	private int currentListenerItem = 0;

	/**
	 * Each map keys listeners by a caller-chosen name: a second put under one name replaces the
	 * first, and HashMap iteration gives no set calling order.
	 */
	private Map<String, FrgListener> fragmentListeners = new HashMap<String, FrgListener>();
	private Map<String, PutRingListener> putRingtoneListeners = new HashMap<String, PutRingListener>();
	private Map<String, SearchListener> searchListeners = new HashMap<String, SearchListener>();
	private Map<String, Bundle> listBundle = new HashMap<String, Bundle>();
	/**
	 * Only one reload listener is kept; until one is set, reload progress from LoadServerInfo is
	 * dropped.
	 */
	private EventListener<Integer> doReloadRingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ThePlayer.getInstance().setContext(getApplicationContext());
		topBar = findViewById(R.id.top_bar);
		textTitle = (TextView) findViewById(R.id.text_title_top_bar);
		textTitle.setTypeface(getFontMuaThu());
		editSearch = (AutoCompleteTextView) findViewById(R.id.edit_search);
		autoCompleteAdapter = new RAutoCompleteAdapter(this);
		editSearch.setAdapter(autoCompleteAdapter);
		editSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A picked suggestion fills the box without starting a new round of suggestions,
				// then runs the search at once.
				String title = autoCompleteAdapter.getItem(position).getTitle();
				setTextSearch(title, false);
				doSearch(title);
			}
		});
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so the default handling still runs.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) {
					return false;
				}
				editSearch.dismissDropDown();
				doSearch(v.getText().toString());
				return true;
			}
		});
		setVisibilityTextTitleTopBar(View.VISIBLE, getString(R.string.ringtone));
		// On recreation the fragment manager restores MainFragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MainFragment()).commit();
		}
		// The thread pool lets this run beside other AsyncTasks instead of queuing behind them on
		// the serial default executor.
		new LoadServerInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		startService(new Intent(this, NotificationService.class));
		// A tapped notification that names an app opens its store page.
		String openApp = getIntent().getStringExtra("openApp");
		if (openApp != null && openApp.length() > 0) {
			try {
				// With no app for market: links, startActivity throws ActivityNotFoundException;
				// it is logged and the main screen stays up.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + openApp)));
			} catch (Exception e) {
				KEY.LOG(e, "MainActivity", "No store to open " + openApp);
			}
		}
	}

	/**
	 * Reads the server info, points RURL at its server, and when its featured list is newer than
	 * the kept one, downloads those ringtones into the cache, reloading the List page after each.
	 */
	private class LoadServerInfo extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Context context = getApplicationContext();
			try {
				// Offline, nothing is read and RURL keeps whatever it had.
				if (!Net.isOnline(context)) {
					return null;
				}
				// A reply Gson cannot read, or one that yields null, ends in an exception caught
				// below, leaving the preferences as they were.
				Settings settings = new Gson().fromJson(HttpRequest.sendGetServer(DownService.urlServerInfo), Settings.class);
				// RURL is set before the update check, so every online start points requests at
				// the server the info names, even when nothing is new.
				RURL.newInstance(settings.getServer(), settings.getStorage(), Locale.getDefault().toString(),
						Secure.getString(getContentResolver(), Secure.ANDROID_ID));
				MyPreferences preferences = MyPreferences.getSharedPreferences(context);
				// Stored as a string, with "0" when never written. Example: stored "0" and server
				// 5 goes on to download; once "5" is stored, the next start finds 5 <= 5 and stops
				// here.
				if (settings.getLastUpdate() <= Long.parseLong(preferences.getString("lastUpdate", "0"))) {
					return null;
				}
				// The list file is written before any mp3, each path prefixed with KEY.CACHE_KEY,
				// so the featured set is known while its files are still arriving.
				List<Ringtone> ringtones = new ArrayList<Ringtone>();
				for (Ring ring : settings.getRingtones()) {
					ringtones.add(new Ringtone(ring.getId(), ring.getName(), KEY.CACHE_KEY + ring.getPath()));
				}
				KEY.writeFileCache(context, KEY.CACHE_FILE, new Gson().toJson(ringtones));
				preferences.putValue("RINGTONE_CACHE_DATA", "");
				// Marks the download as in progress; FeaturedTest shows the List page then listing
				// only the ringtones already reported.
				preferences.putValue("setting_mp3s", "loading");
				for (int i = 0; i < settings.getRingtones().size(); i++) {
					String path = settings.getRingtones().get(i).getPath();
					KEY.writeMp3ToCache(context, path, path);
					// Progress is the count of files cached so far: with three featured ringtones
					// the events carry 1, 2, 3.
					publishProgress(i + 1);
				}
				// These run only after every file is written; an exception mid-loop skips them, so
				// lastUpdate stays old and the next online start downloads the set again. The
				// final 0 tells the listener the whole set is in.
				preferences.putValue("setting_mp3s", "done");
				preferences.putValue("lastUpdate", String.valueOf(settings.getLastUpdate()));
				publishProgress(0);
			} catch (Exception e) {
				KEY.LOG(e, "LoadServerInfo", "Exception");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... count) {
			// AsyncTask runs this on the main thread, so the listener may touch views.
			if (doReloadRingListener != null) {
				doReloadRingListener.onEvent(new Event<Integer>("reload", count[0]));
			}
		}
	}

	private void doSearch(String keySearch) {
		for (SearchListener listener : searchListeners.values()) {
			listener.doSearch(keySearch);
		}
	}

	public Typeface getFontMuaThu() {
		if (fontMuaThu == null) {
			fontMuaThu = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLDSEMICN_0.OTF");
		}
		return fontMuaThu;
	}

	public ViewPager getViewPagerMain() {
		return viewPagerMain;
	}

	public void setViewPagerMain(ViewPager viewPagerMain) {
		this.viewPagerMain = viewPagerMain;
	}

	/**
	 * Moves the pager itself; isScroll() is false while it does, so onPageSelected can tell this
	 * from a swipe.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		// The finally restores true even if the pager throws, so later swipes are still seen as
		// swipes.
		scroll = false;
		try {
			viewPagerMain.setCurrentItem(item, smoothScroll);
		} finally {
			scroll = true;
		}
	}

	public boolean isScroll() {
		return scroll;
	}

	public int getLastItem() {
		return lastItem;
	}

	public int getCurrentListenerItem() {
		return currentListenerItem;
	}

	/**
	 * Example: announcing 0 then 2 leaves lastItem 0 and currentListenerItem 2; announcing 1 then
	 * 2 leaves lastItem 1, the page the detail was opened from in DetailPageTest.
	 */
	public void doFragmentListener(int page) {
		if (page == 2) {
			lastItem = currentListenerItem;
		}
		currentListenerItem = page;
		for (FrgListener listener : fragmentListeners.values()) {
			listener.onListener(page);
		}
	}

	public void setFragmentListener(String name, FrgListener listener) {
		fragmentListeners.put(name, listener);
	}

	public void setPutRingtoneListener(String name, PutRingListener listener) {
		putRingtoneListeners.put(name, listener);
	}

	public void doPutRingtoneListener(Ringtone ringtone) {
		for (PutRingListener listener : putRingtoneListeners.values()) {
			listener.onListener(ringtone);
		}
	}

	public void setSearchListener(String name, SearchListener listener) {
		searchListeners.put(name, listener);
	}

	public void setDoReloadRingListener(EventListener<Integer> listener) {
		doReloadRingListener = listener;
	}

	public void putListBundle(String key, Bundle bundle) {
		listBundle.put(key, bundle);
	}

	public void setTextTitleTopBar(String title) {
		textTitle.setText(title);
	}

	/**
	 * The title and the search box share the bar: showing one hides the other.
	 */
	public void setVisibilityTextTitleTopBar(int visibility) {
		// Hiding the title leaves the search box as it was.
		textTitle.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			editSearch.setVisibility(View.GONE);
		}
	}

	public void setVisibilityTextTitleTopBar(int visibility, String title) {
		setTextTitleTopBar(title);
		setVisibilityTextTitleTopBar(visibility);
	}

	public void setVisibilityViewTopBar(int visibility) {
		topBar.setVisibility(visibility);
	}

	/**
	 * Hiding the search box leaves the title as it was.
	 */
	public void setVisibilityEditText(int visibility) {
		editSearch.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			textTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * With filter false the text is set without asking for suggestions.
	 */
	public void setTextSearch(String text, boolean filter) {
		// With the adapter detached, setText has nothing to filter, so no dropdown opens; the
		// cursor goes to the end and the adapter is reattached for later typing.
		if (!filter) {
			editSearch.setAdapter(null);
		}
		editSearch.setText(text);
		editSearch.setSelection(text.length());
		editSearch.setAdapter(autoCompleteAdapter);
	}
}
