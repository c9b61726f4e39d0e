/*
 * Holds two static font lists and builds paths to a fonts folder in shared storage. onlineFontUrls
 * gives remote font files as full URLs, each formed by joining one base folder with a file name.
 * localFontPaths gives relative paths, mostly under "fonts/". The helpers place the fonts folder
 * and a fontsConfig entry under an app folder inside the public DCIM directory.
 * getTypefaceLocalFile joins that fonts folder with a file name.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class TypefaceResourceUtils {

    /**
     * Each entry joins the same base folder URL with a font file name, so a change of host means
     * editing every entry.
     */
    public static final String[] onlineFontUrls={
            "http://203.0.113.10/posterMake/fonts/"+"PlayfairDisplay-Black.otf",
            "http://203.0.113.10/posterMake/fonts/"+"PlayfairDisplay-BlackItalic.otf",
            "http://203.0.113.10/posterMake/fonts/"+"PlayfairDisplaySC-Bold.otf",
            "http://203.0.113.10/posterMake/fonts/"+"PlayfairDisplaySC-Italic.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Azedo-Light.otf",
            "http://203.0.113.10/posterMake/fonts/"+"DancingScript-Regular.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"Futrista.otf",
            "http://203.0.113.10/posterMake/fonts/"+"LithosPro-Regular.otf",
            "http://203.0.113.10/posterMake/fonts/"+"oami-regular.otf",
            "http://203.0.113.10/posterMake/fonts/"+"PlayfairDisplaySC-Regular.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Aileron-SemiBold.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Aleo-Bold.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Bauru.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"brux-regular-webfont.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"ClearSans-Regular.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"Comfortaa-Bold.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"Cormorant-SemiBold.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Crimson-Semibold.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Cutepunk_Regular.otf",
            "http://203.0.113.10/posterMake/fonts/"+"HKGrotesk-SemiBold.otf",
            "http://203.0.113.10/posterMake/fonts/"+"LibreBaskerville-Regular.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Luthier-Bold.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"Nickainley-Normal.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Pacifico.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"Sophia.ttf",
            "http://203.0.113.10/posterMake/fonts/"+"Streetwear.otf",
            "http://203.0.113.10/posterMake/fonts/"+"Yellowtail-Regular.otf"
    };

    /**
     * Relative paths rather than URLs; this list is longer than onlineFontUrls and in a different
     * order, so an index into one array does not point at the same font in the other.
     */
    public static final String[] localFontPaths={
            "fonts/"+"PlayfairDisplay-Regular.otf",
            "fonts/"+"PlayfairDisplaySC-Regular.otf",
            "fonts/"+"Thin_Line_Font.otf",
            "fonts/"+"Azedo-Light.otf",
            "fonts/"+"Merak-Free.otf",
            "fonts/"+"SHOWG.TTF",
            "fonts/"+"DancingScript-Regular.ttf",
            "font/"+"oami-regular.otf",
            "fonts/"+"LithosPro-Regular.otf",
            "fonts/"+"legendary ultra light.ttf",
            "fonts/"+"Futrista.otf",
            "fonts/"+"PlayfairDisplaySC-Regular.otf",
            "fonts/"+"Archistico Simple.ttf",
            "fonts/"+"Azedo-Light.otf",
            "fonts/"+"Aileron-SemiBold.otf",
            "fonts/"+"Aleo-Bold.otf",
            "fonts/"+"Bauru.ttf",
            "fonts/"+"brux-regular-webfont.ttf",
            "fonts/"+"ClearSans-Regular.ttf",
            "fonts/"+"Comfortaa-Bold.ttf",
            "fonts/"+"Cormorant-SemiBold.otf",
            "fonts/"+"Crimson-Semibold.otf",
            "fonts/"+"Cutepunk_Regular.otf",
            "fonts/"+"HKGrotesk-SemiBold.otf",
            "fonts/"+"LibreBaskerville-Regular.otf",
            "fonts/"+"Luthier-Bold.ttf",
            "fonts/"+"Nickainley-Normal.otf",
            "fonts/"+"Pacifico.ttf",
            "fonts/"+"Playlist Caps.otf",
            "fonts/"+"Sophia.ttf",
            "fonts/"+"Streetwear.otf",
            "fonts/"+"Yellowtail-Regular.otf"
    };

    /**
     * The path is built from name alone on top of getFontsDir; for example, "Bauru.ttf" gives the
     * DCIM folder, then the app folder, then "fonts", then "Bauru.ttf", joined with the platform
     * separator.
     */
    public static String getTypefaceLocalFile(Context context, int i, String name) {

        Log.d("wer", "getTypefaceLocalFile: path = "+getFontsDir(context)+File.separator+ name);
        return getFontsDir(context)+File.separator+ name;
    }

    /**
     * Only a path string under the public DCIM directory is returned; nothing here creates the
     * folder, so code that writes there has to make sure it exists.
     */
    public static String getFontsDir(Context context) {
        return  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                File.separator + "CoolVideoEditor" + File.separator + "fonts";
    }

    /**
     * Sits beside the fonts folder; like getFontsDir it returns a string only and does not check
     * that the entry exists.
     */
    public static String getFontsConfigPath() {
        return  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                File.separator + "CoolVideoEditor" + File.separator + "fontsConfig";
    }
}
