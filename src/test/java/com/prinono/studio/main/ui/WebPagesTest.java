/*
 * Opens each web screen with the extra its caller sends and checks the asset URL loaded into its
 * WebView. The test also opens that asset and checks it contains an h1 heading, so a URL that
 * names a missing or empty page fails.
 */
package com.prinono.studio.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.privacy.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page each web screen loads for the extra its caller sends, and that the page ships. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Builds the activity, reads the last URL loaded into R.id.webview, opens the matching asset
     * and returns the URL.
     */
    private static String page(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()));
        // With the \A delimiter the Scanner returns the whole stream as one token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>"));
        in.close();
        return url;
    }

    @Test
    public void primeDetailShowsThePrivacyPolicyOrThePrimePage() throws Exception {
        // PrivacyPreferenceClickListener's extra
        assertEquals("file:///android_asset/privacy.html",
                page(PrimeDetailActivity.class, new Intent().putExtra("is_prime_detail", "privacy")));
        // The "prime" value selects the prime detail page instead of the privacy policy.
        assertEquals("file:///android_asset/prime_detail.html",
                page(PrimeDetailActivity.class, new Intent().putExtra("is_prime_detail", "prime")));
    }

    @Test
    public void helpShowsThePrivacyPolicyOrTheTerms() throws Exception {
        // Here the extra is an int, and each of the two values picks one page.
        assertEquals("file:///android_asset/privacy.html",
                page(HelpActivity.class, new Intent().putExtra("switch_webview_select", 205)));
        assertEquals("file:///android_asset/prime_terms.html",
                page(HelpActivity.class, new Intent().putExtra("switch_webview_select", 206)));
    }
}
