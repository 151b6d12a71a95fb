// Stand-in for the host SDK's resources: the game activity, and layouts, drawables and strings
// looked up by name in the app's resources (a string's dots read as underscores).
package com.hangame.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.hangame.hsp.HSPCore;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static Activity getActivity() {
        return HSPCore.getInstance().getGameActivity();
    }

    public static Context getContext() {
        return getActivity();
    }

    private static int id(String name, String type) {
        return getContext().getResources().getIdentifier(name.replace('.', '_'), type, getContext().getPackageName());
    }

    public static View getLayout(String name) {
        return LayoutInflater.from(getContext()).inflate(id(name, "layout"), null);
    }

    public static String getString(String name) {
        return getContext().getString(id(name, "string"));
    }

    public static Drawable getDrawable(String name) {
        int id = id(name, "drawable");
        return id == 0 ? null : getContext().getDrawable(id);
    }
}
