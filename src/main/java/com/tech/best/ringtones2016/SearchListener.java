/*
 * Called by MainActivity.doSearch with the typed or picked text.
 */
package com.tech.best.ringtones2016;

public interface SearchListener {
	void doSearch(String keySearch);
}
