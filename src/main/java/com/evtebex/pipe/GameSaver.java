/*
 * Shared holder of the sound setting. It is created lazily, reads the private game preferences
 * once, and writes them back on each change, so callers read the soundOff field directly.
 */
package com.evtebex.pipe;

import android.content.Context;
import android.content.SharedPreferences;

public class GameSaver {
    static GameSaver instance;

    public boolean soundOff;

    SharedPreferences preferences;

    GameSaver(Context context) {
        this.preferences = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        this.soundOff = this.preferences.getBoolean("soundOff", false);
    }

    public static GameSaver sharedInstance(Context context) {
        // Only the first caller's context is used; later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = new GameSaver(context);
        }
        return instance;
    }

    public void setSoundOff(boolean soundOff) {
        this.soundOff = soundOff;
        // The field changes at once, while apply saves the preferences in the background.
        this.preferences.edit().putBoolean("soundOff", soundOff).apply();
    }
}
