/*
 * Opens the feedback screen when its preference is clicked. A click within 500 ms of the
 * fragment's shared lastClickTime is ignored. The activity starts only if the package manager
 * resolves it, and any exception during the launch is swallowed.
 */
package com.prinono.studio.main.ui;

import android.content.Intent;
import android.preference.Preference;

import com.camera.s9.camera.R;
import com.prinono.studio.main.feedback.FeedBackMoreActivity;

class FeedbackPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final MyPreferenceFragment fragment;

    FeedbackPreferenceClickListener(MyPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
            try {
                Intent intent = new Intent(fragment.getActivity(), FeedBackMoreActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (fragment.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    fragment.getActivity().startActivity(intent);
                    fragment.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                }
            } catch (Exception e) {
            }
            // The timestamp is updated even when the launch threw, so a quick retry after a
            // failure is ignored too.
            fragment.lastClickTime = System.currentTimeMillis();
        }

        return false;
    }

}
