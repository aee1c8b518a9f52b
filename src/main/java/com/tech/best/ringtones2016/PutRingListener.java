/*
 * Called by MainActivity.doPutRingtoneListener with each ringtone put.
 */
package com.tech.best.ringtones2016;

import com.tech.best.ringtones2016.model.Ringtone;

public interface PutRingListener {
	void onListener(Ringtone ringtone);
}
