/*
 * Opens the privacy page, a PrimeDetailActivity with extra is_prime_detail set to "privacy", on
 * click. It uses the same 500 ms guard on the fragment's shared lastClickTime as the other click
 * listeners.
 */
package com.prinono.studio.main.ui;

import android.content.Intent;
import android.preference.Preference;

import com.camera.s9.camera.R;

class PrivacyPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final MyPreferenceFragment fragment;

    PrivacyPreferenceClickListener(MyPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
            Intent intent = new Intent(fragment.getActivity(), PrimeDetailActivity.class);

            intent.putExtra("is_prime_detail", "privacy");
            fragment.getActivity().startActivity(intent);
            fragment.getActivity().overridePendingTransition(R.anim.activity_in, 0);
            // There is no try/catch here, so the timestamp is updated only when the launch did not
            // throw.
            fragment.lastClickTime = System.currentTimeMillis();
        }

        return false;
    }

}
