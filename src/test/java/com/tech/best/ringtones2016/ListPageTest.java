package com.tech.best.ringtones2016;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.best.ringtones2016.model.Ringtone;

import org.junit.Test;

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
        final Ringtone ringtone = (Ringtone) row.findViewById(R.id.list_ringtone_layout).getTag();
        list.performItemClick(row, 1, 0);
        waitFor(() -> ThePlayer.getInstances().isPlaying());
        assertEquals("playing", ringtone.getStatus());
        assertEquals(2, ThePlayer.getInstances().getPos());

        list.performItemClick(row, 1, 0);
        assertEquals(false, ThePlayer.getInstances().isPlaying());
        assertEquals("pause", ringtone.getStatus());
    }
}
