/*
 * Builds the camera settings screen from one of two preference XML files. It fills list summaries
 * from stored values and keeps them current through change listeners, which also log analytics
 * events. Picture-resolution lists are built per camera: the camera is opened once, its supported
 * sizes are cached in static fields, and getCandidateSizes, getPreferredSize and related helpers
 * narrow them, so later fragment instances reuse the cache. Video-size lists depend on capability
 * flags and total memory. Rate, share, feedback and privacy clicks share one 500 ms guard held in
 * lastClickTime.
 */
package com.prinono.studio.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.TextureUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created with an arguments bundle, because onCreate reads isCollageMode from
 * getArguments() without a null check.
 */
public class MyPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle without the key means collage mode is off. Collage mode later disables both
        // picture-resolution lists and replaces their summaries with a fixed message.
        collageMode = getArguments().getBoolean("isCollageMode", false);
        // On API 21 and up, screens whose size bits are LARGE or bigger also get the 4_x file;
        // below API 21 it is always used. Both XML files must declare every key looked up below,
        // because each findPreference result is dereferenced without a null check.
        if (Build.VERSION.SDK_INT >= 21) {
            // Large screens use the 4.x layout as well
            if (isLargeScreen(getActivity())) {
                addPreferencesFromResource(R.xml.preferences_4_x);
            } else {
                addPreferencesFromResource(R.xml.preferences);
            }
        } else {
            addPreferencesFromResource(R.xml.preferences_4_x);
        }
        ListPreference longpress = (ListPreference) findPreference("preference_long_press");
        // sb is the default shared preferences store, the same one the ListPreferences persist to,
        // so the value read here is the one the list will show as checked.
        SharedPreferences sb = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        String longpressValue = sb.getString("preference_long_press", null);
        // With no stored value, or one that matches no branch, the summary from the XML stays in
        // place.
        if (longpressValue != null) {
            if (longpressValue.equals("long_press_record_video")) {
                longpress.setSummary(getResources().getString(R.string.preference_long_press_record_video));
            } else if (longpressValue.equals("long_press_take_pictures")) {
                longpress.setSummary(getResources().getString(R.string.preference_long_press_take_pictures));
            }
        }
        // Returning true lets the framework save newValue. The summary and the event are updated
        // first. A value matching no branch is still saved but leaves the summary unchanged.
        longpress
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String ztm = newValue.toString();
                        if (ztm != null) {
                            if (ztm.equals("long_press_record_video")) {
                                preference.setSummary(getResources().getString(
                                        R.string.preference_long_press_record_video));
                                MobClickUtil.onEvent(getActivity(), "set_click_long_press", "Record video");
                            } else if (ztm.equals("long_press_take_pictures")) {
                                preference.setSummary(getResources().getString(
                                        R.string.preference_long_press_take_pictures));
                                MobClickUtil.onEvent(getActivity(), "set_click_long_press", "Take pictures");
                            }
                        }
                        return true;
                    }
                });

        // Same pattern as the long-press list, with two known values mapped to localized
        // summaries.
        ListPreference defaultCamera = (ListPreference) findPreference("preference_default_camera");
        String defaultCameraValue = sb.getString("preference_default_camera", null);
        if (defaultCameraValue != null) {
            if (defaultCameraValue.equals("default_rear_camera")) {
                defaultCamera.setSummary(getResources().getString(R.string.preference_rear_camera));
            } else if (defaultCameraValue.equals("default_front_camera")) {
                defaultCamera.setSummary(getResources().getString(R.string.preference_front_camera));
            }
        }

        defaultCamera.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String ztm = newValue.toString();
                if (ztm != null) {
                    if (ztm.equals("default_rear_camera")) {
                        preference.setSummary(getResources().getString(R.string.preference_rear_camera));
                        MobClickUtil.onEvent(getActivity(), "set_click_defaultcam_para", "Rear camera");
                    } else if (ztm.equals("default_front_camera")) {
                        preference.setSummary(getResources().getString(
                                R.string.preference_front_camera));
                        MobClickUtil.onEvent(getActivity(), "set_click_defaultcam_para", "Front camera");
                    }
                }
                return true;
            }
        });
        // The click listeners on these lists only log that the list was opened. Returning true
        // marks the click as handled by the listener.
        defaultCamera.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_defaultcam");
                return true;
            }
        });

        // The three fixed patterns show their pattern text as the summary, while default and none
        // use localized strings. The event labels use the same texts.
        ListPreference stampDateFormat = (ListPreference) findPreference("preference_stamp_dateformat");
        String stampDateFormatValue = sb.getString("preference_stamp_dateformat", null);
        if (stampDateFormatValue != null) {
            if (stampDateFormatValue.equals("preference_stamp_dateformat_default")) {
                stampDateFormat.setSummary(getResources().getString(R.string.preference_default));
            } else if (stampDateFormatValue.equals("preference_stamp_dateformat_yyyymmdd")) {
                stampDateFormat.setSummary("yyyy/mm/dd");
            } else if (stampDateFormatValue.equals("preference_stamp_dateformat_ddmmyyyy")) {
                stampDateFormat.setSummary("dd/mm/yyyy");
            } else if (stampDateFormatValue.equals("preference_stamp_dateformat_mmddyyyy")) {
                stampDateFormat.setSummary("mm/dd/yyyy");
            } else if (stampDateFormatValue.equals("preference_stamp_dateformat_none")) {
                stampDateFormat.setSummary(getResources().getString(R.string.preference_none));
            }
        }
        stampDateFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stampDataFormatTmp = newValue.toString();
                if (stampDataFormatTmp != null) {
                    if (stampDataFormatTmp.equals("preference_stamp_dateformat_default")) {
                        preference.setSummary(getResources().getString(R.string.preference_default));
                        MobClickUtil.onEvent(getActivity(), "set_click_datestamp_para", "Default");
                    } else if (stampDataFormatTmp
                            .equals("preference_stamp_dateformat_yyyymmdd")) {
                        preference.setSummary("yyyy/mm/dd");
                        MobClickUtil.onEvent(getActivity(), "set_click_datestamp_para", "yyyy/mm/dd");
                    } else if (stampDataFormatTmp
                            .equals("preference_stamp_dateformat_ddmmyyyy")) {
                        preference.setSummary("dd/mm/yyyy");
                        MobClickUtil.onEvent(getActivity(), "set_click_datestamp_para", "dd/mm/yyyy");
                    } else if (stampDataFormatTmp
                            .equals("preference_stamp_dateformat_mmddyyyy")) {
                        preference.setSummary("mm/dd/yyyy");
                        MobClickUtil.onEvent(getActivity(), "set_click_datestamp_para", "mm/dd/yyyy");
                    } else if (stampDataFormatTmp.equals("preference_stamp_dateformat_none")) {
                        preference.setSummary(getResources().getString(R.string.preference_none));
                        MobClickUtil.onEvent(getActivity(), "set_click_datestamp_para", "None");
                    }
                }
                return true;
            }
        });
        stampDateFormat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_datestamp");
                return true;
            }
        });

        // Four known values: default, 12 hour, 24 hour and none, each shown through a localized
        // string.
        ListPreference stampTimeFormat = (ListPreference) findPreference("preference_stamp_timeformat");
        String stampTimeFormatvalue = sb.getString("preference_stamp_timeformat", null);
        if (stampTimeFormatvalue != null) {
            if (stampTimeFormatvalue.equals("preference_stamp_timeformat_default")) {
                stampTimeFormat.setSummary(getResources().getString(R.string.preference_default));
            } else if (stampTimeFormatvalue.equals("preference_stamp_timeformat_12hour")) {
                stampTimeFormat.setSummary(getResources().getString(R.string.preference_12_hour));
            } else if (stampTimeFormatvalue.equals("preference_stamp_timeformat_24hour")) {
                stampTimeFormat.setSummary(getResources().getString(R.string.preference_24_hour));
            } else if (stampTimeFormatvalue.equals("preference_stamp_timeformat_none")) {
                stampTimeFormat.setSummary(getResources().getString(R.string.preference_none));
            }
        }
        stampTimeFormat
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String timeformat = newValue.toString();
                        if (timeformat != null) {
                            if (timeformat
                                    .equals("preference_stamp_timeformat_default")) {
                                preference.setSummary(getResources().getString(
                                        R.string.preference_default));
                                MobClickUtil.onEvent(getActivity(), "set_click_timestamp_para", "Default");
                            } else if (timeformat
                                    .equals("preference_stamp_timeformat_12hour")) {
                                preference.setSummary(getResources().getString(
                                        R.string.preference_12_hour));
                                MobClickUtil.onEvent(getActivity(), "set_click_timestamp_para", "12 hour");
                            } else if (timeformat
                                    .equals("preference_stamp_timeformat_24hour")) {
                                preference.setSummary(getResources().getString(
                                        R.string.preference_24_hour));
                                MobClickUtil.onEvent(getActivity(), "set_click_timestamp_para", "24 hour");
                            } else if (timeformat.equals("preference_stamp_timeformat_none")) {
                                preference.setSummary(getResources().getString(
                                        R.string.preference_none));
                                MobClickUtil.onEvent(getActivity(), "set_click_timestamp_para", "None");
                            }
                        }
                        return true;
                    }
                });
        stampTimeFormat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_timestamp");
                return true;
            }
        });

        // The volume-key action list maps four stored values to localized summaries and logs
        // English labels for the same choices.
        ListPreference volume = (ListPreference) findPreference("preference_volume");
        String volumeFormatvalue = sb.getString("preference_volume",
                null);
        if (volumeFormatvalue != null) {
            if (volumeFormatvalue.equals("volume_take_pictures")) {
                volume.setSummary(getResources().getString(
                        R.string.preference_take_pictures));
            } else if (volumeFormatvalue.equals("volume_record_video")) {
                volume.setSummary(getResources().getString(
                        R.string.preference_record_video));
            } else if (volumeFormatvalue.equals("volume_zoom")) {
                volume.setSummary(getResources()
                        .getString(R.string.preference_zoom));
            } else if (volumeFormatvalue.equals("volume_system_volume")) {
                volume.setSummary(getResources().getString(
                        R.string.preference_system_volum));
            }
        }
        volume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String volumeFormatTmp = newValue.toString();
                if (volumeFormatTmp != null) {
                    if (volumeFormatTmp.equals("volume_take_pictures")) {
                        preference.setSummary(getResources().getString(R.string.preference_take_pictures));
                        MobClickUtil.onEvent(getActivity(), "set_click_volumekey_para", "Take pictures");
                    } else if (volumeFormatTmp.equals("volume_record_video")) {
                        preference.setSummary(getResources().getString(R.string.preference_record_video));
                        MobClickUtil.onEvent(getActivity(), "set_click_volumekey_para", "Record video");
                    } else if (volumeFormatTmp.equals("volume_zoom")) {
                        preference.setSummary(getResources().getString(R.string.preference_zoom));
                        MobClickUtil.onEvent(getActivity(), "set_click_volumekey_para", "Zoom");
                    } else if (volumeFormatTmp.equals("volume_system_volume")) {
                        preference.setSummary(getResources().getString(R.string.preference_system_volum));
                        MobClickUtil.onEvent(getActivity(), "set_click_volumekey_para", "System volume");
                    }
                }
                return true;
            }
        });
        volume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_volumekey");
                return true;
            }
        });

        // The grid list has three values. 3x3 is shown as literal text, while none and square are
        // localized.
        ListPreference gridFormat = (ListPreference) findPreference("preference_grid");
        String gridFormatvalue = sb.getString("preference_grid",
                null);
        if (gridFormatvalue != null) {
            if (gridFormatvalue.equals("preference_grid_none")) {
                gridFormat.setSummary(getResources().getString(
                        R.string.preference_none));
            } else if (gridFormatvalue.equals("preference_grid_3x3")) {
                gridFormat
                        .setSummary("3x3");
            } else if (gridFormatvalue.equals("preference_grid_square")) {
                gridFormat.setSummary(getResources().getString(
                        R.string.preference_square));
            }
        }
        gridFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String gridFormatTmp = newValue.toString();
                if (gridFormatTmp != null) {
                    if (gridFormatTmp.equals("preference_grid_none")) {
                        preference.setSummary(getResources().getString(R.string.preference_none));
                        MobClickUtil.onEvent(getActivity(), "set_click_grid_para", "None");
                    } else if (gridFormatTmp.equals("preference_grid_3x3")) {
                        preference.setSummary("3x3");
                        MobClickUtil.onEvent(getActivity(), "set_click_grid_para", "3x3");
                    } else if (gridFormatTmp.equals("preference_grid_square")) {
                        preference.setSummary(getResources().getString(R.string.preference_square));
                        MobClickUtil.onEvent(getActivity(), "set_click_grid_para", "Square");
                    }
                }
                return true;
            }
        });
        gridFormat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_grid");
                return true;
            }
        });

        // No value mapping here: the summary is the stored value followed by the localized unit
        // string. The event label instead appends a literal S, so a value of 3 is logged as "3S".
        ListPreference timer = (ListPreference) findPreference("preference_timer");
        String timerFormatvalue = sb.getString("preference_timer",
                null);
        if (timerFormatvalue != null) {
            timer.setSummary(timerFormatvalue + getResources().getString(R.string.preference_unit_s));
        }
        timer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String timerFormatTmp = newValue.toString();
                if (timerFormatTmp != null) {
                    preference.setSummary(timerFormatTmp + getResources().getString(R.string.preference_unit_s));
                    MobClickUtil.onEvent(getActivity(), "set_click_timer_para", timerFormatTmp + "S");
                }
                return true;
            }
        });
        timer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_timer");
                return true;
            }
        });

        // Rate and share read and write the same lastClickTime as the feedback and privacy
        // listeners. A click on any of the four within 500 ms of another accepted click is
        // therefore ignored.
        Preference rate = (Preference) findPreference("preference_rate");
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (System.currentTimeMillis() - lastClickTime > 500) {
                    showRateDialog();
                    lastClickTime = System.currentTimeMillis();
                }
                // Returning false leaves the click unconsumed, so the framework's normal click
                // handling still runs after the dialog is shown.
                return false;
            }

        });

        Preference share = (Preference) findPreference("preference_share");
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    shareApp();
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });
        // Both listeners receive this fragment so they can reach getActivity() and share
        // lastClickTime.
        findPreference("preference_feedback").setOnPreferenceClickListener(new FeedbackPreferenceClickListener(this));
        findPreference("preference_privacy").setOnPreferenceClickListener(new PrivacyPreferenceClickListener(this));

        // Two-state preferences deliver newValue as a Boolean. The cast relies on this key being a
        // switch or checkbox preference in both XML files. Returning true always accepts the
        // toggle.
        Preference faceDetection = (Preference) findPreference("preference_face_detection");
        faceDetection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "set_click_facedetection_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "set_click_facedetection_off");
                }
                return true;
            }
        });

        // Same on/off event pattern as face detection; only the event names differ.
        Preference focusShoot = (Preference) findPreference("preference_photo_focus_shoot");
        focusShoot.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "set_click_photo_focus_shoot_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "set_click_photo_focus_shoot_off");
                }
                return true;
            }
        });


        Preference straighten = (Preference) findPreference("preference_straighten");
        straighten.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "set_click_straighten_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "set_click_straighten_off");
                }
                return true;
            }
        });

        Preference frontCameraMirror = (Preference) findPreference("preference_f_camera_mirror");
        frontCameraMirror.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "set_click_mirror_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "set_click_mirror_off");
                }
                return true;
            }
        });

        Preference shutterSound = (Preference) findPreference("preference_shutter_sound");
        shutterSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "set_click_sound_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "set_click_sound_off");
                }
                return true;
            }
        });

        Preference floatingCameraButton = (Preference) findPreference("preference_floating_camera_button");
        floatingCameraButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "set_click_floatbutton_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "set_click_floatbutton_off");
                }
                return true;
            }
        });

        // Unlike the other toggles, these event names start with main_ rather than set_.
        Preference sleepMode = (Preference) findPreference("preference_sleep_mode");
        sleepMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                if (on) {
                    MobClickUtil.onEvent(getActivity(), "main_click_sleepmode_on");
                } else {
                    MobClickUtil.onEvent(getActivity(), "main_click_sleepmode_off");
                }
                return true;
            }
        });

        // These four fields keep their references for the fragment's life and are used by the
        // setup helpers and their change listeners.
        rearResolutionPref = (ListPreference) findPreference("rear_camera_resolution");
        frontResolutionPref = (ListPreference) findPreference("front_camera_resolution");
        rearVideoSizePref = (ListPreference) findPreference("rear_camera_video_size");
        frontVideoSizePref = (ListPreference) findPreference("front_camera_video_size");

        // Each list first gets three fixed entries with default "1". The picture-resolution lists
        // keep them only when their setup returns early, because the camera did not open or there
        // were no candidate sizes. Both video-size setup methods always replace them with resource
        // arrays.
        String[] nonDynamicArray = new String[]{"1", "2", "3"};
        rearResolutionPref.setEntries(nonDynamicArray);
        rearResolutionPref.setEntryValues(nonDynamicArray);
        rearResolutionPref.setDefaultValue("1");
        frontResolutionPref.setEntries(nonDynamicArray);
        frontResolutionPref.setEntryValues(nonDynamicArray);
        frontResolutionPref.setDefaultValue("1");
        rearVideoSizePref.setEntries(nonDynamicArray);
        rearVideoSizePref.setEntryValues(nonDynamicArray);
        rearVideoSizePref.setDefaultValue("1");
        frontVideoSizePref.setEntries(nonDynamicArray);
        frontVideoSizePref.setEntryValues(nonDynamicArray);
        frontVideoSizePref.setDefaultValue("1");
        // Query the cameras again when no picture sizes are cached
        if ((backPictureSizes == null) && (frontPictureSizes == null)) {
            // Camera id 1 is queried before id 0. The static faceDetectionSupported therefore ends
            // up reflecting id 0 whenever that camera opens.
            setupResolutionPrefs(1);
            setupResolutionPrefs(0);
        } else if ((backPictureSizes != null && backPictureSizes.size() == 0)
                && (frontPictureSizes != null && frontPictureSizes.size() == 0)) {
            // Both cached lists being present but empty also triggers a fresh query, so a camera
            // that reported no sizes is asked again on the next screen open.
            setupResolutionPrefs(1);
            setupResolutionPrefs(0);
        } else {
            // Any other mix uses the cache, for example one list cached and the other null. A null
            // list makes that camera's setup return before touching its list.
            // faceDetectionSupported keeps whatever an earlier query in this process set.
            setupResolutionPrefsFromCache(1);
            setupResolutionPrefsFromCache(0);
        }
        // Video lists do not depend on the picture-size cache, so they are set up whichever branch
        // ran above.
        setupRearVideoSizePref();
        setupFrontVideoSizePref();
        // Collage mode disables only the picture-resolution lists; the video lists stay enabled.
        if (collageMode) {
            rearResolutionPref.setEnabled(false);
            frontResolutionPref.setEnabled(false);
        } else {
            rearResolutionPref.setEnabled(true);
            frontResolutionPref.setEnabled(true);
        }


        // Click listeners for the resolution lists are set here, while their change listeners are
        // attached inside the setup helpers when sizes are found.
        rearResolutionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_rearratio");
                return true;
            }
        });
        frontResolutionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobClickUtil.onEvent(getActivity(), "set_click_forntratio");
                return true;
            }
        });

        Preference saveLocation = (Preference) findPreference("preference_save_location");
        saveLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Any exception while creating or showing the folder chooser is swallowed. The
                // chosen folder is handled in SaveFolderChooserDialog.onDismiss.
                try {
                    MobClickUtil.onEvent(getActivity(), "set_click_savelocation");
                    SaveFolderChooserDialog dialog = new SaveFolderChooserDialog();
                    dialog.show(getFragmentManager(), "FOLDER_FRAGMENT");
                } catch (Exception e) {
                }
                return true;
            }
        });

        final Preference resetPref = (Preference) findPreference("preference_reset");
        resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (resetPref.getKey().equals("preference_reset")) {
                    try {
                        // The reset runs only after the user confirms. The No button has no
                        // listener and simply closes the dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.preference_reset)
                                .setMessage(R.string.preference_reset_question)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobClickUtil.onEvent(getActivity(), "set_click_reset");
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                                getActivity()).edit();

                                        // clear() is applied first, in its own editor. The
                                        // show_permission_dialog flag is written by a second
                                        // editor afterwards, so the clear cannot wipe it.
                                        editor.clear();
                                        editor.apply();
                                        PreferenceManager.getDefaultSharedPreferences(
                                                getActivity()).edit().putBoolean("show_permission_dialog", false).apply();
                                        // The broadcast and finish() come only after both writes
                                        // are queued. apply() updates the in-memory store at once,
                                        // so code in this process that reads preferences
                                        // afterwards sees the cleared values.
                                        Intent intent = new Intent("restart_main_activity");
                                        getActivity().sendBroadcast(intent);
                                        getActivity().finish();

                                    }
                                })
                                .setNegativeButton(R.string.answer_no, null)
                                .show();
                    } catch (Exception e) {
                    }

                }

                // Returning false lets normal click handling continue after the confirmation
                // dialog is shown.
                return false;
            }
        });


        // Must run after the resolution setup, which is the only place faceDetectionSupported is
        // written. It starts false, so if no camera was ever opened in this process, the
        // face-detection switch is removed.
        if (!faceDetectionSupported) {
            PreferenceCategory prefCategory = (PreferenceCategory) findPreference("preference_common");
            Preference pref = (Preference) findPreference("preference_face_detection");
            prefCategory.removePreference(pref);
        }
    }

    /**
     * Opens the camera with the given id just long enough to read its picture sizes and
     * face-detection support, and stores the sizes in the static cache. It then fills the matching
     * list with candidate sizes, a stored or computed default, a summary and a change listener. A
     * camera that cannot be opened, an empty candidate list, or any exception ends setup silently
     * and leaves the list as it was.
     */
    private void setupResolutionPrefs(int cameraId) {
        List<Size> pictureSizes = null;
        // set picture sizes
        try {
            Camera camera = null;
            try {
                // Camera.open throws RuntimeException when the camera is busy or absent. Setup
                // then stops before touching the cache, so any sizes cached earlier for this id
                // remain.
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                return;
            }
            if (camera == null)
                return;

            Parameters parameters = camera.getParameters();
            pictureSizes = parameters.getSupportedPictureSizes();
            // Id 0 feeds backPictureSizes and the rear list; every other id feeds
            // frontPictureSizes and the front list.
            if (cameraId == 0) {
                backPictureSizes = pictureSizes;
            } else {
                frontPictureSizes = pictureSizes;
            }
            // Face detection counts as supported when the camera reports a positive maximum number
            // of detectable faces.
            faceDetectionSupported = parameters.getMaxNumDetectedFaces() > 0;
            // The camera is released before any list building, so it is not held while the
            // settings screen is open.
            camera.release();

            // Fall back to 16:9, then 4:3, when no size matches the screen ratio
            int screenWidth = (ScreenUtils.getScreenWidth());
            int screenHeight = (ScreenUtils.getScreenHeight());
            // The target ratio is screen height over width, compared later with picture width over
            // height. For example, 2340 over 1080 gives about 2.17.
            double screenRatio = (double) screenHeight / screenWidth;

            // If no size is within 0.05 of the screen ratio, the target becomes 16/9 when some
            // size is close to that, otherwise 4/3. Example: sizes [4000x3000, 1920x1080] on a
            // 2.17 screen; 1920/1080 is about 1.78, which matches 16/9, so the target becomes
            // 1.78.
            if (!hasAspectRatio(pictureSizes, screenRatio)) {
                if (hasAspectRatio(pictureSizes, 16f / 9)) {
                    screenRatio = (16f / 9);
                } else {
                    screenRatio = (4f / 3);
                }
            }

            SharedPreferences bb = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            if (cameraId == 0) {
                // getCandidateSizes returns null only for a null or empty list. Past this check,
                // pictureSizes is non-empty, so pickBestSize can always fall back to its first
                // element and never yields null here.
                List<Size> candidateSizes = getCandidateSizes(pictureSizes);
                if (candidateSizes == null || candidateSizes.size() == 0)
                    return;

                List<String> entries = new ArrayList<>();
                List<String> entryValues = new ArrayList<>();
                // Each candidate gives a display label and a stored value made of width and height
                // joined by one space, such as "4000 3000". The summary code and the change
                // listener split on that space.
                for (int i = 0; i < candidateSizes.size(); i++) {
                    Size size = candidateSizes.get(i);
                    entries.add(formatResolutionLabel(size.width, size.height));
                    entryValues.add(size.width + " " + size.height);
                }

                // set entries
                String[] entriesStringArray = new String[entries.size()];
                // The lists are copied into arrays because ListPreference.setEntries and
                // setEntryValues take CharSequence arrays.
                String[] entryValuesStringArray = new String[entryValues.size()];

                for (int i = 0; i < entries.size(); i++) {
                    entriesStringArray[i] = entries.get(i);
                }
                for (int i = 0; i < entryValues.size(); i++) {
                    entryValuesStringArray[i] = entryValues.get(i);
                }
                rearResolutionPref.setEntries(entriesStringArray);
                rearResolutionPref.setEntryValues(entryValuesStringArray);

                // set summary
                String key = PreferenceKeys.rearCameraResolutionKey();
                // A single space marks that nothing is stored. It is then replaced with the size
                // pickBestSize chooses, which for the rear camera is getPreferredSize among sizes
                // near the target ratio.
                String value = bb.getString(key, " ");

                if (value.equals(" ")) {
                    Size defaultSize = pickBestSize(pictureSizes, screenRatio, false);
                    if (defaultSize != null) {
                        value = defaultSize.width + " " + defaultSize.height;
                    }
                }
                // setValue persists under the key the preference has at this moment, which is
                // still the key it was found by. setKey then switches it to the key from
                // PreferenceKeys, under which later choices from the dialog are saved.
                rearResolutionPref.setValue(value);
                rearResolutionPref.setKey(key);

                // A value without two space-separated parts shows "error". A non-numeric part
                // makes Integer.valueOf throw, and the outer catch absorbs it, so the change
                // listener below is never attached in that case.
                String[] resolution = String.valueOf(value).split(" ");
                if (resolution.length < 2) {
                    rearResolutionPref.setSummary("error");
                } else {
                    int finalWidth = Integer.valueOf(resolution[0]);
                    int finalHeight = Integer.valueOf(resolution[1]);
                    // In collage mode the summary shows a fixed message instead of the size,
                    // matching the disabled state set in onCreate.
                    if (collageMode) {
                        rearResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                    } else {
                        rearResolutionPref.setSummary(formatAspectLabel(finalWidth, finalHeight));
                    }
                }
                // Rebuilds the summary from the chosen "width height" value and logs its aspect
                // label from CameraView. Returning true saves the choice under the key set above.
                rearResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String[] resolution = String.valueOf(newValue).split(" ");
                        if (resolution.length < 2) {
                            preference.setSummary("error");
                        } else {
                            int finalWidth = Integer.valueOf(resolution[0]);
                            int finalHeight = Integer.valueOf(resolution[1]);
                            preference.setSummary(formatAspectLabel(finalWidth, finalHeight));
                            MobClickUtil.onEvent(getActivity(), "set_click_rearratio_para", CameraView
                                    .aspectRatioLabel(finalWidth, finalHeight));
                        }
                        return true;
                    }
                });

            } else {
                // The front branch mirrors the rear one. The difference is that pickBestSize gets
                // pickLargest true, so the default is the tallest size near the target ratio
                // rather than the preferred one.
                List<Size> candidateSizes = getCandidateSizes(pictureSizes);
                if (candidateSizes == null || candidateSizes.size() == 0)
                    return;

                List<String> entries = new ArrayList<>();
                List<String> entryValues = new ArrayList<>();
                for (int i = 0; i < candidateSizes.size(); i++) {
                    Size size = candidateSizes.get(i);
                    entries.add(formatResolutionLabel(size.width, size.height));
                    entryValues.add(size.width + " " + size.height);
                }

                // set entries
                String[] entriesStringArray = new String[entries.size()];
                String[] entryValuesStringArray = new String[entryValues.size()];

                for (int i = 0; i < entries.size(); i++) {
                    entriesStringArray[i] = entries.get(i);
                }
                for (int i = 0; i < entryValues.size(); i++) {
                    entryValuesStringArray[i] = entryValues.get(i);
                }
                frontResolutionPref.setEntries(entriesStringArray);
                frontResolutionPref.setEntryValues(entryValuesStringArray);

                // set summary
                String key = PreferenceKeys.frontCameraResolutionKey();
                String value = bb.getString(key, " ");

                if (value.equals(" ")) {
                    Size defaultSize = pickBestSize(pictureSizes, screenRatio, true);
                    if (defaultSize != null) {
                        value = defaultSize.width + " " + defaultSize.height;
                    }
                }
                frontResolutionPref.setValue(value);
                // As with the rear list, the value is persisted before the key changes; later
                // dialog choices go to the front key from PreferenceKeys.
                frontResolutionPref.setKey(key);

                String[] resolution = String.valueOf(value).split(" ");
                if (resolution.length < 2) {
                    frontResolutionPref.setSummary("error");
                } else {
                    int finalWidth = Integer.valueOf(resolution[0]);
                    int finalHeight = Integer.valueOf(resolution[1]);
                    if (collageMode) {
                        frontResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                    } else {
                        frontResolutionPref.setSummary(formatAspectLabel(finalWidth, finalHeight));
                    }
                }
                // Logs under its own event name but otherwise behaves like the rear listener; a
                // malformed value only sets the "error" summary.
                frontResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String[] resolution = String.valueOf(newValue).split(" ");
                        if (resolution.length < 2) {
                            preference.setSummary("error");
                        } else {
                            int finalWidth = Integer.valueOf(resolution[0]);
                            int finalHeight = Integer.valueOf(resolution[1]);
                            preference.setSummary(formatAspectLabel(finalWidth, finalHeight));
                            MobClickUtil.onEvent(getActivity(), "set_click_forntratio_para", CameraView
                                    .aspectRatioLabel(finalWidth, finalHeight));
                        }
                        return true;
                    }
                });
            }
        } catch (Exception exception) {
        }
    }


    /**
     * Builds the same lists as setupResolutionPrefs, but from the static size cache without
     * opening a camera, so faceDetectionSupported is not refreshed here. A null cache entry for
     * this id makes hasAspectRatio return false, giving a 4/3 target, and makes getCandidateSizes
     * return null, so setup returns before touching the list.
     */
    private void setupResolutionPrefsFromCache(int cameraId) {
        // set picture sizes
        try {
            List<Size> pictureSizes;
            // Id 0 reads backPictureSizes and any other id reads frontPictureSizes, matching how
            // setupResolutionPrefs filled them.
            if (cameraId == 0) {
                pictureSizes = backPictureSizes;
            } else {
                pictureSizes = frontPictureSizes;
            }

            // Fall back to 16:9, then 4:3, when no size matches the screen ratio
            int screenWidth = (ScreenUtils.getScreenWidth());
            int screenHeight = (ScreenUtils.getScreenHeight());
            // The screen ratio is recomputed on each call rather than cached, so it reflects the
            // current values from ScreenUtils.
            double screenRatio = (double) screenHeight / screenWidth;
            if (!hasAspectRatio(pictureSizes, screenRatio)) {
                if (hasAspectRatio(pictureSizes, 16f / 9)) {
                    screenRatio = (16f / 9);
                } else {
                    screenRatio = (4f / 3);
                }
            }

            SharedPreferences bb = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            if (cameraId == 0) {
                // The guard also covers a cached list that is empty, so pickBestSize below always
                // receives at least one size.
                List<Size> candidateSizes = getCandidateSizes(pictureSizes);
                if (candidateSizes == null || candidateSizes.size() == 0)
                    return;

                List<String> entries = new ArrayList<>();
                List<String> entryValues = new ArrayList<>();
                for (int i = 0; i < candidateSizes.size(); i++) {
                    Size size = candidateSizes.get(i);
                    entries.add(formatResolutionLabel(size.width, size.height));
                    entryValues.add(size.width + " " + size.height);
                }

                // set entries
                String[] entriesStringArray = new String[entries.size()];
                String[] entryValuesStringArray = new String[entryValues.size()];

                for (int i = 0; i < entries.size(); i++) {
                    entriesStringArray[i] = entries.get(i);
                }
                for (int i = 0; i < entryValues.size(); i++) {
                    entryValuesStringArray[i] = entryValues.get(i);
                }
                rearResolutionPref.setEntries(entriesStringArray);
                rearResolutionPref.setEntryValues(entryValuesStringArray);

                // set summary
                String key = PreferenceKeys.rearCameraResolutionKey();
                String value = bb.getString(key, " ");

                // A stored value skips pickBestSize entirely, even if it is not among the current
                // candidate entries.
                if (value.equals(" ")) {
                    Size defaultSize = pickBestSize(pictureSizes, screenRatio, false);
                    if (defaultSize != null) {
                        value = defaultSize.width + " " + defaultSize.height;
                    }
                }
                // Same order as the direct path: the value is persisted under the found key, and
                // only then does the key switch to the PreferenceKeys one.
                rearResolutionPref.setValue(value);
                rearResolutionPref.setKey(key);

                String[] resolution = String.valueOf(value).split(" ");
                if (resolution.length < 2) {
                    rearResolutionPref.setSummary("error");
                } else {
                    int finalWidth = Integer.valueOf(resolution[0]);
                    int finalHeight = Integer.valueOf(resolution[1]);
                    // The collage message replaces the size summary here too, while the size value
                    // itself is still set.
                    if (collageMode) {
                        rearResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                    } else {
                        rearResolutionPref.setSummary(formatAspectLabel(finalWidth, finalHeight));
                    }
                }
                // A fresh listener is attached on every setup, replacing any listener set earlier
                // on the same preference.
                rearResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String[] resolution = String.valueOf(newValue).split(" ");
                        if (resolution.length < 2) {
                            preference.setSummary("error");
                        } else {
                            int finalWidth = Integer.valueOf(resolution[0]);
                            int finalHeight = Integer.valueOf(resolution[1]);
                            preference.setSummary(formatAspectLabel(finalWidth, finalHeight));
                            MobClickUtil.onEvent(getActivity(), "set_click_rearratio_para", CameraView
                                    .aspectRatioLabel(finalWidth, finalHeight));
                        }
                        return true;
                    }
                });

            } else {
                List<Size> candidateSizes = getCandidateSizes(pictureSizes);
                if (candidateSizes == null || candidateSizes.size() == 0)
                    return;

                List<String> entries = new ArrayList<>();
                List<String> entryValues = new ArrayList<>();
                for (int i = 0; i < candidateSizes.size(); i++) {
                    Size size = candidateSizes.get(i);
                    entries.add(formatResolutionLabel(size.width, size.height));
                    entryValues.add(size.width + " " + size.height);
                }

                // set entries
                String[] entriesStringArray = new String[entries.size()];
                String[] entryValuesStringArray = new String[entryValues.size()];

                for (int i = 0; i < entries.size(); i++) {
                    entriesStringArray[i] = entries.get(i);
                }
                for (int i = 0; i < entryValues.size(); i++) {
                    entryValuesStringArray[i] = entryValues.get(i);
                }
                frontResolutionPref.setEntries(entriesStringArray);
                frontResolutionPref.setEntryValues(entryValuesStringArray);

                // set summary
                String key = PreferenceKeys.frontCameraResolutionKey();
                String value = bb.getString(key, " ");

                if (value.equals(" ")) {
                    // The front default again takes the tallest size near the target ratio, or the
                    // first cached size when none is near.
                    Size defaultSize = pickBestSize(pictureSizes, screenRatio, true);
                    if (defaultSize != null) {
                        value = defaultSize.width + " " + defaultSize.height;
                    }
                }
                frontResolutionPref.setValue(value);
                frontResolutionPref.setKey(key);

                String[] resolution = String.valueOf(value).split(" ");
                if (resolution.length < 2) {
                    frontResolutionPref.setSummary("error");
                } else {
                    int finalWidth = Integer.valueOf(resolution[0]);
                    int finalHeight = Integer.valueOf(resolution[1]);
                    if (collageMode) {
                        frontResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                    } else {
                        frontResolutionPref.setSummary(formatAspectLabel(finalWidth, finalHeight));
                    }
                }
                // Same as the rear listener apart from the event name. It does not check collage
                // mode, but the list is disabled then, so the dialog cannot open.
                frontResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String[] resolution = String.valueOf(newValue).split(" ");
                        if (resolution.length < 2) {
                            preference.setSummary("error");
                        } else {
                            int finalWidth = Integer.valueOf(resolution[0]);
                            int finalHeight = Integer.valueOf(resolution[1]);
                            preference.setSummary(formatAspectLabel(finalWidth, finalHeight));
                            MobClickUtil.onEvent(getActivity(), "set_click_forntratio_para", CameraView
                                    .aspectRatioLabel(finalWidth, finalHeight));
                        }
                        return true;
                    }
                });
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Picks the rear video-size entries from two capability flags, 4K recording and 1440 square
     * preview. It then applies a memory-based default or shows the summary of the stored choice,
     * and attaches a listener that marks the choice as manual. Only the 4K branch knows the UHD
     * value and its warning.
     */
    private void setupRearVideoSizePref() {
        if (PreferenceManager
                .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("is_support_4k_record", false)) {
            // 支持4K
            if (PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("is_support_preview_square_1440", false)) {
                // 正方形预览，支持4K
                rearVideoSizePref.setEntries(R.array.preference_video_size_square_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_video_size_square_values);
            } else {
                // 非正方形预览，支持4K
                rearVideoSizePref.setEntries(R.array.preference_video_size_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_video_size_values);
            }
            if (!PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("change_rear_video_size", false)) {
                // 如果没有人工选择过video比例，则下面按默认来做
                if (CameraApplication.getTotalMemory() <= 1024) {
                    // Default tiers by getTotalMemory(): at most 1024 gives VGA, 1025 to 2048
                    // gives HD, and above 2048 gives FHD, so 1536 lands in the middle tier.
                    // setValue also persists the default, so it is rewritten on every screen open
                    // until the user picks a size.
                    rearVideoSizePref
                            .setValue(getResources().getString(R.string.preference_default_camera_video_size));
                    rearVideoSizePref.setSummary("VGA 640x480");
                } else if (CameraApplication.getTotalMemory() > 1024
                        && CameraApplication.getTotalMemory() <= 2048) {
                    rearVideoSizePref.setValue(getResources().getString(
                            R.string.preference_default_front_camera_video_size));
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_rear_camera_video_size));
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                }
            } else {
                // 如果人工选择了比例，则按选择的来
                SharedPreferences bb = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
                // Only a stored value from the known set changes the summary. Any other value
                // keeps the summary from the XML.
                String videoSizeValue = bb.getString("rear_camera_video_size", null);
                if (videoSizeValue != null) {
                    if (videoSizeValue.equals("video_size_uhd")) {
                        rearVideoSizePref.setSummary("UHD 4K, 3840x2160");
                    } else if (videoSizeValue.equals("video_size_fhd")) {
                        rearVideoSizePref.setSummary("FHD 1920x1080");
                    } else if (videoSizeValue.equals("video_size_1_1")) {
                        rearVideoSizePref.setSummary("1:1 1440x1440");
                    } else if (videoSizeValue.equals("video_size_hd")) {
                        rearVideoSizePref.setSummary("HD 1280x720");
                    } else if (videoSizeValue.equals("video_size_vga")) {
                        rearVideoSizePref.setSummary("VGA 640x480");
                    }
                }
            }
            rearVideoSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    // The summary texts here must match the entries in the resource arrays chosen
                    // above, because the list shows one and the summary the other.
                    String videoSize = newValue.toString();
                    if (videoSize != null) {
                        if (videoSize.equals("video_size_uhd")) {
                            preference.setSummary("UHD 4K, 3840x2160");
                            // Choosing UHD sets is_select_4k_record_item and always shows a toast.
                            // Every other known size goes through showVideoSizeWarning, which
                            // clears that flag.
                            show4kWarning();
                        } else if (videoSize.equals("video_size_fhd")) {
                            preference.setSummary("FHD 1920x1080");
                            showVideoSizeWarning();
                        } else if (videoSize.equals("video_size_1_1")) {
                            preference.setSummary("1:1 1440x1440");
                            showVideoSizeWarning();
                        } else if (videoSize.equals("video_size_hd")) {
                            preference.setSummary("HD 1280x720");
                            showVideoSizeWarning();
                        } else if (videoSize.equals("video_size_vga")) {
                            preference.setSummary("VGA 640x480");
                            showVideoSizeWarning();
                        }
                    }
                    // Any change sets change_rear_video_size, even one matching no branch, so the
                    // memory defaults stop applying from then on.
                    PreferenceManager
                            .getDefaultSharedPreferences(CameraApplication.getContext()).edit().putBoolean("change_rear_video_size", true)
                            .apply();
                    return true;
                }
            });

        } else {
            // 不支持4K
            if (PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("is_support_preview_square_1440", false)) {
                // 正方形预览，不支持4K
                rearVideoSizePref.setEntries(R.array.preference_rear_video_size_square_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_rear_video_size_square_values);
            } else {
                // 非正方形预览，不支持4K
                rearVideoSizePref.setEntries(R.array.preference_rear_video_size_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_rear_video_size_values);
            }
            if (!PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("change_rear_video_size", false)) {
                // Same memory tiers and default values as the 4K branch, with only the entry
                // arrays differing.
                if (CameraApplication.getTotalMemory() <= 1024) {
                    rearVideoSizePref
                            .setValue(getResources().getString(R.string.preference_default_camera_video_size));
                    rearVideoSizePref.setSummary("VGA 640x480");
                } else if (CameraApplication.getTotalMemory() > 1024
                        && CameraApplication.getTotalMemory() <= 2048) {
                    rearVideoSizePref.setValue(getResources().getString(
                            R.string.preference_default_front_camera_video_size));
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_rear_camera_video_size));
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                }
            } else {
                // 如果人工选择了比例，则按选择的来
                SharedPreferences bb = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
                // There is no UHD case here, so a stored UHD value keeps the XML summary.
                String videoSizeValue = bb.getString("rear_camera_video_size", null);
                if (videoSizeValue != null) {
                    if (videoSizeValue.equals("video_size_fhd")) {
                        rearVideoSizePref.setSummary("FHD 1920x1080");
                    } else if (videoSizeValue.equals("video_size_1_1")) {
                        rearVideoSizePref.setSummary("1:1 1440x1440");
                    } else if (videoSizeValue.equals("video_size_hd")) {
                        rearVideoSizePref.setSummary("HD 1280x720");
                    } else if (videoSizeValue.equals("video_size_vga")) {
                        rearVideoSizePref.setSummary("VGA 640x480");
                    }
                }
            }
            // This listener has no UHD case, so it never sets is_select_4k_record_item to true.
            rearVideoSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    String videoSize = newValue.toString();
                    if (videoSize != null) {
                        if (videoSize.equals("video_size_fhd")) {
                            preference.setSummary("FHD 1920x1080");
                            showVideoSizeWarning();
                        } else if (videoSize.equals("video_size_1_1")) {
                            preference.setSummary("1:1 1440x1440");
                            showVideoSizeWarning();
                        } else if (videoSize.equals("video_size_hd")) {
                            preference.setSummary("HD 1280x720");
                            showVideoSizeWarning();
                        } else if (videoSize.equals("video_size_vga")) {
                            preference.setSummary("VGA 640x480");
                            showVideoSizeWarning();
                        }
                    }
                    PreferenceManager
                            .getDefaultSharedPreferences(CameraApplication.getContext()).edit().putBoolean("change_rear_video_size", true)
                            .apply();
                    return true;
                }
            });
        }
    }

    /**
     * The front list ignores the 4K flag and chooses its arrays only by the square-preview flag.
     * Its memory default has two tiers, VGA at 1024 or less and HD above. It has its own manual
     * flag, change_front_video_size, so rear and front choices are tracked separately.
     */
    private void setupFrontVideoSizePref() {
        if (PreferenceManager
                .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("is_support_preview_square_1440", false)) {
            // 正方形预览
            frontVideoSizePref.setEntries(R.array.preference_front_video_size_square_entries);
            frontVideoSizePref.setEntryValues(R.array.preference_front_video_size_square_values);
        } else {
            frontVideoSizePref.setEntries(R.array.preference_front_video_size_entries);
            frontVideoSizePref.setEntryValues(R.array.preference_front_video_size_values);
        }
        if (!PreferenceManager
                .getDefaultSharedPreferences(CameraApplication.getContext()).getBoolean("change_front_video_size", false)) {
            // 如果没有人工选择过video比例，则按默认来做
            if (CameraApplication.getTotalMemory() <= 1024) {
                frontVideoSizePref
                        .setValue(getResources().getString(R.string.preference_default_camera_video_size));
                frontVideoSizePref.setSummary("VGA 640x480");
            } else {
                frontVideoSizePref.setValue(getResources().getString(
                        R.string.preference_default_front_camera_video_size));
                frontVideoSizePref.setSummary("HD 1280x720");
            }
        } else {
            // 如果人工选择了比例，则按选择的来
            SharedPreferences bb = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            // Only fhd, 1_1, hd and vga are mapped; any other stored value leaves the summary from
            // the XML.
            String videoSizeValue = bb.getString("front_camera_video_size", null);
            if (videoSizeValue != null) {
                if (videoSizeValue.equals("video_size_fhd")) {
                    frontVideoSizePref.setSummary("FHD 1920x1080");
                } else if (videoSizeValue.equals("video_size_1_1")) {
                    frontVideoSizePref.setSummary("1:1 1440x1440");
                } else if (videoSizeValue.equals("video_size_hd")) {
                    frontVideoSizePref.setSummary("HD 1280x720");
                } else if (videoSizeValue.equals("video_size_vga")) {
                    frontVideoSizePref.setSummary("VGA 640x480");
                }
            }
        }
        frontVideoSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                String videoSize = newValue.toString();
                if (videoSize != null) {
                    if (videoSize.equals("video_size_fhd")) {
                        preference.setSummary("FHD 1920x1080");
                        showVideoSizeWarning();
                    } else if (videoSize.equals("video_size_1_1")) {
                        preference.setSummary("1:1 1440x1440");
                        showVideoSizeWarning();
                    } else if (videoSize.equals("video_size_hd")) {
                        preference.setSummary("HD 1280x720");
                        showVideoSizeWarning();
                    } else if (videoSize.equals("video_size_vga")) {
                        preference.setSummary("VGA 640x480");
                        showVideoSizeWarning();
                    }
                }
                // Any change sets change_front_video_size, so the memory default is no longer
                // applied on later screen opens.
                PreferenceManager
                        .getDefaultSharedPreferences(CameraApplication.getContext()).edit().putBoolean("change_front_video_size", true)
                        .apply();
                return true;
            }
        });
    }

    /**
     * Runs for each non-UHD size choice. It clears is_select_4k_record_item and warns that
     * recording might fail only when total memory is 2048 or less, matching the lower two rear
     * default tiers.
     */
    private void showVideoSizeWarning() {
        PreferenceManager
                .getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
        if (CameraApplication.getTotalMemory() <= 2048) {
            try {
                ToastCompat.makeText(getActivity(),
                        getResources().getString(R.string.might_fail_record_video),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets is_select_4k_record_item and then shows a fixed English toast. Both steps share one
     * try, so a failure in either is swallowed.
     */
    private void show4kWarning() {
        try {
            PreferenceManager
                    .getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("is_select_4k_record_item", true).apply();
            ToastCompat.makeText(getActivity(), "4K video need phone support, it may fail in some cases",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }


    /**
     * Shows a custom rate dialog whose button opens the store listing through openMarketListing.
     * Nothing is shown when TextureUtils.isBlocked reports true for this app's package name.
     */
    private void showRateDialog() {
        if (TextureUtils.isBlocked(AppUtils.getAppPackageName())) {
            return;
        }
        // The layout must contain detail_title, detail_text and go_rate, and the casts below
        // assume a TextView, a TextView and a RelativeLayout.
        View view = View.inflate(getActivity(), R.layout.dialog_mix_prime_rate, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        // Removes the default window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier looks up the platform's title divider by name, and the null check skips
        // styling when the dialog has no such view.
        int titleDividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = dialog.findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView title = (TextView) view.findViewById(R.id.detail_title);
        TextView text = (TextView) view.findViewById(R.id.detail_text);
        RelativeLayout btnGoRate = (RelativeLayout) view.findViewById(R.id.go_rate);

        try {
            // A missing font asset makes createFromAsset throw. The catch keeps the default
            // typeface, and the second font is skipped too if the first one fails.
            title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "google_font/Roboto-Regular.ttf"));
        } catch (Exception e) {
        }

        btnGoRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own listing; the dialog closes whether or not a store or
                // browser opened.
                MyPreferenceFragment.openMarketListing(getActivity(), getActivity().getPackageName());
                dialog.dismiss();
            }
        });

        try {
            // Window attributes are applied after show(): the width is 330 dp converted to pixels,
            // the height wraps the content, and the dialog is centered vertically. Back cancels
            // it, but touches outside do not. A failure in any of these steps is swallowed.
            dialog.show();
            WindowManager.LayoutParams attrParams = dialog.getWindow().getAttributes();
            attrParams.width = Math.round(ConvertUtils.dp2px(330f));
            attrParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attrParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(attrParams);
        } catch (Exception e) {
        }
    }

    /**
     * Static so it needs only a Context. It tries the Play Store app with a market URI, then any
     * handler of the web listing URL, then shows a toast. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity Context start the activity. Nothing happens when FileUtils.isBlocked reports
     * true for this package.
     */
    public static void openMarketListing(Context activity, String packageName) {
        if (FileUtils.isBlocked(AppUtils.getAppPackageName())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try Google play
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Restricting the intent to the Play Store package makes the first attempt fail with
        // ActivityNotFoundException when that app is absent, rather than offering other handlers.
        intent.setPackage("com.android.vending");

        if (!tryStartActivity(activity, intent)) {
            // Market (Google play) app seems not installed, let's try to open a webbrowser
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Clearing the package lets any app that handles the https URL take the second
            // attempt.
            intent.setPackage(null);
            if (!tryStartActivity(activity, intent)) {
                // Well if this also fail, we have run out of options, inform the user.
                try {
                    ToastCompat.makeText(activity, activity.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Returns true once startActivity returns. ActivityNotFoundException and any other exception
     * both give false, so the caller moves on to its next option.
     */
    private static boolean tryStartActivity(Context activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException anfe) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens a chooser for a plain-text send intent with subject and message from resources.
     * Nothing happens when StringUtils.isBlocked reports true, and any failure is ignored.
     */
    private void shareApp() {
        if (StringUtils.isBlocked(AppUtils.getAppPackageName())) {
            return;
        }
        try {
            //采用别的app分享的形式
            Intent intent = new Intent(Intent.ACTION_SEND);
            //纯文本
            intent.setType("text/plain");
            //添加分享的文本
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.preference_share_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.preference_share_message));
            // Wrapping in createChooser makes the system show the app picker each time instead of
            // using a remembered default.
            intent = Intent.createChooser(intent, getResources().getString(R.string.preference_share));
            getActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, so the two calls pair
        // up in the analytics library.
        MobclickAgent.onPageStart("MyPreferenceFragment");
        MobclickAgent.onResume(getActivity());

        // getView() is non-null by onResume. The list with id android.R.id.list is the one
        // PreferenceFragment inflates, and its styling is reapplied on every resume.
        getView().setBackgroundColor(Color.WHITE);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page and session opened in onResume, in the same pairing.
        MobclickAgent.onPageEnd("MyPreferenceFragment");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hands the selected folder to the host activity on every dismiss of the chooser. The host
     * must be a SettingsActivity, or the cast throws.
     */
    public static class SaveFolderChooserDialog extends FolderChooserDialog {
        @Override
        public void onDismiss(DialogInterface dialog) {
            SettingsActivity ca = (SettingsActivity) getActivity();
            String folder = getSelectedFolder();
            // getActivity() is null once the dialog is detached, and then nothing is saved;
            // super.onDismiss still runs in either case.
            if (ca != null) {
                ca.saveStoragePath(folder);
            }
            super.onDismiss(dialog);
        }
    }

    /**
     * Found in onCreate and used by the setup helpers. The resolution lists get their entries
     * there only when sizes are available.
     */
    private ListPreference rearResolutionPref, frontResolutionPref, rearVideoSizePref, frontVideoSizePref;
    /**
     * Read once from the arguments in onCreate. It decides the resolution summaries and whether
     * the resolution lists are enabled.
     */
    private boolean collageMode;
    /**
     * Static, so it survives new fragment instances. Only setupResolutionPrefs writes it, and it
     * is false until a camera has been opened in this process.
     */
    private static boolean faceDetectionSupported;
    /**
     * Static per-process cache of picture sizes for id 0 and for the other id. Null means the
     * camera was not read, and an empty list means it returned no sizes; onCreate re-queries only
     * when both are null or both are empty.
     */
    private static List<Size> backPictureSizes, frontPictureSizes;
    /**
     * Package-private so the feedback and privacy listeners can read and update it. It holds the
     * last accepted click time in milliseconds and starts at 0, so the first click always passes
     * the 500 ms check.
     */
    long lastClickTime;

    /*
     * Picks a size whose ratio is close to the given one; falls back to the first size.
     */
    public Size pickBestSize(List<Size> sizes, double screenRatio, boolean pickLargest) {
        // Keeps sizes whose width over height is within 0.05 of screenRatio; for a 4/3 target,
        // 4000x3000 at 1.333 passes. With no match both helpers return null and the first size in
        // the list is used, so sizes must be non-empty.
        List<Size> validSizes = new ArrayList<Size>();
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - screenRatio) < 0.05) {
                validSizes.add(size);
            }
        }
        Size ret = null;
        if (pickLargest) {
            ret = getLargestSize(validSizes);
        } else {
            ret = getPreferredSize(validSizes);
        }
        if (ret != null) {
            return ret;
        } else {
            return sizes.get(0);
        }
    }

    // Up to three sizes each for full screen, 4:3 and 1:1, without duplicates
    public List<Size> getCandidateSizes(List<Size> sizes) {
        // Returns null for null or empty input, which callers treat as nothing to list.
        if (sizes == null || sizes.size() == 0)
            return null;
        // Screen width and height are read once and used in the full-screen test for every size.
        int screenWidth = (ScreenUtils.getScreenWidth());
        int screenHeight = (ScreenUtils.getScreenHeight());
        List<Size> ret = new ArrayList<Size>();
        List<Size> squareSum = new ArrayList<Size>();
        List<Size> sum = new ArrayList<Size>();
        List<Size> fullSum = new ArrayList<Size>();
        for (Size size : sizes) {
            // Square is checked first, then 4:3, then full screen or 16:9, so each size lands in
            // at most one group. Sizes matching none, such as 3:2 at 1.5, are dropped.
            double val = size.width / (double) size.height;
            // 正方形
            if (Math.abs(val - 1) < 0.05) {
                squareSum.add(size);
            }
            // 4:3
            else if (Math.abs(val - (double) 4 / 3) < 0.05) {
                sum.add(size);
            }
            // full screen or 16:9
            else if ((Math.abs(val - (double) screenHeight / screenWidth) < 0.05)
                    || (Math.abs(val - (double) 16 / 9) < 0.05)) {
                fullSum.add(size);
            }
        }
        // The result lists the full-screen group first, then 4:3, then square, each as largest,
        // preferred and smallest fitting. An empty group contributes three nulls.
        ret.add(getLargestSize(fullSum));
        ret.add(getPreferredSize(fullSum));
        ret.add(getSmallestFittingSize(fullSum));
        ret.add(getLargestSize(sum));
        ret.add(getPreferredSize(sum));
        ret.add(getSmallestFittingSize(sum));
        ret.add(getLargestSize(squareSum));
        ret.add(getPreferredSize(squareSum));
        ret.add(getSmallestFittingSize(squareSum));
        // Nulls are dropped and duplicates removed with contains, which relies on Size.equals
        // comparing width and height. A group holding only 1440x1080 therefore contributes one
        // entry, not three.
        List<Size> retNoDuplicate = new ArrayList<Size>();
        for (Size size : ret) {
            if (size != null && !retNoDuplicate.contains(size)) {
                retNoDuplicate.add(size);
            }
        }
        return retNoDuplicate;
    }

    // select largest resolution
    public Size getLargestSize(List<Size> sizes) {
        // Returns null for an empty list. It compares height only and keeps the earlier of equal
        // heights, so among 1920x1080 and 1440x1080 the one listed first wins.
        if (sizes.size() == 0)
            return null;
        Size maxSize = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            Size size = sizes.get(i);
            if (size.height > maxSize.height) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    // get the maxsize and minFitSize, then end up with the median number
    public Size getPreferredSize(List<Size> sizes) {
        if (sizes.size() == 0)
            return null;
        int screenWidth = (ScreenUtils.getScreenWidth());
        Size maxSize = getLargestSize(sizes);
        Size minFitSize = getSmallestFittingSize(sizes);
        // Example with screen width 1080 and sizes 3840x2160, 1920x1080 and 1280x720: the largest
        // height is 2160 and the smallest fitting is 1920x1080, so preferredHeight is (2160 +
        // 1080) / 2 = 1620.
        int preferredHeight = (maxSize.height + minFitSize.height) / 2;
        // adjacentSizes are those with a height not below the preferred height and the screen width
        List<Size> adjacentSizes = new ArrayList<Size>();
        for (int i = 0;i < sizes.size(); i++) {
            Size size = sizes.get(i);
            if (size.height >= preferredHeight && size.height >= screenWidth) {
                adjacentSizes.add(size);
            }
        }
        // Needs at least two adjacent sizes. Example with screen width 1080 and sizes 4000x3000,
        // 3264x2448 and 1440x1080: preferredHeight is (3000 + 1080) / 2 = 2040, the adjacent
        // heights are 3000 and 2448, and 2448 is nearer to 2040, so 3264x2448 is chosen.
        if (adjacentSizes.size() > 1) {
            Size selectedSize = adjacentSizes.get(0);
            for (int i = 1; i < adjacentSizes.size(); i++) {
                Size size = adjacentSizes.get(i);
                if (Math.abs(size.height - preferredHeight) < Math.abs(selectedSize.height
                        - preferredHeight)) {
                    selectedSize = size;
                }
            }
            // If every adjacent size is 2160 high or 3840 wide, the loop finds nothing and the
            // 3840x2160 pick is returned anyway.
            if (android.os.Build.MODEL.equals("MI MAX")
                    && android.os.Build.MANUFACTURER.equals("Xiaomi")
                    && selectedSize.height == 2160 && selectedSize.width == 3840) {
                // On the Xiaomi MI MAX, prefer any size that is neither 2160 high nor 3840 wide
                for (int i = 0; i < adjacentSizes.size(); i++) {
                    Size size = adjacentSizes.get(i);
                    if (size.height == 2160 || size.width == 3840) {
                    } else {
                        return size;
                    }
                }
            }
            return selectedSize;
        }
        else {
            // With one or no adjacent size, this branch takes the size nearest preferredHeight
            // from below. In the 1620 example above, only 1920x1080 qualifies, so it is returned.
            List<Size> nearerSizes = new ArrayList<Size>();
            for (int i = 0; i < sizes.size(); i++) {
                Size size = sizes.get(i);
                // Heights between the screen width and preferredHeight qualify, both ends
                // inclusive.
                if (size.height <= preferredHeight && size.height >= screenWidth) {
                    nearerSizes.add(size);
                }
            }
            if (nearerSizes.size() > 0) {
                Size selectedSize = nearerSizes.get(0);
                for (int i = 1; i < nearerSizes.size(); i++) {
                    Size size = nearerSizes.get(i);
                    if (Math.abs(preferredHeight - size.height) < Math.abs(preferredHeight
                            - selectedSize.height)) {
                        selectedSize = size;
                    }
                }
                return selectedSize;
            }
            // else, select the smallest picSize
            else {
                // This can be below the screen width when no size reaches it, since
                // getSmallestFittingSize then keeps its first element.
                return minFitSize;
            }
        }
    }

    // Size whose height is closest to the screen width without being below it
    public Size getSmallestFittingSize(List<Size> sizes) {
        // Returns null for an empty list. It starts from the first size whatever its height, and a
        // later size replaces it only when strictly closer to the screen width and not below it.
        if (sizes.size() == 0)
            return null;
        int screenWidth = (ScreenUtils.getScreenWidth());
        // Example with screen width 1080: [4000x3000, 1920x1080, 1280x720] gives 1920x1080.
        // [1280x720, 4000x3000] keeps 1280x720, because 3000 is 1920 away from 1080 while 720 is
        // only 360 away.
        Size maxSize = sizes.get(0);

        for (int i = 1; i < sizes.size(); i++) {
            Size size = sizes.get(i);
            if (Math.abs(size.height - screenWidth) < Math.abs(maxSize.height - screenWidth)
                    && size.height >= screenWidth) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    /*
     * Whether a size (from the second one on) has about the given ratio.
     */
    public boolean hasAspectRatio(List<Size> pictureSizes, double compareScreenRatio) {
        // A null list returns false, which sends both resolution setups to their 4/3 fallback.
        if (pictureSizes == null)
            return false;
        for (int i = 1; i < pictureSizes.size(); i++) {
            Size size = pictureSizes.get(i);
            double ratio = size.width / (double) size.height;
            // The tolerance is inclusive: a difference of exactly 0.05 counts as a match, unlike
            // the strict less-than 0.05 in pickBestSize and getCandidateSizes.
            if (!(Math.abs(ratio - compareScreenRatio) > 0.05)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For the labels 4:3 and 1:1 it gives the label, two spaces, then "(4000 x 3000, " plus the
     * megapixel text and a closing parenthesis. Every other label also gets ", full screen" after
     * the dimensions. Which form applies depends on the exact strings CameraView.aspectRatioLabel
     * returns.
     */
    public String formatResolutionLabel(int finalWidth, int finalHeight) {
        String aspectRatioLabel = CameraView.aspectRatioLabel(finalWidth, finalHeight);
        return ((aspectRatioLabel.equals("4:3")
                || aspectRatioLabel.equals("1:1")) ? aspectRatioLabel
                + "  (" + finalWidth + " x " + finalHeight
                : aspectRatioLabel
                + "  ("
                + finalWidth
                + " x "
                + finalHeight
                + ", full screen")
                + ", " + CameraView.megapixelLabel(finalWidth, finalHeight) + ")";
    }

    /**
     * Shorter form used for summaries: the label, two spaces and the dimensions in parentheses. If
     * the label is "16:9", a 1920x1080 size gives "16:9  (1920 x 1080)".
     */
    public String formatAspectLabel(int finalWidth, int finalHeight) {
        return CameraView.aspectRatioLabel(finalWidth, finalHeight) + "  ("
                + finalWidth + " x " + finalHeight + ")";
    }

    /**
     * Masks out the size bits of screenLayout. The size constants rise with screen size, so both
     * LARGE and XLARGE pass.
     */
    private boolean isLargeScreen(Context context) {
        return ((context.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
