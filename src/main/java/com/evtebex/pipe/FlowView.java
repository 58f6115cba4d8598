/*
 * Runs an interactive grid puzzle board in which pairs of same-valued endpoint cells are joined by
 * paths drawn with a finger. A board string is parsed into gridGet and startPoints, optionally
 * with solution paths. Touch events then pass through startDrawAtPoint, moveDraw2Point and
 * endDraw, which build the in-progress path flowPath and commit it into flowSet and the per-cell
 * owner table flowMap, cutting any committed path it crosses. onDraw renders all of this shared
 * state, and a floating RoundView follows the finger. After each committed path the hosting
 * GameActivity is updated and told when the board is solved. showHint replays a solution path
 * through the same drawing calls.
 */
package com.evtebex.pipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.evtebex.pipe.rezije.DataHandler;
import com.evtebex.pipeplumber.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class FlowView extends View implements View.OnTouchListener {
    /**
     * Set together with viewHeight in onSizeChanged; onDraw uses both to place the border lines.
     */
    public int viewWidth;

    public int viewHeight;

    /**
     * Random colours for indices beyond colorList, cached per index so a colour stays the same
     * across redraws.
     */
    Hashtable<Integer, Integer> listOfColors;

    /**
     * Fixed palette where endpoint value n uses entry n-1; the constructor fills it with 17
     * colours.
     */
    ArrayList<Integer> colorList;

    /**
     * Endpoint values must be below this to be drawn as dots or to start a fresh path in
     * startDrawAtPoint.
     */
    static int PossibleCells = 144;

    /**
     * Cell values indexed [x][y], that is column then row: 0 is an empty cell and n > 0 is an
     * endpoint of pair n. The arrays are fixed at 16 by 16.
     */
    int[][] gridGet;

    /**
     * Diameter of the floating circle, refreshed by moveFlagView; onTouch subtracts half of it to
     * center the circle on the finger.
     */
    int circleSize;

    Paint paintBist;

    Paint marginPaint;

    /**
     * Layout position captured in onSizeChanged; onTouch subtracts it from raw touch coordinates
     * to get view-local pixels.
     */
    Point topLeft;

    Paint dotpt;

    /**
     * Pixel size of one cell, set by moveFlagView from layout width divided by gridCount; onTouch
     * divides touch pixels by it to get a cell index.
     */
    int cellSize;

    Paint flowPaint;

    String strBoard;

    /**
     * Path of the current drag, or null when no drag is active; the value at its first cell
     * decides its colour and which endpoint may finish it.
     */
    ArrayList<Point> flowPath;

    /**
     * Cells of flowPath; the values are always 1 and only the keys matter. onDraw stops drawing a
     * committed flow at the first cell found here.
     */
    Hashtable<Point, Integer> flowPoints;

    /**
     * Owner of each cell: the committed flow list covering it, or null. It is indexed [x][y] like
     * gridGet.
     */
    Object[][] flowMap;

    /**
     * Committed flows. An ArrayList's hash depends on its contents, so a flow is removed from this
     * set before it is mutated and re-added afterwards.
     */
    HashSet<ArrayList<Point>> flowSet;

    public GameActivity gamelayer;

    int gridCount;

    /**
     * Floating circle shown under the finger while drawing; it is created by setupFlagView and
     * read by moveFlagView, which therefore needs it first.
     */
    RoundView circleView;

    public String problemPart;

    public String solutionPart;

    /**
     * Endpoint cells as (x, y), two consecutive entries per pair, so size / 2 is the number of
     * pairs.
     */
    ArrayList<Point> startPoints;

    /**
     * Solution flows normalized by formalizeFlow and keyed by flow2String, so they compare
     * directly with normalized player flows in showHint.
     */
    Hashtable<String, ArrayList<Point>> solutionFlows;

    /**
     * When true, touches are consumed but ignored, and the border is drawn thinner.
     */
    boolean viewOnly;

    public FlowView(Context context, int x, int y, boolean viewOnly, int paintSize) {
        super(context);
        // The border and grid-line colour comes from DataHandler for the last pack and is fixed
        // for this view's lifetime.
        int marginColor = DataHandler.checkAndReturnColor(DataHandler.getLast_pack(), context);
        this.strBoard = null;
        this.flowPath = null;
        this.flowPoints = new Hashtable<Point, Integer>();
        this.flowMap = new Object[16][16];
        this.flowSet = new HashSet<ArrayList<Point>>();
        this.listOfColors = new Hashtable<Integer, Integer>();
        this.gamelayer = null;
        this.gridGet = new int[16][16];
        // The default of 5 only lasts until parseBoardData reads the real size.
        this.gridCount = 5;
        this.circleView = null;
        this.problemPart = null;
        this.solutionPart = null;
        this.startPoints = new ArrayList<Point>();
        this.solutionFlows = new Hashtable<String, ArrayList<Point>>();
        this.colorList = new ArrayList<Integer>();
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.pack5)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.add4)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.pack6)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.pack7)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.pack9)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.pack8)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.add1)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.pack10)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.add3)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.add2)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.flow1)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.flow2)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.flow3)));
        this.colorList.add(Integer.valueOf(context.getResources().getColor(R.color.flow4)));
        this.colorList.add(Integer.valueOf(Color.rgb(81, 23, 42)));
        this.colorList.add(Integer.valueOf(Color.rgb(148, 52, 99)));
        this.colorList.add(Integer.valueOf(Color.CYAN));
        this.marginPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.marginPaint.setColor(marginColor);
        this.paintBist = new Paint();
        this.paintBist.setColor(Color.rgb(0, 0, 0));
        this.paintBist.setStyle(Paint.Style.FILL);
        this.dotpt = new Paint();
        this.dotpt.setColor(Color.rgb(243, 242, 247));
        this.dotpt.setStyle(Paint.Style.FILL);
        this.flowPaint = new Paint();
        this.flowPaint.setColor(Color.rgb(243, 242, 247));
        this.flowPaint.setStyle(Paint.Style.FILL);
        // Round caps smooth the joints between segment lines in onDraw.
        this.flowPaint.setStrokeCap(Paint.Cap.ROUND);
        this.viewOnly = viewOnly;
        // The view handles its own touches through onTouch.
        setOnTouchListener(this);
    }

    /**
     * Appends the cell and records the list as that cell's owner in flowMap; the list is mutated
     * in place.
     */
    protected void addPoint2Flow(ArrayList<Point> folovi_trenutni, int x, int y) {
        folovi_trenutni.add(new Point(x, y));
        setFlow(folovi_trenutni, x, y);
    }

    /**
     * Truncates flowPath at (x, y), removing that cell and everything after it from both flowPath
     * and flowPoints; if the cell is not on the path, nothing changes. For example, path P0..P3
     * cut at P2 leaves P0, P1. Points are removed from the tail, one per step.
     */
    protected void cutDrawingFlow(int x, int y) {
        int index = -1;
        int xs = 0;
        while (xs < this.flowPath.size()) {
            Point cp = this.flowPath.get(xs);
            if (cp.x == x && cp.y == y) {
                index = xs;
                break;
            }
            xs++;
        }
        if (index != -1) {
            int broj_tacaka_uklonjeno = this.flowPath.size() - index;
            for (int i = 0; i < broj_tacaka_uklonjeno; i++) {
                Point p = this.flowPath.get(this.flowPath.size() - 1);
                this.flowPoints.remove(p);
                this.flowPath.remove(this.flowPath.size() - 1);
            }
        }
    }

    /**
     * Same truncation for a committed flow, which also clears each removed cell's owner in flowMap
     * through removeLastPointFromFlow. A match at index 0 is cut only when cutFirst is true.
     */
    protected void cutFlow(ArrayList<Point> flow, int x, int y, boolean cutFirst) {
        int index = -1;
        int i = 0;
        while (i < flow.size()) {
            Point p = flow.get(i);
            if (p.x == x && p.y == y) {
                index = i;
                break;
            }
            i++;
        }
        // The first point is only cut away when explicitly allowed
        if (index != -1 && (cutFirst || index != 0)) {
            this.flowSet.remove(flow);
            int broj_tacaka_uklonjeno = flow.size() - index;
            for (int x2 = 0; x2 < broj_tacaka_uklonjeno; x2++) {
                removeLastPointFromFlow(flow);
            }
            this.flowSet.add(flow);
        }
    }

    /**
     * Finishes a drag: commits the path, plays the success sound if it joins a pair, counts the
     * move, refreshes the panel and checks for a solved board. It does nothing when no drag is
     * active.
     */
    protected void endDraw() {
        if (this.flowPath != null) {
            // Committing first cuts any crossed flows, so the solved check below sees the final
            // board.
            realizeDrawingFlow(this.flowPath);
            boolean isplaysound = false;
            if (this.flowPath.size() >= 2) {
                Point p1 = this.flowPath.get(0);
                Point p2 = this.flowPath.get(this.flowPath.size() - 1);
                if (p1.x != p2.x || p1.y != p2.y) {
                    boolean isFullFlow;
                    // A path joins its pair when both ends are different cells with the same
                    // positive value; this is the same test as isFullFlow.
                    if (this.gridGet[p1.x][p1.y] == this.gridGet[p2.x][p2.y] && this.gridGet[p1.x][p1.y] > 0) {
                        isFullFlow = true;
                    } else {
                        isFullFlow = false;
                    }
                    isplaysound = isFullFlow;
                }
            }
            if (isplaysound) {
                // The sound is suppressed when GameSaver reports sound off.
                isplaysound = !GameSaver.sharedInstance(this.gamelayer.getApplicationContext()).soundOff;
                if (isplaysound) {
                    this.gamelayer.playsound();
                }
            }
            // Clearing flowPoints lets onDraw show committed flows in full again.
            this.flowPoints.clear();
            this.flowPath = null;
            // Every finished drag counts as a move, even one that changed nothing.
            this.gamelayer.stepMoved++;
            invalidate();
            this.gamelayer.updatePanelStatus();
            this.gamelayer.updateUI();
            if (isSolved()) {
                this.gamelayer.levelCleared();
            }
        }
    }

    /**
     * Finds the other endpoint carrying the same value as (x, y) by scanning startPoints. It
     * returns (-1, -1) when no other endpoint shares the value.
     */
    protected Point findPairStartPoint(int x, int y) {
        int type = this.gridGet[x][y];
        for (int i = 0; i < this.startPoints.size(); i++) {
            Point pp = this.startPoints.get(i);
            int px = pp.x;
            int py = pp.y;
            if ((px != x || py != y) && this.gridGet[px][py] == type) {
                return pp;
            }
        }
        return new Point(-1, -1);
    }

    /**
     * Serializes cells as 1-based "row:col" joined by ";". For example (x=2, y=0), (2, 1) becomes
     * "1:3;2:3". A null or empty flow gives an empty string.
     */
    public String flow2String(ArrayList<Point> flow) {
        if (flow == null || flow.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flow.size(); i++) {
            Point cp = flow.get(i);
            sb.append(cp.y + 1);
            sb.append(":").append(cp.x + 1);
            if (i < flow.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Orients a flow so that it starts at the end with the smaller y, with ties going to the
     * smaller x. For example (3,2)…(1,2) has equal y and 3 >= 1, so it is reversed to start at
     * (1,2). Reversal builds a new list; otherwise the argument itself is returned. Lists of one
     * cell or fewer are returned unchanged.
     */
    public ArrayList<Point> formalizeFlow(ArrayList<Point> flov) {
        if (flov != null && flov.size() > 1) {
            Point p1 = flov.get(0);
            Point p2 = flov.get(flov.size() - 1);
            if (p1.y > p2.y || (p1.y == p2.y && p1.x >= p2.x)) {
                ArrayList<Point> new_flov = new ArrayList<Point>();
                for (int i = flov.size() - 1; i >= 0; i--) {
                    new_flov.add(flov.get(i));
                }
                flov = new_flov;
            }
        }
        return flov;
    }

    /**
     * Only the upper bound is checked, so callers must pass non-negative coordinates.
     */
    protected ArrayList<Point> getFlow(int x, int y) {
        if (x < 16 && y < 16) {
            return (ArrayList) this.flowMap[x][y];
        }
        return null;
    }

    /**
     * Number of endpoint pairs on the board.
     */
    public int getFlowCount() {
        return this.startPoints.size() / 2;
    }

    /**
     * Counts committed flows whose two ends join a matching pair.
     */
    protected int getFullFlowCount() {
        int pos = 0;
        Iterator<ArrayList<Point>> iterator = this.flowSet.iterator();
        while (iterator.hasNext()) {
            if (isFullFlow(iterator.next())) {
                pos++;
            }
        }
        return pos;
    }

    /**
     * Maps a 0-based colour index to a colour: indices 0–16 use the fixed palette. A larger index
     * gets a random colour the first time it is asked for, and later calls reuse the cached value.
     */
    protected int getNextPieColor(int colorPos) {
        int color;
        if (colorPos < this.colorList.size()) {
            color = this.colorList.get(colorPos).intValue();
        } else if (this.listOfColors.get(Integer.valueOf(colorPos)) != null) {
            color = this.listOfColors.get(Integer.valueOf(colorPos)).intValue();
        } else {
            Random r = new Random();
            color = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
            this.listOfColors.put(Integer.valueOf(colorPos), Integer.valueOf(color));
        }
        return color;
    }

    /**
     * True when the path has at least two cells and its ends are two different cells with the same
     * positive value; a path that starts and ends on one cell is false. moveDraw2Point uses it to
     * stop extending a path once it reaches its pair.
     */
    protected boolean isFlowCompleted(ArrayList<Point> flow) {
        boolean z = false;
        if (flow.size() >= 2) {
            Point p1 = flow.get(0);
            Point p2 = flow.get(flow.size() - 1);
            if (p1.x == p2.x && p1.y == p2.y) {
                return false;
            }
            if (this.gridGet[p1.x][p1.y] == this.gridGet[p2.x][p2.y] && this.gridGet[p1.x][p1.y] > 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Same test as isFlowCompleted, used when counting joined flows.
     */
    protected boolean isFullFlow(ArrayList<Point> flow) {
        boolean z = false;
        if (flow.size() >= 2) {
            Point p1 = flow.get(0);
            Point p2 = flow.get(flow.size() - 1);
            if (p1.x == p2.x && p1.y == p2.y) {
                return false;
            }
            if (this.gridGet[p1.x][p1.y] == this.gridGet[p2.x][p2.y] && this.gridGet[p1.x][p1.y] > 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Solved means every pair is joined and the flows together cover every cell. For example, a
     * 5×5 board with 3 pairs needs at least 3 full flows and 25 distinct cells. The HashSet
     * collapses repeated cells by Point equality.
     */
    protected boolean isSolved() {
        if (getFullFlowCount() < this.startPoints.size() / 2) {
            return false;
        }
        HashSet<Point> filledCells = new HashSet<Point>();
        Iterator<ArrayList<Point>> iterator = this.flowSet.iterator();
        while (iterator.hasNext()) {
            ArrayList<Point> f = iterator.next();
            for (int i = 0; i < f.size(); i++) {
                filledCells.add(f.get(i));
            }
        }
        if (filledCells.size() == this.gridCount * this.gridCount) {
            return true;
        }
        return false;
    }

    /**
     * Extends the current drag to (x, y) only if it is an orthogonal neighbour of the last cell.
     * Diagonal or skipped cells are ignored, so a fast drag that jumps cells drops those moves.
     */
    protected void moveDraw2Point(int x, int y) {
        if (this.flowPath != null && this.flowPath.size() > 0) {
            Point firstPoint = this.flowPath.get(0);
            Point lastPoint = this.flowPath.get(this.flowPath.size() - 1);
            // The move is accepted only when the column matches and the row differs by one, or the
            // row matches and the column differs by one.
            if ((x != lastPoint.x || (y != lastPoint.y + 1 && y != lastPoint.y - 1)) && (y != lastPoint.y || (x != lastPoint.x + 1 && x != lastPoint.x - 1))) {
                return;
            }
            // Stepping back onto the path retracts it: with P0..P3, a move to P2 cuts the path to
            // P0, P1, and P2 is re-added below.
            cutDrawingFlow(x, y);
            // Once the pair is joined, no new cells are added, but the cut above still allows
            // retracting.
            if (!isFlowCompleted(this.flowPath)) {
                int val = this.gridGet[x][y];
                // Empty cells and the path's own matching endpoint are allowed, while endpoints of
                // other pairs are blocked. Cells of other flows hold 0 here, so they can be
                // crossed; realizeDrawingFlow cuts those flows on commit.
                if (val == 0 || val == this.gridGet[firstPoint.x][firstPoint.y]) {
                    Point point = new Point(x, y);
                    this.flowPath.add(point);
                    this.flowPoints.put(point, Integer.valueOf(1));
                }
            }
            invalidate();
        }
    }

    /**
     * Places the floating circle at view-local (x, y) by adding the view's layout offset, and
     * sizes it to 1.4 cells with a 40 px minimum. For example, a 500 px width over 5 cells gives
     * cellSize 100 and a circle of 140; 20 px cells give 28, raised to 40. It also refreshes
     * cellSize and circleSize for onTouch.
     */
    public void moveFlagView(int x, int y) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
        x += layoutParams.x;
        y += layoutParams.y;
        int cellSize = ((AbsoluteLayout.LayoutParams) getLayoutParams()).width / this.gridCount;
        int circleSize = (int) Math.max(((double) cellSize) * 1.4d, 40.0d);
        AbsoluteLayout.LayoutParams circleParams = new AbsoluteLayout.LayoutParams(circleSize, circleSize, x, y);
        this.circleView.setLayoutParams(circleParams);
        this.circleView.updateCornerRadius(((float) circleSize) / 2.0f);
        if (this.cellSize != cellSize) {
            this.cellSize = cellSize;
        }
        if (this.circleSize != circleSize) {
            this.circleSize = circleSize;
        }
    }

    /**
     * Draws in layers, each over the last: black background, border, grid lines, committed flows
     * as tinted cells plus lines, the current drag, then endpoint dots.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = 4.0f;
        if (this.viewOnly) {
            margin = 2.0f;
        }
        float width = (float) this.viewWidth;
        float height = (float) this.viewHeight;
        this.marginPaint.setStrokeWidth(margin);
        this.paintBist.setColor(Color.rgb(0, 0, 0));
        canvas.drawPaint(this.paintBist);
        // Lines are inset by half the stroke so the whole border stays inside the view; the ±1
        // extensions overlap the corners.
        canvas.drawLine(margin / 2.0f, margin / 2.0f, (width - (margin / 2.0f)) + 1.0f, margin / 2.0f, this.marginPaint);
        canvas.drawLine(width - (margin / 2.0f), margin / 2.0f, width - (margin / 2.0f), (height - (margin / 2.0f)) + 1.0f, this.marginPaint);
        canvas.drawLine(width - (margin / 2.0f), height - (margin / 2.0f), (margin / 2.0f) - 1.0f, height - (margin / 2.0f), this.marginPaint);
        canvas.drawLine(margin / 2.0f, height - (margin / 2.0f), margin / 2.0f, (margin / 2.0f) - 1.0f, this.marginPaint);
        // Integer division of the layout width; for example 503 / 5 gives 100, leaving spare
        // pixels at the right and bottom edges.
        float cellSize = (float) (((AbsoluteLayout.LayoutParams) getLayoutParams()).width / this.gridCount);
        for (int i = 0; i < this.gridCount - 1; i++) {
            canvas.drawLine(((float) (i + 1)) * cellSize, margin / 2.0f, ((float) (i + 1)) * cellSize, height, this.marginPaint);
            canvas.drawLine(margin / 2.0f, ((float) (i + 1)) * cellSize, width, ((float) (i + 1)) * cellSize, this.marginPaint);
        }
        // Path lines are 30% of a cell wide.
        float lineWidth = 0.3f * cellSize;
        Iterator<ArrayList<Point>> iterator = this.flowSet.iterator();
        while (iterator.hasNext()) {
            ArrayList<Point> flow = iterator.next();
            Point flowStart = flow.get(0);
            int color = this.gridGet[flowStart.x][flowStart.y];
            this.flowPaint.setStrokeWidth(lineWidth);
            color = getNextPieColor(color - 1);
            // An alpha of 76 out of 255 gives each flow's cells a faint tint of its colour.
            this.paintBist.setColor(Color.argb(76, Color.red(color), Color.green(color), Color.blue(color)));
            for (int j = 0; j < flow.size(); j++) {
                Point pp = flow.get(j);
                canvas.drawRect(((float) pp.x) * cellSize + 1.0f, ((float) pp.y) * cellSize + 1.0f, ((float) pp.x) * cellSize + cellSize, ((float) pp.y) * cellSize + cellSize, this.paintBist);
            }
            this.flowPaint.setColor(color);
            for (int x = 1; x < flow.size(); x++) {
                Point p1 = flow.get(x - 1);
                Point p2 = flow.get(x);
                // Drawing stops at the first cell the current drag covers, hiding the crossed part
                // and everything after it, which is the same cut realizeDrawingFlow applies on
                // commit.
                if (this.flowPoints.containsKey(p2)) {
                    break;
                }
                canvas.drawLine(((float) (((double) p1.x) + 0.5d)) * cellSize, ((float) (((double) p1.y) + 0.5d)) * cellSize, ((float) (((double) p2.x) + 0.5d)) * cellSize, ((float) (((double) p2.y) + 0.5d)) * cellSize, this.flowPaint);
                // A circle at each joint fills the gap between consecutive segments; its radius is
                // a pixel under half the stroke.
                canvas.drawCircle(((float) (((double) p2.x) + 0.5d)) * cellSize, ((float) (((double) p2.y) + 0.5d)) * cellSize, (lineWidth / 2.0f) - 1.0f, this.flowPaint);
            }
        }
        if (this.flowPath != null) {
            Point startPoint = this.flowPath.get(0);
            int color = getNextPieColor(this.gridGet[startPoint.x][startPoint.y] - 1);
            this.flowPaint.setStrokeWidth(lineWidth);
            this.flowPaint.setColor(color);
            this.flowPaint.setStrokeCap(Paint.Cap.ROUND);
            for (int f = 1; f < this.flowPath.size(); f++) {
                Point point = this.flowPath.get(f - 1);
                Point point2 = this.flowPath.get(f);
                canvas.drawLine(((float) (((double) point.x) + 0.5d)) * cellSize, ((float) (((double) point.y) + 0.5d)) * cellSize, ((float) (((double) point2.x) + 0.5d)) * cellSize, ((float) (((double) point2.y) + 0.5d)) * cellSize, this.flowPaint);
                canvas.drawCircle(((float) (((double) point2.x) + 0.5d)) * cellSize, ((float) (((double) point2.y) + 0.5d)) * cellSize, (lineWidth / 2.0f) - 1.0f, this.flowPaint);
            }
        }
        // For a 100 px cell the radius value is 70 and dots are drawn with half of it, 35 px,
        // wider than the 30 px line.
        float radius = (float) ((int) (((double) cellSize) * 0.7d));
        for (int x1 = 0; x1 < this.gridCount; x1++) {
            for (int y = 0; y < this.gridCount; y++) {
                float centerX = (float) (((double) cellSize) * (((double) x1) + 0.5d));
                float centerY = (float) (((double) cellSize) * (((double) y) + 0.5d));
                if (this.gridGet[x1][y] > 0 && this.gridGet[x1][y] < PossibleCells) {
                    this.dotpt.setColor(getNextPieColor(this.gridGet[x1][y] - 1));
                    canvas.drawCircle(centerX, centerY, radius / 2.0f, this.dotpt);
                }
            }
        }
    }

    /**
     * Records the new size and the layout position that onTouch uses. The moveFlagView call
     * refreshes cellSize and circleSize for the new layout width.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.topLeft = new Point(((AbsoluteLayout.LayoutParams) getLayoutParams()).x, ((AbsoluteLayout.LayoutParams) getLayoutParams()).y);
        moveFlagView(128, 24);
    }

    /**
     * Converts a touch into a cell and routes it: down starts a drag, move extends it, and up
     * finishes it. It always returns true so the view keeps receiving the gesture.
     */
    public boolean onTouch(View v, MotionEvent e) {
        if (this.viewOnly) {
            return true;
        }
        // Raw screen coordinates minus the view's layout position give view-local pixels.
        Point point = new Point(((int) e.getRawX()) - this.topLeft.x, ((int) e.getRawY()) - this.topLeft.y);
        int numberX = point.x / this.cellSize;
        int numberY = point.y / this.cellSize;
        // A finger lifted off the board still ends the drawing
        if (e.getAction() == MotionEvent.ACTION_UP || (numberX >= 0 && numberX < this.gridCount && numberY >= 0 && numberY < this.gridCount)) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startDrawAtPoint(numberX, numberY, point, true);
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (this.flowPath != null) {
                    // The circle follows the finger, centred by subtracting half its size.
                    moveFlagView(point.x - (this.circleSize / 2), point.y - (this.circleSize / 2));
                    moveDraw2Point(numberX, numberY);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP && this.flowPath != null) {
                this.circleView.setVisibility(View.INVISIBLE);
                endDraw();
            }
        }
        return true;
    }

    /**
     * Reads "N;r:c;r:c;…": N is the grid size, followed by pairs of 1-based row:col endpoints,
     * with pair k getting value k. For example "5;1:1;5:5" sets gridCount to 5 and gridGet[0][0] =
     * gridGet[4][4] = 1. Non-numeric parts throw NumberFormatException, which this method does not
     * catch.
     */
    public boolean parseBoardData(String data) {
        String[] sd = data.split(";");
        // The size token plus whole pairs makes the token count odd and greater than 1.
        if (sd.length <= 1 || sd.length % 2 != 1) {
            return false;
        }
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                this.gridGet[i][j] = 0;
            }
        }
        this.startPoints.clear();
        this.gridCount = Integer.parseInt(sd[0]);
        int color = 1;
        for (int index = 1; index < sd.length; index += 2) {
            String[] ss = sd[index].split(":");
            Point p1 = new Point(Integer.parseInt(ss[0]) - 1, Integer.parseInt(ss[1]) - 1);
            // The row becomes y and the column becomes x, matching the [x][y] layout of gridGet.
            this.gridGet[p1.y][p1.x] = color;
            this.startPoints.add(new Point(p1.y, p1.x));
            ss = sd[index + 1].split(":");
            Point p2 = new Point(Integer.parseInt(ss[0]) - 1, Integer.parseInt(ss[1]) - 1);
            this.gridGet[p2.y][p2.x] = color;
            this.startPoints.add(new Point(p2.y, p2.x));
            color++;
        }
        // All old ownership and flows are dropped so no paths from a previous board survive.
        for (int i2 = 0; i2 < 16; i2++) {
            for (int j2 = 0; j2 < 16; j2++) {
                this.flowMap[i2][j2] = null;
            }
        }
        // Refreshes cellSize for the new gridCount.
        moveFlagView(0, 0);
        this.flowPath = null;
        this.flowPoints.clear();
        this.flowSet.clear();
        return true;
    }

    /**
     * Splits "board=solution" on "=" and parses both parts before combining the results. When no
     * single solution part is present, old solution flows are cleared but solutionPart is left as
     * it was.
     */
    public boolean parseData(String data) {
        this.strBoard = data;
        String[] sd = this.strBoard.split("=");
        this.problemPart = sd[0];
        boolean isBoardFine = parseBoardData(sd[0]);
        boolean isSolutionFine = true;
        if (sd.length == 2) {
            this.solutionPart = sd[1];
            isSolutionFine = parseSolutionData(sd[1]);
        } else {
            this.solutionFlows.clear();
        }
        if (!isBoardFine || !isSolutionFine) {
            return false;
        }
        return true;
    }

    /**
     * Splits on "|", escaped because split takes a regex. Each part is a "row:col;…" flow,
     * normalized and keyed by its string form, so duplicate flows collapse into one entry.
     */
    public boolean parseSolutionData(String sd) {
        this.solutionFlows.clear();
        String[] flows = sd.split("\\|");
        if (flows.length == 0) {
            return false;
        }
        for (int i = 0; i < flows.length; i++) {
            ArrayList<Point> f = formalizeFlow(string2Flow(flows[i]));
            this.solutionFlows.put(flow2String(f), f);
        }
        return true;
    }

    /**
     * Commits a path: every cell it covers is taken from whichever other flow held it, cutting
     * that flow from the cell onward, including its first cell. The cell is then assigned to this
     * path in flowMap.
     */
    protected void realizeDrawingFlow(ArrayList<Point> flow) {
        for (int i = 0; i < flow.size(); i++) {
            Point cp = flow.get(i);
            ArrayList<Point> flovo = getFlow(cp.x, cp.y);
            if (!(flovo == null || flovo == flow)) {
                cutFlow(flovo, cp.x, cp.y, true);
            }
            setFlow(flow, cp.x, cp.y);
        }
        this.flowSet.add(flow);
    }

    /**
     * Clears the cells' owners and removes the flow from flowSet before emptying it, because
     * clearing changes its hash. Emptying it in place means any other holder of the list also sees
     * it empty.
     */
    protected void removeFlow(ArrayList<Point> flow) {
        for (int i = 0; i < flow.size(); i++) {
            Point cp = flow.get(i);
            setFlow(null, cp.x, cp.y);
        }
        this.flowSet.remove(flow);
        flow.clear();
    }

    /**
     * Pops the tail cell and clears its owner; an empty flow is left unchanged.
     */
    protected void removeLastPointFromFlow(ArrayList<Point> flow) {
        if (flow.size() > 0) {
            Point p = flow.get(flow.size() - 1);
            flow.remove(flow.size() - 1);
            setFlow(null, p.x, p.y);
        }
    }

    protected void setFlow(ArrayList<Point> novi_flov, int x, int y) {
        if (x < 16 && y < 16) {
            this.flowMap[x][y] = novi_flov;
        }
    }

    /**
     * Creates the floating circle hidden and adds it to the same AbsoluteLayout as the board, so
     * both share parent coordinates. It needs an Activity context with a mainGameLayout and
     * AbsoluteLayout params on this view, and must run before moveFlagView is used.
     */
    public void setupFlagView() {
        this.circleView = new RoundView(getContext(), 30, 30);
        AbsoluteLayout mainGameLayout = ((Activity) getContext()).findViewById(R.id.mainGameLayout);
        moveFlagView(0, 0);
        this.circleView.setVisibility(View.INVISIBLE);
        mainGameLayout.addView(this.circleView);
    }

    /**
     * Picks a solution flow the player has not drawn exactly (compared in normalized form) and
     * draws it for them.
     */
    public void showHint() {
        if (this.solutionFlows != null && this.solutionFlows.size() != 0) {
            Hashtable<String, ArrayList<Point>> usedFlows = new Hashtable<String, ArrayList<Point>>();
            Iterator<ArrayList<Point>> iterator = this.flowSet.iterator();
            while (iterator.hasNext()) {
                ArrayList<Point> flow = formalizeFlow(iterator.next());
                usedFlows.put(flow2String(flow), flow);
            }

            ArrayList<Point> betterFlow = null;
            Enumeration<String> enumeration = this.solutionFlows.keys();
            while (enumeration.hasMoreElements()) {
                String key = enumeration.nextElement();
                ArrayList<Point> candidateFlow = this.solutionFlows.get(key);
                // The longest unmatched flow wins; ties fall to Hashtable enumeration order.
                if (!usedFlows.containsKey(key) && (betterFlow == null || candidateFlow.size() > betterFlow.size())) {
                    betterFlow = candidateFlow;
                }
            }
            if (betterFlow != null) {
                simulateDrawingFlow(betterFlow);
            }
        }
    }

    /**
     * Replays a flow as a hidden-circle drag, so it counts as a move and may play the sound or
     * clear the level. Consecutive cells must be orthogonal neighbours, or moveDraw2Point drops
     * them. A one-cell flow starts and ends in the same iteration.
     */
    protected void simulateDrawingFlow(ArrayList<Point> flow) {
        for (int i = 0; i < flow.size(); i++) {
            Point point = flow.get(i);
            if (i == 0) {
                startDrawAtPoint(point.x, point.y, new Point(0, 0), false);
            } else {
                moveDraw2Point(point.x, point.y);
            }
            if (i == flow.size() - 1) {
                endDraw();
            }
        }
    }

    /**
     * Begins a drag at a cell: an endpoint starts a new path for its pair, and a cell on a
     * committed flow resumes that flow from there. An empty, unowned cell starts nothing.
     */
    protected void startDrawAtPoint(int x, int y, Point screenLocation, boolean withFinger) {
        if (!withFinger) {
            this.circleView.setVisibility(View.INVISIBLE);
        }
        int type = this.gridGet[x][y];
        if (type >= 0) {
            ArrayList<Point> folovi = getFlow(x, y);
            if (withFinger) {
                moveFlagView(screenLocation.x - (this.circleSize / 2), screenLocation.y - (this.circleSize / 2));
            }
            if (type > 0) {
                if (withFinger) {
                    this.circleView.changeColor(getNextPieColor(type - 1));
                }
            } else if (folovi != null) {
                Point startPoint = folovi.get(0);
                int startValue = this.gridGet[startPoint.x][startPoint.y];
                if (withFinger) {
                    this.circleView.changeColor(getNextPieColor(startValue - 1));
                }
            }
            // A new path from either endpoint replaces the pair's existing path, so flows through
            // this cell and through its partner are both discarded.
            if (type > 0 && type < PossibleCells) {
                ArrayList<Point> flow = getFlow(x, y);
                if (flow != null) {
                    removeFlow(flow);
                }
                Point parPoint = findPairStartPoint(x, y);
                ArrayList<Point> parFlow = getFlow(parPoint.x, parPoint.y);
                if (parFlow != null) {
                    removeFlow(parFlow);
                }
                Point cp = new Point(x, y);
                this.flowPath = new ArrayList<Point>();
                this.flowPath.add(cp);
                this.flowPoints.put(cp, Integer.valueOf(1));
                if (withFinger) {
                    this.circleView.setVisibility(View.VISIBLE);
                }
                invalidate();
            } else if (folovi != null) {
                int i;
                for (i = 0; i < folovi.size(); i++) {
                    Point p = folovi.get(i);
                    setFlow(null, p.x, p.y);
                }
                // The flow leaves flowSet before cutDrawingFlow mutates it, since its hash would
                // change.
                this.flowSet.remove(folovi);
                this.flowPath = folovi;
                cutDrawingFlow(x, y);
                this.flowPath.add(new Point(x, y));
                for (i = 0; i < this.flowPath.size(); i++) {
                    Point pt = this.flowPath.get(i);
                    this.flowPoints.put(pt, Integer.valueOf(1));
                }
                if (withFinger) {
                    this.circleView.setVisibility(View.VISIBLE);
                }
                invalidate();
            }
        }
    }

    /**
     * Parses 1-based "row:col;…" into Point(col-1, row-1), the inverse of flow2String; for example
     * "1:3;2:3" becomes (2,0), (2,1).
     */
    public ArrayList<Point> string2Flow(String strFlow) {
        ArrayList<Point> novi_flov = new ArrayList<Point>();
        String[] cellov = strFlow.split(";");
        for (int i = 0; i < cellov.length; i++) {
            String[] f = cellov[i].split(":");
            novi_flov.add(new Point(Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]) - 1));
        }
        return novi_flov;
    }
}
