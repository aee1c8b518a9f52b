package com.tech.best.ringtones2016;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.best.request.DownService;
import com.tech.best.request.HttpRequest;
import com.tech.best.request.RURL;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app as its host would, and gives what a device gives: a media decoder that knows
 * every file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() throws Exception {
        // The app keeps these in statics; a new device starts without them, and no test reaches
        // a server that is not on this machine.
        setStatic(ThePlayer.class, "instance", null);
        RURL.newInstance("http://localhost:1/api/", "http://localhost:1/storage/", "en_US", "test-device");
        ((java.util.List<?>) getStatic(DownService.class, "keywords")).clear();
        HttpRequest.cleanCache();
        DownService.urlServerInfo = "";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    protected MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** The row view of a list, built by its adapter as the list does. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The titles that a list shows, row by row. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.ringtone_list_name)).getText().toString());
        }
        return titles;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }

    protected static Object getField(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }
}
