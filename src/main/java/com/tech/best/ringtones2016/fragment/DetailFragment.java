/*
 * Shows one ringtone with a big play control and actions that make it the call ringtone,
 * notification sound, alarm sound or a contact's ringtone. Each action view carries a SET_TYPE
 * tag. A click copies the file through KEY.copyRing and registers it in MediaStore. It then either
 * makes the file the system default through RingtoneManager or opens the contact picker. Offline
 * ringtones are handled on the calling thread, while online ones are prepared by an AsyncTask as a
 * second thread polls the shared volatile ringUri and finishes the job; MainActivity picks the
 * ringtone shown through the listeners registered in onCreateView.
 */
package com.tech.best.ringtones2016.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tech.best.ringtones2016.FrgListener;
import com.tech.best.ringtones2016.KEY;
import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.MainApplication;
import com.tech.best.ringtones2016.Net;
import com.tech.best.ringtones2016.PutRingListener;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.ThePlayer;
import com.tech.best.ringtones2016.contact.ChooseContactActivity;
import com.tech.best.ringtones2016.model.Ringtone;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailFragment extends BaseFragment<MainActivity> {
    /**
     * Enum loại nhạc
     **/
    public static enum SET_TYPE {
        RINGTONE("is_ringtone", RingtoneManager.TYPE_RINGTONE, "Ringtones", TOAST_SMS.RINGTONE), //
        NOTIFICATION("is_notification", RingtoneManager.TYPE_NOTIFICATION, "notifications", TOAST_SMS.NOTIFICATION), //
        ALARM("is_alarm", RingtoneManager.TYPE_ALARM, "alarms", TOAST_SMS.ALARM), //
        /**
         * CONTACT reuses the ringtone column and folder. Its media type never reaches
         * RingtoneManager, because setRingtone sends CONTACT to the contact picker and not to
         * processSetRingtone.
         */
        CONTACT("is_ringtone", 10000, "Ringtones", TOAST_SMS.CONTACT);

        private String type;
        private int media_type = 0;
        private TOAST_SMS toast_sms;
        private String folder;

        SET_TYPE(String type, int media_type, String folder, TOAST_SMS toastSms) {
            this.type = type;
            this.media_type = media_type;
            this.toast_sms = toastSms;
            this.folder = folder;
        }

        public String getType() {
            return type;
        }

        public String getValueType() {
            // Strips the column prefix for display, e.g. "is_alarm" gives "alarm", which fills the
            // set_online wait text.
            return this.type.replace("is_", "");
        }

        public int getMediaType() {
            return media_type;
        }

        public int getNok() {
            return toast_sms.getNok();
        }

        public int getOk() {
            return toast_sms.getOk();
        }

        public String getFolder() {
            return folder;
        }

    }

    /**
     * Thông báo khi đặt nhạc xong
     **/
    private static enum TOAST_SMS {
        RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error), //
        NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error), //
        ALARM(R.string.default_alarm_success, R.string.default_alarm_error), //
        CONTACT(R.string.default_contact_success, R.string.default_contact_error); //

        private int ok;
        private int nok;

        TOAST_SMS(int ok, int nok) {
            this.ok = ok;
            this.nok = nok;
        }

        public int getNok() {
            return nok;
        }

        public int getOk() {
            return ok;
        }
    }

    // chọn loại tác vụ để mặc định 1 loại
    @SuppressLint("UseSparseArrays")
    static final Map<Integer, SET_TYPE> allAction = new HashMap<Integer, SET_TYPE>() {

        private static final long serialVersionUID = 1L;
        {
            put(R.id.icon_set_call, SET_TYPE.RINGTONE);
            put(R.id.text_set_call, SET_TYPE.RINGTONE);
            put(R.id.icon_set_sms, SET_TYPE.NOTIFICATION);
            put(R.id.text_set_sms, SET_TYPE.NOTIFICATION);
            put(R.id.icon_set_alarm, SET_TYPE.ALARM);
            put(R.id.text_set_alarm, SET_TYPE.ALARM);
            put(R.id.icon_set_contact, SET_TYPE.CONTACT);
            put(R.id.text_set_contact, SET_TYPE.CONTACT);
        }

        public SET_TYPE put(int key, SET_TYPE value) {
            return super.put(key, value);
        }
    };

    // class tạm để chứa thông tin đối tượng khi đặt nhạc online
    private class ObjectInput {
        public Ringtone ringtone;
        public SET_TYPE setType;

        public ObjectInput(Ringtone ringtone, SET_TYPE setType) {
            this.ringtone = ringtone;
            this.setType = setType;
        }
    }

    private View rootView;
    private AdView mAdView;
    private View mLayoutAd;
    private ProgressBar waitProgressBar;// cho chon nhac treo
    private TextView waitText;

    private ProgressBar proBarTime;// cho chon nhac
    private ImageView backAction;
    private ThePlayer mPlayer;
    private ImageView imgPlay;

    /**
     * Written by the background task and read by the polling thread, hence volatile. Null means
     * the MediaStore entry is not ready yet or could not be made.
     */
    private volatile Uri ringUri = null;

    /**
     * Ringtone currently shown. It stays null until MainActivity pushes one or initRingtone falls
     * back to the first offline ringtone.
     */
    private Ringtone ringtone;

    // chơi / tạm dừng nhạc
    private OnClickListener playRingtone = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ringtone != null) {
                int idRing = Integer.valueOf(ringtone.getId());
                try {
                    int mPos = mPlayer.getRowID();
                    // A different id from the player's current row starts fresh playback bound to
                    // this screen's progress bar and icon, and the same id toggles pause and
                    // resume.
                    if (mPos != idRing) {
                        mPlayer.setCurrentPos(idRing);
                        mPlayer.play(ringtone, getActivity(), proBarTime, imgPlay);
                    } else {
                        mPlayer.pauseResume();
                    }
                } catch (Exception e) {
                    KEY.LOG(e, "Ringtones", "error item click at ringtone:" + idRing);
                }
            }
        }
    };
    // quay lại danh sách
    private OnClickListener backActionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity mainActivity = getMainActivity();
            // Returns to the page MainActivity recorded as the last one, without animation.
            mainActivity.setCurrentItem(mainActivity.getLastItem(), false);
        }
    };

    // cập nhật dữ liệu trong fragment này
    private FrgListener updateListener = new FrgListener() {

        @Override
        public void onListener(Integer index) {
            // Only index 2 refreshes this screen; every other index is ignored.
            if (index == 2) {
                initRingtone();
            }
        }
    };

    private PutRingListener putRingtoneListener = new PutRingListener() {

        @Override
        public void onListener(Ringtone ringtone) {
            // A null ringtone keeps the current one, or the offline fallback, and just refreshes
            // the view.
            if (ringtone != null) {
                setRingtone(ringtone);
            } else {
                initRingtone();
            }
        }
    };

    // tác vụ set nhạc
    private OnClickListener setRingtone = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the SET_TYPE that registerActionView put on every action view.
            final SET_TYPE setType = (SET_TYPE) v.getTag();
            // Nothing to set while no ringtone is loaded, as with the play icon.
            if (ringtone == null) {
                return;
            }
            // RINGTONE(Call), NOTIFICATION(SMS), ALARM(Alarm)
            if (ringtone.isOnline()) {
                // Online ringtones must be fetched first, so the wait spinner and text are shown
                // here. The AsyncTask's onPostExecute hides them again.
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(getContext().getString(R.string.set_online, setType.getValueType()));
                waitText.setVisibility(View.VISIBLE);
            }
            setRingtone(ringtone, setType);
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once per fragment instance. Later calls reuse it, first
        // detaching it from its old parent because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detail_ringtone, null);
            mPlayer = ThePlayer.getInstance();
            try {
                // add admob ads
                mLayoutAd = rootView.findViewById(R.id.layout_detail_ads);
                mLayoutAd.setVisibility(View.VISIBLE);
                mAdView = (AdView) rootView.findViewById(R.id.ad_detail);
                AdRequest adRequest = MainApplication.buildAdRequest();
                mAdView.loadAd(adRequest);

                RelativeLayout detailLayout = (RelativeLayout) rootView.findViewById(R.id.layout_detail_ringtone);

                RelativeLayout playLayout = (RelativeLayout) detailLayout.findViewById(R.id.layout_big_icon);
                imgPlay = (ImageView) playLayout.findViewById(R.id.icon_playing_status);
                imgPlay.setOnClickListener(playRingtone);
                imgPlay.setTag("bigIcon");
                proBarTime = (ProgressBar) playLayout.findViewById(R.id.progressBarTimeRing);

                backAction = (ImageView) detailLayout.findViewById(R.id.icon_back_status);
                backAction.setOnClickListener(backActionListener);

                // Loading cho chọn nhạc chuông cho máy
                waitProgressBar = (ProgressBar) detailLayout.findViewById(R.id.progress_bar_waiting);
                waitProgressBar.setVisibility(View.GONE);
                waitText = (TextView) detailLayout.findViewById(R.id.text_set_online);
                waitText.setVisibility(View.GONE);

                RelativeLayout layoutActions = (RelativeLayout) detailLayout.findViewById(R.id.layout_detail_action);
                registerAction(layoutActions);
                // Registered under this class name so MainActivity can push a ringtone or a
                // refresh here later. Both listeners touch the views found above, so registration
                // comes after them.
                getMainActivity().setFragmentListener(getClass().getName(), updateListener);
                getMainActivity().setPutRingtoneListener(getClass().getName(), putRingtoneListener);
            } catch (Exception e) {
                // A missing view stops the rest of the setup, and the failure is only logged.
                KEY.LOG(e, "Error: ");
            }
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initRingtone() {
        // Falls back to the first offline ringtone when none was chosen. With an empty list,
        // ringtone stays null and only the player views are reset.
        if (ringtone == null) {
            List<Ringtone> list = KEY.dataOffline(getMainActivity());
            if (list.size() > 0) {
                ringtone = list.get(0);
            }
        }
        if (ringtone != null) {
            getMainActivity().setTextTitleTopBar(ringtone.getTitle());
        }
        // Resets the progress bar and play icon so a newly shown ringtone does not keep the
        // previous playback state.
        proBarTime.setProgress(0);
        imgPlay.setImageResource(R.drawable.icon_ringtone);
    }

    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
        initRingtone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad area is hidden whenever the device is offline and shown again on the next resume
        // with a connection.
        if (Net.isOnline(getContext())) {
            if (mLayoutAd != null) {
                mLayoutAd.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLayoutAd != null) {
                mLayoutAd.setVisibility(View.GONE);
            }
        }
    }

    private void registerAction(RelativeLayout layoutActions) {
        Typeface typeface = getMainActivity().getFontMuaThu();
        // HashMap order is arbitrary, which does no harm because each id is wired on its own.
        for (Integer id : allAction.keySet()) {
            registerActionView(layoutActions, id, allAction.get(id), typeface);
        }
    }

    private void registerActionView(RelativeLayout layoutActions, int id, SET_TYPE type, Typeface typeface) {
        View v = layoutActions.findViewById(id);
        // The setRingtone listener reads this tag back as the SET_TYPE to apply.
        v.setTag(type);
        v.setOnClickListener(setRingtone);
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }

    /**
     * Builds a MediaStore row for a copy of the ringtone and returns its content URI, or null when
     * the copy or the insert fails. It does file and database work, so online ringtones run it off
     * the UI thread.
     */
    private Uri getRingtoneUri(Ringtone ringtone, SET_TYPE setType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Sets each flag column to true only for the requested type, e.g. ALARM gives is_ringtone
        // false, is_notification false and is_alarm true. CONTACT has no column of its own and
        // shares "is_ringtone", so it marks the file as a ringtone.
        for (SET_TYPE type : SET_TYPE.values()) {
            if (type != SET_TYPE.CONTACT) {
                values.put(type.getType(), type.getType().equals(setType.getType()));
            }
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        File newFile = KEY.copyRing(getMainActivity(), ringtone, setType);
        Uri ringUri = null;
        if (newFile == null) {
            ringUri = null;
        } else {
            Uri uri = null;
            try {
                String author = "sampleartist";
                values.put(MediaStore.Audio.Media.ARTIST, author);
                values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, newFile.getName());
                values.put(MediaStore.MediaColumns.SIZE, newFile.length());
                uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
                // Any earlier row for the same file path is deleted before the insert, so repeated
                // sets do not pile up entries for one file.
                getMainActivity().getContentResolver().delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{newFile.getAbsolutePath()});
            } catch (Exception e) {
                KEY.LOG(e, TAG, "Exception");
            }
            // If getContentUriForPath failed, uri is null and nothing is inserted. A failure in
            // the delete alone still leaves uri set, so the insert is still attempted.
            ringUri = uri != null ? getMainActivity().getContentResolver().insert(uri, values) : null;
        }
        return ringUri;
    }

    private void processSetRingtone(Uri newUri, SET_TYPE setType) {
        // A null URI shows only that type's error toast. On success the default is set, the
        // success toast shows and an interstitial ad follows.
        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(getMainActivity(), setType.getMediaType(), newUri);
            showToast(setType.getOk());
            MainApplication.get().showInterstitialAd();
        } else {
            showToast(setType.getNok());
        }
    }

    /**
     * viết hàm set ringtone
     */
    private void setRingtone(final Ringtone ringtone, SET_TYPE setType) {
        // Offline ringtones are registered right away on the calling thread.
        if (!ringtone.isOnline()) {
            Uri newUri = getRingtoneUri(ringtone, setType);
            if (setType == SET_TYPE.CONTACT) {
                chooseContactForRingtone(newUri);
            } else {
                processSetRingtone(newUri, setType);
            }
        } else {
            // Cleared first so the poller below cannot act on a URI left over from an earlier set.
            ringUri = null;
            new AsyncTask<ObjectInput, Integer, Void>() {
                @Override
                protected Void doInBackground(ObjectInput... params) {
                    ObjectInput objectInput = params[0];
                    ringUri = getRingtoneUri(objectInput.ringtone, objectInput.setType);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    waitText.setVisibility(View.GONE);
                    waitProgressBar.setVisibility(View.GONE);
                }

                ;
            }.execute(new ObjectInput(ringtone, setType));
            // chờ tối đa khoảng 15 giây cho đến khi có uri rồi mới đặt nhạc
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // Checks every 300 ms, 51 times for i = 0..50, about 15.3 s in all. If no URI
                    // arrives in that time, nothing is set and the error toast is shown.
                    int i = 0;
                    while (i <= 50) {
                        try {
                            if (ringUri != null) {
                                if (setType == SET_TYPE.CONTACT) {
                                    chooseContactForRingtone(ringUri);
                                } else {
                                    processSetRingtone(ringUri, setType);
                                }
                                // Leaving through break keeps i at 50 or less, so the timeout
                                // toast below is skipped.
                                break;
                            } else {
                                try {
                                    sleep(300);
                                } catch (Exception e) {
                                    KEY.LOG(e, TAG, "Thread waiting error: ");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            KEY.LOG(e, TAG, "InterruptedException error: ");
                            break;
                        }
                        i++;
                    }
                    // i only passes 50 when every check found no URI. An interrupted sleep breaks
                    // out early and shows no toast.
                    if (i > 50) {
                        showToast(setType.getNok());
                    }
                }
            };
            try {
                thread.start();
            } catch (Exception e) {
                KEY.LOG(e, TAG, "InterruptedException error: ");
            }
        }
    }

    /**
     * viết hàm set ringtone cho contact
     */
    private boolean chooseContactForRingtone(Uri newUri) {
        // Opens ChooseContactActivity by this app's package with the ringtone URI as data, and the
        // result returns under KEY.REQUEST_CODE_CHOOSE_CONTACT. A null URI is passed on as is. The
        // method returns true even when the start fails.
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
            intent.setClassName(R.class.getPackage().getName(), ChooseContactActivity.class.getName());
            startActivityForResult(intent, KEY.REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            KEY.LOG(e, "Couldn't open Choose Contact window");
        }
        return true;
    }

    public void showToast(final int toast) {
        // Posts to the UI thread because the polling thread calls this too.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
