/*
 * Single-method callback that hands its implementer a Context and a list of media strings.
 */
package com.image.singleselector;

import android.content.Context;

import java.util.ArrayList;

public interface OpenEditListener {
    void onOpenEdit(Context context, ArrayList<String> medias);
}
