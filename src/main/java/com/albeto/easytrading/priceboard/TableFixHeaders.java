package com.albeto.easytrading.priceboard;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling table with a fixed header row (row -1), a fixed first column (column -1) and their
 * corner cell (-1, -1). The body scrolls in both directions under the headers. Only the cells on
 * screen exist; a cell that scrolls out goes to the Recycler and is handed back to the adapter as
 * convertView for a cell of the same view type.
 */
public class TableFixHeaders extends ViewGroup {
    /**
     * The on-screen body cells (neither header row nor fixed column): one list per visible row, top
     * to bottom, each in column order. Rebuilt on every layout, scroll and data change.
     */
    public List<List<View>> bodyViewTable = new ArrayList<List<View>>();

    private TableAdapter adapter;
    private Recycler recycler;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };
    /** True until the cells and sizes have been rebuilt after setAdapter or a data change. */
    private boolean dataChanged;

    /** widths[column + 1] and heights[row + 1], as the adapter gave them. */
    private int[] widths = {0};
    private int[] heights = {0};
    /** columnStarts[c] is the x of body column c inside the body; the last entry is the body width. */
    private int[] columnStarts = {0};
    /** rowStarts[r] is the y of body row r inside the body; the last entry is the body height. */
    private int[] rowStarts = {0};

    /** How far the body is scrolled, in pixels. */
    private int offsetX, offsetY;
    /** Body row and column of bodyViewTable.get(0).get(0). */
    private int firstRow, firstColumn;
    private View cornerView;
    /** Column -1 of each row in bodyViewTable. */
    private List<View> rowHeaderViews = new ArrayList<View>();
    /** Row -1 of each column in a bodyViewTable row. */
    private List<View> columnHeaderViews = new ArrayList<View>();
    /** Set while cells are created and placed, so their layout requests do not reach the parents. */
    private boolean inFill;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        stopFling();
        removeAllViewsInLayout();
        cornerView = null;
        rowHeaderViews = new ArrayList<View>();
        columnHeaderViews = new ArrayList<View>();
        bodyViewTable = new ArrayList<List<View>>();
        offsetX = 0;
        offsetY = 0;
        this.adapter = adapter;
        recycler = null;
        if (adapter != null) {
            recycler = new Recycler(adapter.getViewTypeCount());
            adapter.registerDataSetObserver(observer);
        }
        onDataChanged();
    }

    /**
     * Rebuilds every cell at once when the table already has a size, so bodyViewTable holds the new
     * cells right after notifyDataSetChanged; the layout pass then only places them again.
     */
    private void onDataChanged() {
        dataChanged = true;
        if (getWidth() > 0 && getHeight() > 0) {
            refill();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            readSizes();
        }
        int contentWidth = widths[0] + columnStarts[columnStarts.length - 1];
        int contentHeight = heights[0] + rowStarts[rowStarts.length - 1];
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
                resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        refill();
    }

    @Override
    public void requestLayout() {
        if (!inFill) {
            super.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFling();
        super.onDetachedFromWindow();
    }

    private void readSizes() {
        int columns = adapter == null ? 0 : adapter.getColumnCount();
        int rows = adapter == null ? 0 : adapter.getRowCount();
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        columnStarts = new int[columns + 1];
        rowStarts = new int[rows + 1];
        if (adapter == null) {
            return;
        }
        for (int column = -1; column < columns; column++) {
            widths[column + 1] = adapter.getWidth(column);
        }
        for (int row = -1; row < rows; row++) {
            heights[row + 1] = adapter.getHeight(row);
        }
        for (int column = 0; column < columns; column++) {
            columnStarts[column + 1] = columnStarts[column] + widths[column + 1];
        }
        for (int row = 0; row < rows; row++) {
            rowStarts[row + 1] = rowStarts[row] + heights[row + 1];
        }
    }

    private int maxOffsetX() {
        return Math.max(0, columnStarts[columnStarts.length - 1] - (getWidth() - widths[0]));
    }

    private int maxOffsetY() {
        return Math.max(0, rowStarts[rowStarts.length - 1] - (getHeight() - heights[0]));
    }

    /**
     * After a data change recycles every cell and rereads the sizes; then clamps the scroll and
     * fills the screen.
     */
    private void refill() {
        if (dataChanged) {
            recycleAll();
            readSizes();
            dataChanged = false;
        }
        offsetX = Math.max(0, Math.min(offsetX, maxOffsetX()));
        offsetY = Math.max(0, Math.min(offsetY, maxOffsetY()));
        fill();
    }

    private void recycleAll() {
        for (List<View> cells : bodyViewTable) {
            for (View cell : cells) {
                recycle(cell);
            }
        }
        for (View cell : rowHeaderViews) {
            recycle(cell);
        }
        for (View cell : columnHeaderViews) {
            recycle(cell);
        }
        if (cornerView != null) {
            recycle(cornerView);
            cornerView = null;
        }
        bodyViewTable = new ArrayList<List<View>>();
        rowHeaderViews = new ArrayList<View>();
        columnHeaderViews = new ArrayList<View>();
        firstRow = 0;
        firstColumn = 0;
    }

    /** Index of the first cell that ends after offset. */
    private static int firstVisible(int[] starts, int offset) {
        int index = 0;
        while (index < starts.length - 1 && starts[index + 1] <= offset) {
            index++;
        }
        return index;
    }

    /** Index after the last cell that starts before limit. */
    private static int endVisible(int[] starts, int first, int limit) {
        int index = first;
        while (index < starts.length - 1 && starts[index] < limit) {
            index++;
        }
        return index;
    }

    /**
     * Recycles the cells that left the screen, asks the adapter for the ones that came in, keeps
     * the others, and places them all.
     */
    private void fill() {
        if (adapter == null) {
            return;
        }
        inFill = true;
        try {
            int headerWidth = widths[0];
            int headerHeight = heights[0];
            int bodyWidth = getWidth() - headerWidth;
            int bodyHeight = getHeight() - headerHeight;

            int newFirstColumn = firstVisible(columnStarts, offsetX);
            int newEndColumn = bodyWidth > 0 ? endVisible(columnStarts, newFirstColumn, offsetX + bodyWidth) : newFirstColumn;
            int newFirstRow = firstVisible(rowStarts, offsetY);
            int newEndRow = bodyHeight > 0 ? endVisible(rowStarts, newFirstRow, offsetY + bodyHeight) : newFirstRow;
            int oldEndColumn = firstColumn + columnHeaderViews.size();
            int oldEndRow = firstRow + rowHeaderViews.size();

            for (int i = 0; i < rowHeaderViews.size(); i++) {
                int row = firstRow + i;
                boolean rowStays = row >= newFirstRow && row < newEndRow;
                List<View> cells = bodyViewTable.get(i);
                for (int j = 0; j < cells.size(); j++) {
                    int column = firstColumn + j;
                    if (!rowStays || column < newFirstColumn || column >= newEndColumn) {
                        recycle(cells.get(j));
                    }
                }
                if (!rowStays) {
                    recycle(rowHeaderViews.get(i));
                }
            }
            for (int j = 0; j < columnHeaderViews.size(); j++) {
                int column = firstColumn + j;
                if (column < newFirstColumn || column >= newEndColumn) {
                    recycle(columnHeaderViews.get(j));
                }
            }

            // Body cells go below everything, headers below the corner, the corner on top.
            if (cornerView == null) {
                cornerView = obtain(-1, -1, -1);
            }
            List<View> newColumnHeaders = new ArrayList<View>();
            for (int column = newFirstColumn; column < newEndColumn; column++) {
                newColumnHeaders.add(column >= firstColumn && column < oldEndColumn
                        ? columnHeaderViews.get(column - firstColumn)
                        : obtain(-1, column, getChildCount() - 1));
            }
            List<View> newRowHeaders = new ArrayList<View>();
            List<List<View>> newBody = new ArrayList<List<View>>();
            for (int row = newFirstRow; row < newEndRow; row++) {
                boolean rowWasShown = row >= firstRow && row < oldEndRow;
                newRowHeaders.add(rowWasShown
                        ? rowHeaderViews.get(row - firstRow)
                        : obtain(row, -1, getChildCount() - 1));
                List<View> cells = new ArrayList<View>();
                for (int column = newFirstColumn; column < newEndColumn; column++) {
                    cells.add(rowWasShown && column >= firstColumn && column < oldEndColumn
                            ? bodyViewTable.get(row - firstRow).get(column - firstColumn)
                            : obtain(row, column, 0));
                }
                newBody.add(cells);
            }
            columnHeaderViews = newColumnHeaders;
            rowHeaderViews = newRowHeaders;
            bodyViewTable = newBody;
            firstColumn = newFirstColumn;
            firstRow = newFirstRow;

            place(cornerView, 0, 0, headerWidth, headerHeight);
            for (int j = 0; j < columnHeaderViews.size(); j++) {
                int column = firstColumn + j;
                place(columnHeaderViews.get(j), headerWidth + columnStarts[column] - offsetX, 0,
                        widths[column + 1], headerHeight);
            }
            for (int i = 0; i < rowHeaderViews.size(); i++) {
                int row = firstRow + i;
                int top = headerHeight + rowStarts[row] - offsetY;
                int height = heights[row + 1];
                place(rowHeaderViews.get(i), 0, top, headerWidth, height);
                List<View> cells = bodyViewTable.get(i);
                for (int j = 0; j < cells.size(); j++) {
                    int column = firstColumn + j;
                    place(cells.get(j), headerWidth + columnStarts[column] - offsetX, top,
                            widths[column + 1], height);
                }
            }
        } finally {
            inFill = false;
        }
        invalidate();
    }

    /** Gets the cell from the adapter, reusing a recycled view of its type, and adds it at index. */
    private View obtain(int row, int column, int index) {
        int type = adapter.getItemViewType(row, column);
        View convertView = type == TableAdapter.IGNORE_ITEM_VIEW_TYPE ? null : recycler.getRecycledView(type);
        View view = adapter.getView(row, column, convertView, this);
        addViewInLayout(view, index, new CellLayoutParams(type), true);
        return view;
    }

    private void recycle(View view) {
        removeViewInLayout(view);
        int type = ((CellLayoutParams) view.getLayoutParams()).viewType;
        if (type != TableAdapter.IGNORE_ITEM_VIEW_TYPE) {
            recycler.addRecycledView(view, type);
        }
    }

    private static void place(View view, int left, int top, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
    }

    /** Scrolls the body to (x, y), clamped to its content. */
    private void moveTo(int x, int y) {
        if (x == offsetX && y == offsetY && !dataChanged) {
            return;
        }
        offsetX = x;
        offsetY = y;
        refill();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? offsetX > 0 : offsetX < maxOffsetX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? offsetY > 0 : offsetY < maxOffsetY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMovement(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMovement(event);
                if (dragging) {
                    // Whole pixels move the table; the remainder stays in lastX / lastY.
                    int dx = (int) (lastX - event.getX());
                    int dy = (int) (lastY - event.getY());
                    lastX -= dx;
                    lastY -= dy;
                    moveTo(offsetX + dx, offsetY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) -velocityTracker.getXVelocity();
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity) {
                        scroller.fling(offsetX, offsetY, velocityX, velocityY, 0, maxOffsetX(), 0, maxOffsetY());
                        postOnAnimation(flingRunnable);
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent event) {
        stopFling();
        dragging = false;
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /** Records a move; past the touch slop the gesture becomes a drag. */
    private void trackMovement(MotionEvent event) {
        if (velocityTracker == null) {
            startTouch(event);
        } else {
            velocityTracker.addMovement(event);
        }
        if (!dragging && pastTouchSlop(event)) {
            startDrag(event);
        }
    }

    private boolean pastTouchSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        lastX = event.getX();
        lastY = event.getY();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void stopFling() {
        scroller.forceFinished(true);
        removeCallbacks(flingRunnable);
    }

    /** Remembers each cell's view type, so it is recycled under that type. */
    private static class CellLayoutParams extends LayoutParams {
        final int viewType;

        CellLayoutParams(int viewType) {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.viewType = viewType;
        }
    }
}
