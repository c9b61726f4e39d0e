/*
 * Checks that every setting key the camera reads from PreferenceKeys is the key of a preference in
 * both settings XML resources, R.xml.preferences and R.xml.preferences_4_x. keysOf walks one
 * resource with a pull parser and collects its android:key values. The test then asserts, resource
 * by resource, that each listed key is in that set.
 */
package com.prinono.studio.main.ui;

import android.content.res.XmlResourceParser;

import com.camera.s9.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/**
 * The camera reads its settings under the keys that the settings screen writes: each key that
 * PreferenceKeys gives for a setting is a preference of both settings layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsKeysTest {

    /**
     * Returns the android:key value of every start tag in the XML resource; tags with no key are
     * skipped, and repeated keys count once.
     */
    private static Set<String> keysOf(int xml) throws Exception {
        Set<String> keys = new HashSet<>();
        XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(xml);
        // parser.next() moves event by event until END_DOCUMENT, so nested preference screens and
        // categories are read as well.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Attributes are looked up by the Android namespace URI, so only android:key
                // counts, not a key attribute in another namespace.
                String key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
                if (key != null) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    @Test
    public void everySettingTheCameraReadsIsOnTheSettingsScreen() throws Exception {
        String[] read = {
                PreferenceKeys.longPressActionKey(), PreferenceKeys.defaultCameraKey(),
                PreferenceKeys.getStampDateFormatKey(), PreferenceKeys.getStampTimeFormatKey(),
                PreferenceKeys.gridKey(), PreferenceKeys.timerKey(), PreferenceKeys.faceDetectionKey(),
                PreferenceKeys.photoFocusShootKey(), PreferenceKeys.straightenKey(), PreferenceKeys.getMirrorKey(),
                PreferenceKeys.shutterSoundKey(), PreferenceKeys.floatingCameraButtonKey(),
                PreferenceKeys.getSleepTimerPreferenceKey(), PreferenceKeys.saveLocationKey(),
                PreferenceKeys.rearCameraResolutionKey(), PreferenceKeys.frontCameraResolutionKey(),
                PreferenceKeys.rearCameraVideoSizeKey(), PreferenceKeys.frontCameraVideoSizeKey()};
        // Both layouts are checked, so a key missing from either one fails the test.
        for (int xml : new int[]{R.xml.preferences, R.xml.preferences_4_x}) {
            Set<String> keys = keysOf(xml);
            for (String key : read) {
                // The assertion message is the missing key itself.
                assertTrue(key, keys.contains(key));
            }
        }
    }
}
