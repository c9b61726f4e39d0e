package com.prinono.studio.main.filter.beautify;

import android.content.Context;

/**
 * Beauty level 4 of 5 (see BeautifyFilterA1).
 */
public class BeautifyFilterA4 extends BeautifyFilterA1 {
    public BeautifyFilterA4(Context context) {
        super(context, 4);
    }
}
