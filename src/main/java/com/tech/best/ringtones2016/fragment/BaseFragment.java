/*
 * Gives the app's fragments a shared base typed by their host activity. onAttach keeps the
 * activity in a typed field, and getMainActivity and getContext return it, so both give null
 * before attach. The other helpers merge argument bundles, hide the keyboard and set menu item
 * visibility.
 */
package com.tech.best.ringtones2016.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BaseFragment<T extends Activity> extends Fragment {
	protected String TAG = this.getClass().getName();
	protected T activity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Unchecked cast: the host must really be a T, or a ClassCastException appears later where
		// the field is used as T.
		this.activity = (T) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected T getMainActivity() {
		return activity;
	}

	// trả về activity đang gắn với fragment
	@Override
	public Context getContext() {
		// Returns the stored activity, not the framework context, so hideKeyboard fails if called
		// before onAttach.
		return activity;
	}

	public void updateArguments(Bundle bundle) {
		final Bundle oldBundle = getArguments();
		// New keys overwrite equal keys in the current arguments; with no arguments yet, or a null
		// bundle, nothing changes.
		if (oldBundle != null && bundle != null) {
            oldBundle.putAll(bundle);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/** Hide soft Keyboard */
	public void hideSoftkey() {
		// Sets the window's soft input mode to keep the keyboard hidden when the window gets
		// focus, while hideKeyboard closes it now for one field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** Ẩn bàn phím */
	public void hideKeyboard(EditText etFeedback) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0);
	}

	/** Ẩn các menu item */
	public void hideMenuItems(Menu menu, boolean visible) {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(visible);
		}
	}
}
