package com.base.common.UI.RateStar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.base.common.R;
import com.base.common.utils.DialogUtils;

public class RateUtil {

    public static void rateInMarket(Context context, String packageName) {
        DialogUtils.openAppStore(context, packageName);
    }

    /**
     * Opens the mail composer with the app's name as subject; nothing happens when no mail app
     * is installed.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Ignored
        }
    }
}
