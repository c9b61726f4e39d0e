/*
 * Supplies the fixed string names under which camera, beauty, watermark and other settings are
 * stored and read, with one static method per setting and no state. Callers take a name from here
 * rather than spelling the literal, so each setting's name lives in one place. Every method only
 * returns a constant, so calls have no side effects and may come in any order.
 */
package com.prinono.studio.main.ui;

public class PreferenceKeys {
    /**
     * The facelift, big-eyes and tone beauty levels each have their own name, separate from the
     * front and rear beauty level names further down.
     */
    public static String beautyFaceliftLevelKey() {
        return "preference_beauty_facelift_level";
    }

    public static String beautyBigeyesLevelKey() {
        return "preference_beauty_bigeyes_level";
    }

    public static String camera2FirstCheckKey() {
        return "preference_send_support_camera_api_info";
    }

    public static String getColorTemperatureKey() {
        return "preference_color_temperature_value";
    }

    /**
     * This name shares the color-temperature prefix with getColorTemperatureKey but is a distinct
     * string, so the two settings never overwrite each other.
     */
    public static String getFoodTiltShiftKey() {
        return "preference_color_temperature_tilt_shift";
    }

    /**
     * Both tip names are first-open flags: the food-mode tip uses the color-temperature first-open
     * string and the tilt-shift tip its own, so each tip is tracked separately.
     */
    public static String getFoodModeTipKey() {
        return "preference_first_open_color_temperature";
    }

    public static String getTiltShiftTipKey() {
        return "preference_first_open_tilt_shift";
    }

    public static String foodFlashKey() {
        return "preference_open_torch_in_food";
    }

    public static String longPressActionKey() {
        return "preference_long_press";
    }

    public static String getSleepTimerPreferenceKey() {
        return "preference_sleep_mode";
    }

    public static String frontFlashModeKey() {
        return "preference_front_flash";
    }

    public static String straightenKey() {
        return "preference_straighten";
    }

    public static String photoFocusShootKey() {
        return "preference_photo_focus_shoot";
    }

    public static String getNightModeKey() {
        return "preference_photo_night_scene";
    }

    /**
     * The night-scene ISO value has a name of its own beside the night-scene switch from
     * getNightModeKey, so the two are stored independently.
     */
    public static String photoNightSceneIsoValueKey() {
        return "preference_photo_night_scene_iso_value";
    }

    public static String locationTagsKey() {
        return "preference_location_tags";
    }

    public static String gridKey() {
        return "preference_grid";
    }

    public static String timerKey() {
        return "preference_timer";
    }

    public static String getFlashPreferenceKey() {
        return "preference_flash";
    }

    public static String getMirrorKey() {
        return "preference_f_camera_mirror";
    }

    /**
     * The resolution and video-size names lack the preference_ prefix the others use; changing any
     * of these strings would leave values stored under the present ones unreachable through these
     * methods.
     */
    public static String frontCameraResolutionKey() {
        return "front_camera_resolution";
    }

    public static String rearCameraResolutionKey() {
        return "rear_camera_resolution";
    }

    public static String shutterSoundKey() {
        return "preference_shutter_sound";
    }

    public static String floatingCameraButtonKey() {
        return "preference_floating_camera_button";
    }

    public static String saveLocationKey() {
        return "preference_save_location";
    }

    public static String defaultCameraKey() {
        return "preference_default_camera";
    }

    public static String rearBeautyLevelKey() {
        return "preference_rear_beauty_level";
    }

    /**
     * Front and rear beauty levels use separate names, so each camera keeps its own level.
     */
    public static String frontBeautyLevelKey() {
        return "preference_front_beauty_level";
    }

    public static String rearCameraVideoSizeKey() {
        return "rear_camera_video_size";
    }

    public static String frontCameraVideoSizeKey() {
        return "front_camera_video_size";
    }

    public static String getSceneModeKey() {
        return "preference_scene";
    }

    public static String isoKey() {
        return "preference_iso";
    }

    public static String whiteBalanceKey() {
        return "preference_white_balance";
    }

    public static String colorKey() {
        return "preference_color";
    }

    public static String getStampDateFormatKey() {
        return "preference_stamp_dateformat";
    }

    public static String getStampTimeFormatKey() {
        return "preference_stamp_timeformat";
    }

    public static String focusModeKey() {
        return "preference_focus_mode";
    }

    public static String faceDetectionKey() {
        return "preference_face_detection";
    }

    public static String firstUseHdrKey() {
        return "preference_first_use_hdr";
    }

    public static String getWatermarkKey() {
        return "preference_photo_watermark";
    }

    public static String getLocationStampKey() {
        return "preference_photo_location_watermark";
    }

    public static String beautyToneLevelKey() {
        return "preference_beauty_tone_level";
    }

    /**
     * True makes a photo be taken from the rendered preview, with its effects; false (the
     * default) takes it from the camera.
     */
    public static String getEffectCaptureKey() {
        return "preference_effect_capture";
    }
}
