/*
 * Singleton around one MediaPlayer that plays a ringtone from a bundled asset, a cached file or a
 * download URL, and keeps a progress bar and status icon in step with it. play() first stops
 * anything already playing and stores the given views. It then prepares the new source on a
 * background AsyncTask; when preparation finishes, the prepared listener starts the sound only if
 * a row position is set, notifies the play listeners and counts the play toward an interstitial
 * ad. A Handler-driven updater refreshes the bar every 500 ms while sound plays. reset(), which
 * also runs when playback completes, stops the updater, clears the ringtone and views, and sets
 * the loading index and row position back to -1.
 */
package com.tech.best.ringtones2016;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tech.best.request.RURL;
import com.tech.best.ringtones2016.listener.Event;
import com.tech.best.ringtones2016.listener.EventListener;
import com.tech.best.ringtones2016.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class ThePlayer {

	/**
	 * Number of counted plays after which doPlay shows an interstitial ad and restarts the count.
	 */
	private final int MAX_LISTEN = 5;
	/**
	 * Created on first getInstance call; every caller then shares this player, its views and its
	 * listeners.
	 */
	private static ThePlayer instance;
	private MediaPlayer mPlayer;
	private ImageView imgIconStatus;
	private UpdateTimeProgress updateTimeProgress = new UpdateTimeProgress();
	private ProgressBar progressBarTiming;
	/**
	 * Plays counted since the last ad: doPlay and pauseResume add one, pause takes one away.
	 */
	private int playCounter = 0;
	private String path;
	private Ringtone ringPlaying;
	private Context context;
	/**
	 * The most recent preparation task; beforePlay and the error listener cancel it.
	 */
	private AsyncTask<Void, Void, Void> task;

	public void setContext(Context context) {
		this.context = context;
	}

	public static ThePlayer getInstance() {
		if (null == instance) {
			instance = new ThePlayer();
		}
		return instance;
	}

	private ThePlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(playerDoneListener);
	}
	
	protected boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	/**
	 * updateTimeProgress.stop() reads progressBarTiming, imgIconStatus and ringPlaying to hide the
	 * bar and show the stop state, so it must run before those fields are set to null.
	 */
	public void reset() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayer.stop();
		}
		updateTimeProgress.stop();
		ringPlaying = null;
		progressBarTiming = null;
		imgIconStatus = null;
		indexLoading = -1;
		currentPos = -1;
	}

	@SuppressWarnings("deprecation")
	public void activePhoneStateListener(Context context) {
	}

	/**
	 * Registered once in the constructor, so each natural end of playback returns the player to
	 * its reset state.
	 */
	private MediaPlayer.OnCompletionListener playerDoneListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			reset();
		}
	};

	public int getPos() {
		return currentPos;
	}

	/**
	 * Row tied to playback, -1 when none; onPrepared starts the sound only while this is not -1,
	 * so a reset during preparation leaves the prepared sound silent.
	 */
	private int currentPos = -1;

	public void setCurrentPos(int rowID) {
		this.currentPos = rowID;
	}

	public int getRowID() {
		return getPos();
	}

	public Integer getIndexLoading() {
		return indexLoading;
	}

	public void setIndexLoading(Integer indexLoading) {
		this.indexLoading = indexLoading;
	}

	/**
	 * Row whose ringtone is being prepared, -1 when none; it is cleared after preparation, on
	 * every error path and in onPostExecute.
	 */
	private Integer indexLoading = -1;

	/**
	 * Acts only while sound is playing: it cancels the previous task, resets, and waits 100 ms.
	 * When the player is idle or paused, nothing is reset here, and mPlayer.reset() in
	 * doInBackground drops the old source instead.
	 */
	private void beforePlay(Ringtone ring) {
		if (mPlayer.isPlaying()) {
			if (task != null) {
				task.cancel(true);
			}
			reset();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-null view replaces the stored one, while a null argument keeps the view from an
	 * earlier play or setChangeView.
	 */
	public synchronized void play(final Ringtone ringtone, final Activity acti,
			final ProgressBar proBar, final ImageView imgIconStatus) {
		beforePlay(ringtone);
		if (null != proBar) {
			progressBarTiming = proBar;
		}
		if (null != imgIconStatus) {
			this.imgIconStatus = imgIconStatus;
		}
		this.ringPlaying = ringtone;
		this.path = ringtone.getPath();
		try {
			task = new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						// Read here, not from the field, which a later play may already have changed.
						String path = ringtone.getPath();
						mPlayer.reset();
						if (path.contains("file:///android_asset/")) {
							String p = path.replace("file:///android_asset/", "");
							AssetFileDescriptor afd = acti.getAssets().openFd(p);
							mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							afd.close();
						}
						// play file in storage
						else if (path.indexOf("cache:") == 0) {
							String p = path.replace("cache:", "");
							mPlayer.setDataSource(context, Uri.parse(KEY.fileMp3(context, p).getPath()));

						} else {
							// Any other path is turned into a download URL, which MediaPlayer
							// streams.
							KEY.LOG("Playing", RURL.getInstance().download().with(path).url());
							mPlayer.setDataSource(RURL.getInstance().download().with(path).url());
						}
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								if (getRowID() != -1) {
									mp.start();
									ringtone.setStatus("playing");
									doPlay(ringtone);
								}
								setIndexLoading(-1);
							}
						});
						// Returning true marks the error as handled, so the completion listener
						// and its reset do not run for it.
						mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								setIndexLoading(-1);
								if (null != task) {
									task.cancel(true);
								}

								return true;
							}
						});
						mPlayer.prepare();
						// Posts the first tick only when a progress bar is stored.
						updateTimeProgress.start();
					} catch (Exception ex) {
						setIndexLoading(-1);
						KEY.LOG(ex, "media play error");
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					setIndexLoading(-1);
				}
			}.execute();
		} catch (Exception e) {
			setIndexLoading(-1);
			KEY.LOG(e, "Media play error", e.getMessage());
		}
	}

	/**
	 * Runs on each successful start. With MAX_LISTEN 5, the counter goes 0, 1 … 5 over five starts
	 * and the sixth shows the ad and sets it back to 0. An ad failure is logged and does not
	 * affect playback.
	 */
	private void doPlay(Ringtone ringtone) {
		for (EventListener<Ringtone> eventListener : playEventListeners) {
			eventListener.onEvent(new Event<Ringtone>("Ringtone", ringtone));
		}

		if (playCounter >= MAX_LISTEN) {
			playCounter = 0;

			try {
				MainApplication.get().showInterstitialAd();
			} catch (Exception e) {
				KEY.LOG(getClass().getName(), "Failed to show interstitialAd: ", e);
			}

		} else {
			playCounter++;
		}

	}

	/**
	 * A pause followed by a resume through pauseResume leaves playCounter unchanged.
	 */
	public void pause() {
		playCounter--;

		if (ringPlaying != null) {
			ringPlaying.setStatus("pause");
		}
		mPlayer.pause();
		updateTimeProgress.pause();
	}

	/**
	 * Chooses between pausing and resuming from the player's own state; resuming restarts the
	 * updater, whose next tick redraws the playing icon.
	 */
	public void pauseResume() {
		if (mPlayer.isPlaying()) {
			pause();
		} else {
			playCounter++;

			if (ringPlaying != null) {
				ringPlaying.setStatus("playing");
			}
			mPlayer.start();
			updateTimeProgress.start();
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the player. runMain reposts
	 * itself every 500 ms until pause or stop removes it, and changes the views only while sound
	 * plays.
	 */
	private class UpdateTimeProgress {
		private Handler hand = new Handler();
		private Runnable runMain = new Runnable() {
			@Override
			public void run() {
				if (mPlayer.isPlaying()) {
					setImageBackground("playing");
					progressBarTiming.setVisibility(View.VISIBLE);
					progressBarTiming.setIndeterminate(false);
					// Both values are whole seconds: a 30500 ms ringtone at 12300 ms gives max 30
					// and progress 12.
					progressBarTiming.setMax(getDuration());
					progressBarTiming.setProgress(getCurrentTime());
				}
				hand.postDelayed(runMain, 500);
			}
		};

		public void pause() {
			setImageBackground("pause");
			hand.removeCallbacks(runMain);
		}

		public void start() {
			if (null != progressBarTiming) {
				hand.postDelayed(runMain, 500);
			}
		}

		/**
		 * The tag bigIcon selects the large drawables; any status other than pause or playing,
		 * such as stop, shows the idle icon.
		 */
		public void setImageBackground(String status) {
			if (imgIconStatus != null) {
				int imgInt;
				boolean isBig = false;

				if (null != imgIconStatus.getTag() && "bigIcon".equals(imgIconStatus.getTag())) {
					isBig = true;
				}

				if (isBig) {
					if ("pause".equals(status)) {
						imgInt = R.drawable.icon_pause_big;
					} else {
						if ("playing".equals(status)) {
							imgInt = R.drawable.icon_playing_big;

						} else {
							imgInt = R.drawable.icon_ringtone;
						}
					}
				} else {
					if ("pause".equals(status)) {
						imgInt = R.drawable.icon_pause;
					} else {
						if ("playing".equals(status)) {
							imgInt = R.drawable.icon_playing;
						} else {
							imgInt = R.drawable.icon_normal;
						}
					}
				}

				imgIconStatus.setImageResource(imgInt);
			}
		}

		public void stop() {
			if (null != progressBarTiming) {
				progressBarTiming.setVisibility(View.INVISIBLE);
			}
			setImageBackground("stop");
			if (null != ringPlaying) {
				ringPlaying.setStatus("stop");
			}
			hand.removeCallbacks(runMain);
		}
	}

	/**
	 * Whole seconds, truncated by integer division.
	 */
	public int getDuration() {
		return mPlayer.getDuration() / 1000;
	}

	public int getCurrentTime() {
		indexLoading = mPlayer.getCurrentPosition() / 1000;
		return indexLoading;
	}

	/**
	 * Replaces both views even with null, unlike play, which keeps the stored views when given
	 * null.
	 */
	public void setChangeView(ProgressBar barTiming, ImageView imgIcon) {
		imgIconStatus = imgIcon;
		progressBarTiming = barTiming;
	}

	/**
	 * doPlay calls listeners in the order they were added; a listener added twice is called twice.
	 */
	private List<EventListener<Ringtone>> playEventListeners = new ArrayList<EventListener<Ringtone>>();

	public void addPlayEventListener(EventListener<Ringtone> playRingtone) {
		playEventListeners.add(playRingtone);
	}

	public void removePlayEventListener(EventListener<Ringtone> playRingtone) {
		playEventListeners.remove(playRingtone);
	}

}
