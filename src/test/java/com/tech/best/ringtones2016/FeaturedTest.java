/*
 * Checks LoadServerInfo's featured ringtones: read from a server info at url("info"), cached as
 * mp3 files, listed before the bundled ones, usable as a ringtone, and not fetched again once
 * lastUpdate matches. A second test calls the List page's reload listener by hand to show the list
 * growing as files arrive.
 */
package com.tech.best.ringtones2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.ListView;

import com.tech.best.request.DownService;
import com.tech.best.request.RURL;
import com.tech.best.ringtones2016.listener.Event;
import com.tech.best.ringtones2016.listener.EventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class FeaturedTest extends ServerTestBase {
    /**
     * Three featured ringtones first, then the three bundled ones.
     */
    private static final List<String> FEATURED_THEN_BUNDLED = Arrays.asList("Love Story Piano", "Happy Birthday", "Morning Alarm",
            "Classic Bell", "Morning Birds", "Soft Piano");

    private static void waitForBackgroundWork() throws Exception {
        // Waits until the AsyncTask pool has finished every task it was given, which covers
        // LoadServerInfo's downloads.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
    }

    @Test
    public void featuredRingtonesAreCachedAndListedFirstOnce() throws Exception {
        // An unreachable domain first, so the later check shows the server info replaced it.
        RURL.newInstance("http://localhost:1/api/", "http://localhost:1/storage/", "en_US", "test-device");
        // AppTestBase leaves this empty; here it points at the test server.
        DownService.urlServerInfo = url("info");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);
        waitFor(() -> titles(list).equals(FEATURED_THEN_BUNDLED));
        waitForBackgroundWork();
        assertEquals(url("api/"), RURL.getInstance().getDomain());
        File cached = KEY.fileMp3(activity, "love_story_piano.mp3");
        assertTrue(cached.length() > 0);

        list.performItemClick(row(list, 0), 0, 0);
        waitFor(() -> ThePlayer.getInstance().isPlaying());
        RecordingProvider media = org.robolectric.Robolectric.setupContentProvider(RecordingProvider.class, "media");
        row(list, 0).findViewById(R.id.btn_click).performClick();
        activity.findViewById(R.id.icon_set_call).performClick();
        idle();
        assertEquals("Set as your ringtone", ShadowToast.getTextOfLatestToast());
        // The file handed to the media store has the cached copy's length, so the ringtone is set
        // from the cache.
        assertEquals(cached.length(), new File(media.inserted.get(0).getAsString("_data")).length());

        assertTrue(cached.delete());
        // The stored lastUpdate now equals the server's, so this start stops before downloading
        // and the deleted file stays gone, while the list still comes from the cached list file.
        MainActivity again = start();
        waitForBackgroundWork();
        assertFalse(cached.exists());
        assertEquals(FEATURED_THEN_BUNDLED, titles((ListView) again.findViewById(R.id.listview_ringtone)));

        // A download that fails leaves no file that a later update would take as done.
        KEY.writeMp3ToCache(again, "not_in_storage.mp3", "not_in_storage.mp3");
        assertFalse(KEY.fileMp3(again, "not_in_storage.mp3").exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void whileLoadingTheListShowsOnlyTheRingtonesThatArrived() throws Exception {
        MainActivity activity = start();
        // Two featured entries in the list file and the download marked as loading, as partway
        // through an update.
        KEY.writeFileCache(activity, KEY.CACHE_FILE, "[{\"id\":\"101\",\"title\":\"Love Story Piano\",\"path\":\"cache:a.mp3\"},"
                + "{\"id\":\"103\",\"title\":\"Happy Birthday\",\"path\":\"cache:b.mp3\"}]");
        MyPreferences.getSharedPreferences(activity).putValue("setting_mp3s", "loading");
        // The listener the List page registered through setDoReloadRingListener, read from the
        // private field.
        EventListener<Integer> reload = (EventListener<Integer>) getField(activity, "doReloadRingListener");
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);

        // Progress 1: only the first featured ringtone has arrived, so only it joins the bundled
        // ones; 0 then shows both.
        reload.onEvent(new Event<>("reload", 1));
        assertEquals(Arrays.asList("Love Story Piano", "Classic Bell", "Morning Birds", "Soft Piano"), titles(list));
        reload.onEvent(new Event<>("reload", 0));
        assertEquals(Arrays.asList("Love Story Piano", "Happy Birthday", "Classic Bell", "Morning Birds", "Soft Piano"), titles(list));
    }
}
