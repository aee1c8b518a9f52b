/*
 * Drives the detail page as a user does: before each test a RecordingProvider is registered for
 * the media authority, the app starts, and the button on row 2 of the List page opens that row's
 * detail. The tests then check playback and back navigation, the swipe that returns to the origin
 * page, the three default-sound buttons and the per-contact flow through ChooseContactActivity.
 */
package com.tech.best.ringtones2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.best.ringtones2016.contact.ChooseContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class DetailPageTest extends AppTestBase {
    private RecordingProvider media;
    private MainActivity activity;

    @Before
    public void openDetail() {
        // Registered before start so any media insert the detail page makes lands in it.
        media = Robolectric.setupContentProvider(RecordingProvider.class, "media");
        activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview_ringtone);
        row(list, 2).findViewById(R.id.btn_click).performClick();
        idle();
    }

    private TextView title() {
        return (TextView) activity.findViewById(R.id.text_title_top_bar);
    }

    @Test
    public void rowButtonOpensDetailWhoseIconPlaysAndBackReturns() throws Exception {
        // Page 2 is the detail; row 2 of the bundled list is Soft Piano.
        assertEquals(2, activity.getViewPagerMain().getCurrentItem());
        assertEquals("Soft Piano", title().getText().toString());
        assertTrue(title().isShown());

        activity.findViewById(R.id.icon_playing_status).performClick();
        waitFor(() -> ThePlayer.getInstance().isPlaying());
        // The player counts from 1: row 2 plays as position 3.
        assertEquals(3, ThePlayer.getInstance().getPos());
        activity.findViewById(R.id.icon_playing_status).performClick();
        assertEquals(false, ThePlayer.getInstance().isPlaying());

        activity.findViewById(R.id.icon_back_status).performClick();
        idle();
        // Back returns to page 0, where the detail was opened from, and restores the list title.
        assertEquals(0, activity.getViewPagerMain().getCurrentItem());
        assertEquals("Ringtone", title().getText().toString());
    }

    @Test
    public void swipingBackFromDetailLandsOnThePageItCameFrom() {
        // From a detail opened off the List page, moving to page 1 ends on page 0.
        activity.getViewPagerMain().setCurrentItem(1);
        idle();
        assertEquals(0, activity.getViewPagerMain().getCurrentItem());

        // Opened from the Search page, a swipe back stays there.
        activity.getViewPagerMain().setCurrentItem(1);
        // Reaching the detail from page 1 makes Search its origin, so the move back stays on 1.
        activity.getViewPagerMain().setCurrentItem(2);
        activity.getViewPagerMain().setCurrentItem(1);
        idle();
        assertEquals(1, activity.getViewPagerMain().getCurrentItem());
    }

    @Test
    public void setsTheRingtoneNotificationAndAlarmAsDefault() {
        // The three arrays line up by index: click i expects toast i, setting i and a true flag on
        // insert i.
        int[] actions = {R.id.icon_set_call, R.id.text_set_sms, R.id.icon_set_alarm};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] toasts = {"Set as your ringtone", "Set as your notification sound", "Set as your alarm"};
        for (int i = 0; i < actions.length; i++) {
            // Cleared each round so the ad check sees only this click's log.
            ShadowLog.clear();
            activity.findViewById(actions[i]).performClick();
            idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            String set = Settings.System.getString(activity.getContentResolver(), settings[i]);
            // Inserts get ids in order, so the third, the alarm, ends in /audio/media/3.
            assertTrue(set, set.endsWith("/audio/media/" + (i + 1)));
            assertEquals(Boolean.TRUE, media.inserted.get(i).getAsBoolean(new String[]{"is_ringtone", "is_notification", "is_alarm"}[i]));
            // Each setting also asks for an interstitial.
            assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() > 0);
        }
    }

    @Test
    public void setsTheRingtoneForAChosenContact() {
        // Registered so the contact update lands where the test can read it.
        RecordingProvider contacts = Robolectric.setupContentProvider(RecordingProvider.class, ContactsContract.AUTHORITY);
        activity.findViewById(R.id.icon_set_contact).performClick();
        // The detail starts ChooseContactActivity for a result, with the ringtone URI as data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseContactActivity.class.getName(), chooser.getComponent().getClassName());
        assertNotNull(chooser.getData());

        // Built with that intent, so getIntent().getData() inside it is the ringtone URI.
        ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, chooser).setup().get();
        Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Hands back contact 7 as if the user had picked it, which runs onActivityResult.
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        assertEquals(contact, contacts.updated.get(0));
        assertEquals(chooser.getData().toString(), contacts.updates.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Set as the contact's ringtone", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
    }
}
