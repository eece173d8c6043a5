/*
 * Builds ColorStateLists from app color resources. The two link lists use a darker color while
 * pressed or focused and a base color otherwise, and a third helper wraps one color for every
 * state.
 */
package com.zaltebex.drawstory.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.zaltebex.drawstory.R;

public class ColorUtils {

    public static ColorStateList commentLinkColorStateList(Resources resources) {

        // Android picks the first state set that matches, so the empty set must stay last as the
        // fallback. Moved earlier, it would hide the pressed and focused colors.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_focused},
                new int[] { }
        };
        // Colors pair with the state sets by index, so both arrays must keep the same order and
        // length.
        int[] colors = new int[] {
                resources.getColor(R.color.ds_blue_darker),
                resources.getColor(R.color.ds_blue_darker),
                resources.getColor(R.color.ds_blue)
        };
        return new ColorStateList(states, colors);

    }

    public static ColorStateList statusLinkColorStateList(Resources resources) {

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_focused},
                new int[] { }
        };
        int[] colors = new int[] {
                resources.getColor(R.color.ds_black),
                resources.getColor(R.color.ds_black),
                resources.getColor(R.color.ds_blue_darker)
        };
        return new ColorStateList(states, colors);

    }

    /**
     * A single empty state set matches every state, so the view always shows the one color,
     * whatever its state.
     */
    public static ColorStateList statelessColorStateList(Resources resources, int color) {

        int[][] states = new int[][] {
                new int[] { }
        };
        int[] colors = new int[] {
                resources.getColor(color)
        };
        return new ColorStateList(states, colors);

    }

}
