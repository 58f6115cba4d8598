/*
 * Robolectric tests that launch GameActivity and drive it with Play's simulated drags. They check
 * pipe paths, the status text, sound, level and pack progress, hints, and read-only boards. Cells
 * are written row:col counting from 1.
 */
package com.evtebex.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtebex.pipe.rezije.DataHandler;
import com.evtebex.pipeplumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The first level is 4x4: red 1:1-2:3, white 1:4-3:2, blue 2:2-4:4
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * One drag per pair that solves the first level, in red, white, blue order.
     */
    static final String[] SOLVE_FIRST = {"1:1,1:2,1:3,2:3", "1:4,2:4,3:4,3:3,3:2", "2:2,2:1,3:1,4:1,4:2,4:3,4:4"};

    /**
     * Four drags that solve the second level, whose cells reach row and column 5.
     */
    static final String[] SOLVE_SECOND = {"1:1,1:2,1:3,1:4,2:4,3:4", "1:5,2:5,3:5,4:5,5:5",
            "2:3,2:2,2:1,3:1,4:1,5:1,5:2,5:3,5:4", "3:3,3:2,4:2,4:3,4:4"};

    @Before
    public void freshStart() {
        // The DataHandler indices and the GameSaver singleton are static and outlive each
        // activity, so every test starts from pack 0, level 0 and fresh preferences.
        DataHandler.last_pack = 0;
        DataHandler.last_level = 0;
        GameSaver.instance = null;
    }

    static GameActivity launch() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    static String status(GameActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    static String pipe(GameActivity activity, int row, int col) {
        // getFlow takes column then row, zero-based, so pipe(activity, 2, 2) reads getFlow(1, 1).
        return activity.flowView.flow2String(activity.flowView.getFlow(col - 1, row - 1));
    }

    static boolean joinPlayed(GameActivity activity) {
        return shadowOf(activity.soundPool).wasResourcePlayed(R.raw.join);
    }

    @Test
    public void startShowsFirstLevel() {
        GameActivity activity = launch();
        FlowView board = activity.flowView;
        assertSame(activity.findViewById(R.id.mainGameLayout), board.getParent());
        assertEquals(activity.getResources().getColor(R.color.pack1), board.marginPaint.getColor());
        assertEquals(3, board.getFlowCount());
        assertEquals("Pairs: 0/3   Moves: 0", status(activity));
    }

    @Test
    public void drawGrowsCutsBackGoesOnAndCrosses() {
        GameActivity activity = launch();
        // Going out to 4:1 and back to 3:1 cuts blue back to 2:2, 2:1, 3:1.
        Play.drag(activity, "2:2,2:1,3:1,4:1,3:1");
        assertEquals("2:2;2:1;3:1", pipe(activity, 2, 2));
        // A drag that starts on a cell already in a pipe continues that pipe from there.
        Play.drag(activity, "2:1,3:1,4:1,4:2");
        assertEquals("2:2;2:1;3:1;4:1;4:2", pipe(activity, 2, 2));
        // White passes through 4:2, so blue is cut back to the cell before it, 4:1.
        Play.drag(activity, "3:2,4:2,4:3");
        assertEquals("3:2;4:2;4:3", pipe(activity, 4, 2));
        assertEquals("2:2;2:1;3:1;4:1", pipe(activity, 2, 2));
    }

    @Test
    public void liftingOffTheBoardLaysThePipeAndANewBoardDropsTheDrawing() {
        GameActivity activity = launch();
        FlowView board = activity.flowView;
        // 5:3 lies below the 4x4 board, so lifting there keeps the pipe laid up to 1:3 and hides
        // the finger circle.
        Play.drag(activity, "1:1,1:2,1:3,5:3");
        assertEquals("1:1;1:2;1:3", pipe(activity, 1, 1));
        assertEquals(View.INVISIBLE, board.circleView.getVisibility());
        Play.touch(activity, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, "2:2");
        // Parsing the same level again while a finger is down at 2:2 gives a clean board, and the
        // redraw must not bring back anything at that cell.
        board.parseData(board.strBoard);
        board.draw(new Canvas());
        assertNull(board.getFlow(1, 1));
    }

    @Test
    public void joiningPlaysSoundAndCounts() {
        GameActivity activity = launch();
        // A partial pipe still counts as a move, but the join sound waits until the pair is
        // connected.
        Play.drag(activity, "1:1,1:2");
        assertFalse(joinPlayed(activity));
        assertEquals("Pairs: 0/3   Moves: 1", status(activity));
        Play.drag(activity, "1:2,1:3,2:3");
        assertTrue(joinPlayed(activity));
        assertEquals("Pairs: 1/3   Moves: 2", status(activity));
    }

    @Test
    public void soundOffIsKept() {
        GameActivity activity = launch();
        // Unchecking Sound sets soundOff.
        activity.findViewById(R.id.sound).performClick();
        Play.drag(activity, SOLVE_FIRST[0]);
        assertFalse(joinPlayed(activity));
        // Dropping the singleton makes the next launch read the flag back from preferences, which
        // proves it was saved.
        GameSaver.instance = null;
        assertFalse(((CheckBox) launch().findViewById(R.id.sound)).isChecked());
    }

    @Test
    public void clearingLevelsOpensNextLevelThenNextPack() {
        GameActivity activity = launch();
        for (String drag : SOLVE_FIRST) {
            Play.drag(activity, drag);
        }
        assertEquals("Level cleared!", ShadowToast.getTextOfLatestToast());
        // The next level has four pairs and starts again from zero moves.
        assertEquals("Pairs: 0/4   Moves: 0", status(activity));
        for (String drag : SOLVE_SECOND) {
            Play.drag(activity, drag);
        }
        // The second level is the last in the first pack, so clearing it moves to pack 1 and its
        // frame colour.
        assertEquals(1, DataHandler.getLast_pack());
        assertEquals(activity.getResources().getColor(R.color.pack2), activity.flowView.marginPaint.getColor());
    }

    @Test
    public void hintLaysLongestPipeAndSolvesEveryLevel() {
        GameActivity activity = launch();
        activity.findViewById(R.id.hint).performClick();
        // The first hint lays the longest flow, blue, with seven cells, and counts as one move.
        assertEquals("2:2;2:1;3:1;4:1;4:2;4:3;4:4", pipe(activity, 2, 2));
        assertEquals("Pairs: 1/3   Moves: 1", status(activity));
        for (int pack : DataHandler.packLevels) {
            for (String level : activity.getResources().getStringArray(pack)) {
                FlowView board = activity.flowView;
                assertEquals(level, board.strBoard);
                // Presses Hint at most once per flow, and stops as soon as the activity has a new
                // board, which means the level was cleared.
                for (int i = 0; i < board.getFlowCount() && activity.flowView == board; i++) {
                    activity.findViewById(R.id.hint).performClick();
                }
                assertNotSame(level, board, activity.flowView);
            }
        }
        // Clearing the last level of the last pack wraps back to pack 0.
        assertEquals(0, DataHandler.getLast_pack());
    }

    @Test
    public void readOnlyBoardIgnoresTouches() {
        GameActivity activity = launch();
        AbsoluteLayout layout = activity.findViewById(R.id.mainGameLayout);
        // A board built with true in place of false, which the test treats as read-only; its size
        // comes from the copied layout params.
        FlowView board = new FlowView(activity, 0, 0, true, 0);
        board.setLayoutParams(activity.flowView.getLayoutParams());
        board.gamelayer = activity;
        layout.removeView(activity.flowView);
        layout.addView(board);
        board.setupFlagView();
        board.parseData(activity.flowView.strBoard);
        activity.flowView = board;
        // Running the looper lets layout give the new board its size, which Play.touch needs to
        // place touches.
        shadowOf(Looper.getMainLooper()).idle();
        Play.drag(activity, SOLVE_FIRST[0]);
        // Neither a pipe nor a move may come from the drag.
        assertNull(board.getFlow(0, 0));
        assertEquals(0, activity.stepMoved);
    }

    @Test
    public void mistakesLayNothing() {
        GameActivity activity = launch();
        // 5:1 is off the board and 1:2 is not an endpoint, so neither drag lays anything or counts
        // a move.
        Play.drag(activity, "5:1,5:2");
        Play.drag(activity, "1:2,1:3");
        assertNull(activity.flowView.getFlow(1, 0));
        assertEquals("Pairs: 0/3   Moves: 0", status(activity));
        // 1:4 is white's endpoint, so red stops at 1:3 and the cell at 1:4 stays empty.
        Play.drag(activity, "1:1,1:2,1:3,1:4");
        assertEquals("1:1;1:2;1:3", pipe(activity, 1, 1));
        assertNull(activity.flowView.getFlow(3, 0));
    }
}
