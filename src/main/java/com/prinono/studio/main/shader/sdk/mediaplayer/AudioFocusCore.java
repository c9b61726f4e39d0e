package com.prinono.studio.main.shader.sdk.mediaplayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while the camera's effects run, so that sounds of effects are not mixed
 * with other apps' playback: init asks for it (transient, others may duck), release gives it
 * back. A second init keeps the first request.
 */
public class AudioFocusCore {
    private static AudioManager audioManager;
    private static boolean hasFocus;

    private static final AudioManager.OnAudioFocusChangeListener LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            hasFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
        }
    };

    public static synchronized void init(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null && !hasFocus) {
            hasFocus = audioManager.requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public static synchronized void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(LISTENER);
        }
        hasFocus = false;
    }
}
