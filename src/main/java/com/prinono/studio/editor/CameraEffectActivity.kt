/*
 * Hosts the camera fragment in its container and clears the window's background drawable after
 * setting the layout.
 */
package com.prinono.studio.editor

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

class CameraEffectActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131361876)

        // Only on first creation; after recreation the restored fragment is kept rather than added
        // again.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.container, Camera2BasicFragment.newInstance() as Fragment).commit()

        window.setBackgroundDrawable(null)
    }
}
