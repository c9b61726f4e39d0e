package com.prinono.studio.main.filter.beautify;

import android.content.Context;

/**
 * Beauty level 3 of 5 (see BeautifyFilterA1).
 */
public class BeautifyFilterA3 extends BeautifyFilterA1 {
    public BeautifyFilterA3(Context context) {
        super(context, 3);
    }
}
