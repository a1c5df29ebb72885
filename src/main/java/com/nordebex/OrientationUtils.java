package com.nordebex;

import android.content.Context;

import com.zalbetia.mobile.vf.R;

public class OrientationUtils {

    /**
     * Reads a boolean resource, so the answer can differ per resource qualifier.
     */
    public static boolean isPortraitOnly(Context context) {
        // Check if the current device is only vertical
        return context.getResources().getBoolean(R.bool.portrait_only);
    }
}
