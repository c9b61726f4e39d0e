package com.prinono.studio.main.filter.beautify;

import android.content.Context;

/**
 * Beauty level 5 of 5 (see BeautifyFilterA1).
 */
public class BeautifyFilterA5 extends BeautifyFilterA1 {
    public BeautifyFilterA5(Context context) {
        super(context, 5);
    }
}
