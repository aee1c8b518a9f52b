/*
 * Checks the List page at start: three pages with the list on page 0, the bundled ringtones, a tap
 * that plays and a second that pauses, an interstitial on the sixth play, the banner hidden
 * offline, and redraws on the UpdateListView broadcast.
 */
package com.tech.best.ringtones2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.best.ringtones2016.model.Ringtone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

public class ListPageTest extends AppTestBase {

    @Test
    public void startsOnTheListPageWithTheBundledRingtones() {
        MainActivity activity = start();
        assertEquals(3, activity.getViewPagerMain().getAdapter().getCount());
        assertEquals(0, activity.getViewPagerMain().getCurrentItem());
        TextView title = (TextView) activity.findViewById(R.id.text_title_top_bar);
        assertEquals("Ringtone", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Classic Bell", ((TextView) row(list, 0).findViewById(R.id.ringtone_list_name)).getText().toString());
    }

    @Test
    public void aTapPlaysARowAndASecondTapPausesIt() throws Exception {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);
        View row = row(list, 1);
        // Each row's layout carries its Ringtone as tag, whose status the test polls.
        final Ringtone ringtone = (Ringtone) row.findViewById(R.id.list_ringtone_layout).getTag();
        list.performItemClick(row, 1, 0);
        waitFor(() -> "playing".equals(ringtone.getStatus()));
        assertEquals(true, ThePlayer.getInstance().isPlaying());
        // Positions count from 1, so row 1 plays as 2.
        assertEquals(2, ThePlayer.getInstance().getPos());

        // The same row tapped while playing pauses rather than restarts.
        list.performItemClick(row, 1, 0);
        assertEquals(false, ThePlayer.getInstance().isPlaying());
        assertEquals("pause", ringtone.getStatus());
    }

    @Test
    public void everySixthPlayAsksForAnInterstitial() throws Exception {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);
        for (int play = 1; play <= 6; play++) {
            // play % 2 alternates rows 1, 0, 1, 0, 1, 0, so every tap starts a different ringtone
            // from the one playing.
            final int position = play % 2;
            // Checked before each tap: five plays leave no ad request.
            assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
            list.performItemClick(row(list, position), position, 0);
            waitFor(() -> ThePlayer.getInstance().isPlaying() && ThePlayer.getInstance().getPos() == position + 1);
        }
        waitFor(() -> ShadowLog.getLogsForTag("InterstitialAd").size() > 0);
        // The sixth play asks exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void theBannerIsHiddenWhileOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the ads layout starts gone.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
    }

    @Test
    public void updateListViewRedrawsTheListUnlessItIsLeftOut() {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);
        final int[] redraws = {0};
        // Counts each notifyDataSetChanged on the list's adapter.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Without a keyNotGetBroadCast list the list is not redrawn.
        activity.sendBroadcast(new Intent("UpdateListView"));
        idle();
        assertEquals(0, redraws[0]);
        // With a list naming only SearchFragment's class, the List page redraws once.
        activity.sendBroadcast(new Intent("UpdateListView").putStringArrayListExtra("keyNotGetBroadCast",
                new ArrayList<>(Arrays.asList("class com.tech.best.ringtones2016.fragment.SearchFragment"))));
        idle();
        assertEquals(1, redraws[0]);
    }
}
