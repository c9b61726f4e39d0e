/*
 * Exposes a static init method that takes an Android Context; its body performs no work.
 */
package com.app.init;

import android.content.Context;

public class Initializer {

    public static void init(Context context) {
    }

}
