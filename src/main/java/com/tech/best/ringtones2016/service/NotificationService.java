/*
 * Runs an hourly background loop that, while the device is online and during daytime hours,
 * fetches today's notices through DownService and posts the first one as a system notification.
 * The no-argument constructor loads the ids already shown from MyPreferences. createNotification
 * appends each posted id and writes the comma-joined list back, and late at night it clears the
 * list once the list holds more than 50 ids. onStartCommand hands the intent to IntentService's
 * worker thread, which runs onHandleIntent.
 */
package com.tech.best.ringtones2016.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tech.best.request.DownService;
import com.tech.best.ringtones2016.KEY;
import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.MyPreferences;
import com.tech.best.ringtones2016.Net;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.model.Notify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationService extends IntentService {
	private MyPreferences preferences;
	/**
	 * Ids of notices already posted, loaded from the "idSentList" preference as a comma-separated
	 * string and written back in the same form.
	 */
	private List<String> idSentList;
	
	public NotificationService(String name) {
		super(name);
	}

	public NotificationService() {
		super(NotificationService.class.getName());
		idSentList = new ArrayList<>();
		preferences = MyPreferences.getSharedPreferences(this);
		
		String olds = preferences.getString("idSentList", "");
		idSentList.addAll(Arrays.asList(olds.split(",")));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		KEY.LOG(getClass().getSimpleName(), "service onHandleIntent");
		
		// The first check runs an hour after start, then hourly. The loop ends only when the
		// thread is interrupted; a check that fails is logged and the next runs an hour later.
		long endTime = System.currentTimeMillis() + 3600 * 1000;

		while (true) {
			synchronized (this) {
				try {
					// Waits on this object's monitor, which the synchronized block holds, for the
					// time left until endTime; a notify on this object would wake it early.
					this.wait(endTime - System.currentTimeMillis());
					
					if(Net.isOnline(getApplicationContext())) {
						createNotification();
					}
				} catch (InterruptedException e) {
					KEY.LOG(e, getClass().getSimpleName(), "Error");
					return;
				} catch (Exception e) {
					KEY.LOG(e, getClass().getSimpleName(), "Error");
				}
				// time calculator
				endTime = System.currentTimeMillis() + 3600 * 1000;
			}
		}
	}

	public void createNotification() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		String date = KEY.inputFormatDate.format(calendar.getTime());
		
		// Posts only from hour 7 through 22: at 22:40 HOUR_OF_DAY is 22 and a fetch runs, 23:05
		// takes the cleanup branch, and hours 0 to 6 do nothing.
		if(calendar.get(Calendar.HOUR_OF_DAY) > 6 && calendar.get(Calendar.HOUR_OF_DAY) <= 22) {
			List<Notify> notifies = DownService.getNotifies(date, date, idSentList);
			
			if (notifies.size() > 0) {
				String title  = getResources().getString(R.string.app_name);
				StringBuilder builder = new StringBuilder();
				String newApp = "";

				// Only the first returned notice is shown per hourly check.
				Notify notify = notifies.get(0);
				String notiName = notify.getName();
				
				if (notiName != null && notiName.length() > 0) {
					// Substitutes the app name for the APP_NAME placeholder in the notice name.
					title = notiName.replace("APP_NAME", title);
				}
				builder.append(notify.getDescription());
				
				idSentList.add(notify.getId());
				
				if(notify.getObjectId() != null && notify.getObjectId().toLowerCase().contains("moreapp")) {
					// For example "MoreApp:abc" becomes "abc", which is sent to MainActivity as
					// the openApp extra; otherwise the extra is empty.
					newApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
				}
				
				Intent dayIntent = new Intent(this, MainActivity.class);
				dayIntent.putExtra("openApp", newApp);
				
				// The request code, and later the notification id, come from the hash of the
				// current time's string, so successive notices usually get distinct ids and do not
				// replace each other.
				PendingIntent pIntent =
						PendingIntent.getActivity(this, String.valueOf(System.currentTimeMillis()).hashCode(), dayIntent, 0);
				
				Notification noti = new Notification.Builder(this)
						.setContentTitle(title)
						.setStyle(new Notification.BigTextStyle().bigText(builder.toString()))
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pIntent).build();
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), noti);

				preferences.putValue("idSentList", TextUtils.join(",", idSentList));
			}
		} else if(calendar.get(Calendar.HOUR_OF_DAY) > 22) {
			// At 50 or fewer ids nothing is cleared.
			if (idSentList.size() > 50) {
				idSentList.clear();
				preferences.putValue("idSentList", "");
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KEY.LOG(getClass().getSimpleName(), "service createNotification");
		// onStart queues the intent for IntentService's worker thread; START_STICKY asks the
		// system to restart the service if it is killed.
		onStart(intent, startId);
		return START_STICKY;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		KEY.LOG(getClass().getSimpleName(), "service onCreate");
	}
	@Override
	public void onDestroy() {
		KEY.LOG(getClass().getSimpleName(), "service onDestroy");
		super.onDestroy();
	}
}
