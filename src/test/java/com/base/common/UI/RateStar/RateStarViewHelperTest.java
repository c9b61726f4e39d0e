/*
 * Robolectric tests of the rating prompt. RateStarViewHelper shows a dialog of stars, and
 * RateStarConfigs decides from counters in the default SharedPreferences whether to show it. The
 * tests drive the dialog through a PicViewActivity host. They read or write the preference keys
 * directly to move the counters and the last-shown time.
 */
package com.base.common.UI.RateStar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.base.common.R;
import com.base.common.imageanim.PicViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateStarViewHelperTest {

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // PicViewActivity serves only as an Activity that hosts the dialog and starts the intents.
        activity = Robolectric.buildActivity(PicViewActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Shows the prompt, taps one star in the newest dialog, and idles two seconds so the tap's
     * delayed work runs before the confirm button is pressed.
     */
    private Dialog rateWith(int starId) {
        RateStarViewHelper.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(starId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dialog;
    }

    @Test
    public void fiveStarsLeadToTheStoreAndTheNextPromptIsOff() {
        Dialog dialog = rateWith(R.id.rate_star_5);
        dialog.findViewById(R.id.entra).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        // Five stars send the user to the store page of this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 5; i++) {
            RateStarConfigs.incrementSaveCount(activity);
        }
        // -1 puts the last showing far in the past, so the two-day wait is long over. A false here
        // therefore comes from the prompt being turned off.
        prefs.edit().putLong("key_show_rate_star_dialog_time", -1).apply();
        assertFalse(RateStarConfigs.shouldShowRateDialog(activity));
    }

    @Test
    public void fewerStarsLeadToFeedbackMail() {
        Dialog dialog = rateWith(R.id.rate_star_3);
        dialog.findViewById(R.id.entra).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Three stars make the confirm button open a mail composer with a bare mailto: address.
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void promptNeedsFiveSavesOrTenGalleryVisitsTwoDaysAfterTheLastOne() {
        assertFalse(RateStarConfigs.shouldShowRateDialog(activity));
        for (int i = 0; i < 5; i++) {
            RateStarConfigs.incrementSaveCount(activity);
        }
        // Five saves are enough on fresh preferences, where no last-shown time is stored.
        assertTrue(RateStarConfigs.shouldShowRateDialog(activity));

        // showing it zeroes the counters and starts the two days again
        RateStarViewHelper.showRateDialog(activity);
        assertEquals(0, prefs.getInt("key_count_save", -1));
        // Ten gallery visits meet the count, yet the prompt stays off because it has just been
        // shown.
        prefs.edit().putInt("key_count_click_gallery", 10).apply();
        assertFalse(RateStarConfigs.shouldShowRateDialog(activity));

        // 2 * 86400 * 1000 = 172,800,000 ms; one more ms puts the last showing just past the
        // two-day wait.
        long justOverTwoDaysAgo = System.currentTimeMillis() - 2 * 86400 * 1000L - 1;
        prefs.edit().putLong("key_show_rate_star_dialog_time", justOverTwoDaysAgo).apply();
        assertTrue(RateStarConfigs.shouldShowRateDialog(activity));
        // Nine visits fall one short of ten, so the prompt stays off even after the wait.
        prefs.edit().putInt("key_count_click_gallery", 9).apply();
        assertFalse(RateStarConfigs.shouldShowRateDialog(activity));
    }
}
