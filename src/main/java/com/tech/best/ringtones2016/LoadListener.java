/*
 * Callback contract that gives a View to a listener.
 */
package com.tech.best.ringtones2016;

import android.view.View;

public interface LoadListener {
	void setListener(View view);
}
