/*
 * Static pack tables plus the player's current position. packColors and packLevels are parallel
 * arrays indexed by pack, and last_pack and last_level are global state that GameActivity reads
 * and advances.
 */
package com.evtebex.pipe.rezije;

import android.content.Context;

import com.evtebex.pipeplumber.R;

public class DataHandler {
    // Each pack: its colour and its list of levels
    public static final int[] packColors = {R.color.pack1, R.color.pack2};

    public static final int[] packLevels = {R.array.levels1, R.array.levels2};

    public static int last_pack = 0;

    public static int last_level = 0;

    public static int getLast_pack() {
        return last_pack;
    }

    public static int checkAndReturnColor(int pack, Context context) {
        // Any out-of-range pack, such as 2 when there are two packs, falls back to the first
        // pack's colour.
        if (pack < 0 || pack >= packColors.length) {
            pack = 0;
        }
        return context.getResources().getColor(packColors[pack]);
    }
}
