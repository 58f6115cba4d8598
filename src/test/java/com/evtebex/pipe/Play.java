/*
 * Launches the game, plays the space-separated gestures given in the gestures system property,
 * prints the status after each one, and saves the whole window to target/screen.png. Native
 * graphics mode makes that drawing produce real pixels. Its static drag and touch helpers turn
 * row:col cells into touch events at the cell centres, and GameActivityTest also uses them.
 */
package com.evtebex.pipe;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtebex.pipeplumber.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Starts the game as Android would and plays the gestures of -Dgestures on its screen:
// "r:c,r:c,..." drags through those cells (row:col from 1), "hint" presses Hint, "sound" taps Sound.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("start: " + status(activity));
        // With no property set this is empty, so the run only prints the start status and saves
        // the screenshot.
        String gestures = System.getProperty("gestures", "").trim();
        for (String gesture : gestures.isEmpty() ? new String[0] : gestures.split("\\s+")) {
            if (gesture.equals("hint")) {
                activity.findViewById(R.id.hint).performClick();
            } else if (gesture.equals("sound")) {
                activity.findViewById(R.id.sound).performClick();
            } else {
                drag(activity, gesture);
            }
            // Stays null until a toast has been shown, in which case nothing is added to the line.
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println(gesture + ": " + status(activity) + (toast == null ? "" : "  (" + toast + ")"));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the size of the laid-out window, so the whole screen, status and
        // board included, ends up in the file.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it throws if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String status(GameActivity activity) {
        boolean soundOn = ((CheckBox) activity.findViewById(R.id.sound)).isChecked();
        return ((TextView) activity.findViewById(R.id.status)).getText() + "   Sound " + (soundOn ? "on" : "off");
    }

    // Presses on the first cell, moves through the others and lifts on the last
    static void drag(GameActivity activity, String cells) {
        String[] path = cells.split(",");
        // All events of one drag share this down time, so they form one touch sequence.
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(activity, downTime, action, path[i]);
        }
        // Lifts at the last cell after moving there; a single-cell path gives just a press and a
        // lift.
        touch(activity, downTime, MotionEvent.ACTION_UP, path[path.length - 1]);
        // Runs the work posted to the main looper, so later status and board checks see the drag's
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(GameActivity activity, long downTime, int action, String cell) {
        View board = activity.flowView;
        int[] location = new int[2];
        board.getLocationOnScreen(location);
        // With a width of 480 and gridCount 4 each cell is 120 pixels, so "2:3" lands at x = left
        // + 300 and y = top + 180. A cell such as 5:3 falls outside the board.
        float cellSize = (float) board.getWidth() / activity.flowView.gridCount;
        String[] rc = cell.split(":");
        float x = location[0] + (Integer.parseInt(rc[1]) - 0.5f) * cellSize;
        float y = location[1] + (Integer.parseInt(rc[0]) - 0.5f) * cellSize;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent through the activity, so the event reaches whatever view lies under that point,
        // just as a real touch would.
        activity.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been handled.
        event.recycle();
    }
}
