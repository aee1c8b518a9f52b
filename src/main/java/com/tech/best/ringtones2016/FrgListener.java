/*
 * Callback contract that hands a single Integer identifier to a listener.
 */
package com.tech.best.ringtones2016;

public interface FrgListener {
	public void onListener(Integer ID);

    }
