package com.tech.best.ringtones2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchPageTest extends ServerTestBase {
    private MainActivity activity;
    private ListView list;
    private AutoCompleteTextView box;

    @Before
    public void openSearch() throws Exception {
        activity = start();
        activity.getViewPagerMain().setCurrentItem(1);
        idle();
        list = (ListView) activity.findViewById(R.id.listsearch_ringtone);
        box = (AutoCompleteTextView) activity.findViewById(R.id.edit_search);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private List<String> titles() {
        return titles(list);
    }

    private void search(String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void waitForTitles(String... expected) throws Exception {
        waitFor(() -> titles().equals(Arrays.asList(expected)));
    }

    private View rowNamed(String title) {
        return row(list, titles().indexOf(title));
    }

    @Test
    public void opensOnTrendingKeywordsAndATapSearchesOne() throws Exception {
        assertTrue(box.isShown());
        assertEquals(Arrays.asList("Search trends", "love", "happy birthday", "bell", "alarm", "rain"), titles());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_click).getVisibility());
        activity.sendBroadcast(new Intent("UpdateListView").putStringArrayListExtra("keyNotGetBroadCast",
                new ArrayList<>(Arrays.asList("class com.tech.best.ringtones2016.fragment.ListFragment"))));
        idle();
        assertEquals(Arrays.asList("Search trends", "love", "happy birthday", "bell", "alarm", "rain"), titles());

        rowNamed("bell").findViewById(R.id.ringtone_list_name).performClick();
        waitForTitles("Classic Bell", "Bell Tower", "Soft Bell Notification");
        assertEquals("bell", box.getText().toString());
    }

    @Test
    public void typingOffersSuggestionsWithoutDuplicatesAndChoosingOneSearches() throws Exception {
        box.setText("happy");
        ListAdapter suggestions = box.getAdapter();
        waitFor(() -> suggestions.getCount() == 2);
        assertEquals("Happy Birthday", ((com.tech.best.ringtones2016.model.Ringtone) suggestions.getItem(0)).getTitle());
        assertEquals("Happy Morning", ((com.tech.best.ringtones2016.model.Ringtone) suggestions.getItem(1)).getTitle());

        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitForTitles("Happy Morning");
        assertEquals("Happy Morning", box.getText().toString());
    }

    @Test
    public void aBlankSearchShowsTheKeywordsAndOfflineSearchSaysSo() throws Exception {
        search("bell");
        waitForTitles("Classic Bell", "Bell Tower", "Soft Bell Notification");
        search("  ");
        waitFor(() -> titles().indexOf("Search trends") == 0);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        search("rain");
        idle();
        assertEquals("Internet disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResultPlaysFromStorageAndTheSpinnerHides() throws Exception {
        search("rain");
        waitForTitles("Rain Drops");
        View spinner = activity.findViewById(R.id.progress_bar_loading);
        list.performItemClick(rowNamed("Rain Drops"), 0, 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> ThePlayer.getInstance().isPlaying() && spinner.getVisibility() == View.GONE);
        ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) getField(ThePlayer.getInstance(), "mPlayer"));
        assertEquals(DataSource.toDataSource(url("storage/rain_drops.mp3")), player.getDataSource());
    }

    @Test
    public void aResultOpenedInDetailIsDownloadedAndSetAsAlarm() throws Exception {
        RecordingProvider media = Robolectric.setupContentProvider(RecordingProvider.class, "media");
        search("ocean");
        waitForTitles("Ocean Waves");
        rowNamed("Ocean Waves").findViewById(R.id.btn_click).performClick();
        idle();
        assertEquals("Ocean Waves", ((TextView) activity.findViewById(R.id.text_title_top_bar)).getText().toString());

        activity.findViewById(R.id.icon_set_alarm).performClick();
        assertEquals("Downloading to set as alarm…", ((TextView) activity.findViewById(R.id.text_set_online)).getText().toString());
        waitFor(() -> "Set as your alarm".equals(ShadowToast.getTextOfLatestToast()));
        File copy = new File(media.inserted.get(0).getAsString("_data"));
        assertArrayEquals(Files.readAllBytes(new File(data(), "files/ocean_waves.mp3").toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT).endsWith("/audio/media/1"));
    }
}
