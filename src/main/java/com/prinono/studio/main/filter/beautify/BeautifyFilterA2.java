package com.prinono.studio.main.filter.beautify;

import android.content.Context;

/**
 * Beauty level 2 of 5 (see BeautifyFilterA1).
 */
public class BeautifyFilterA2 extends BeautifyFilterA1 {
    public BeautifyFilterA2(Context context) {
        super(context, 2);
    }
}
