/*
 * Feeds an expandable sticky-header list with two sections. Current items are tagged "a" and
 * history items "z", and both are flattened into one row list that each notifyDataSetChanged
 * rebuilds from the source lists. The history can be narrowed by a start date picked from the
 * history header, and each rebuild reruns that filter. Each row is bound by one of two setup
 * methods, which colour prices and profit, show target markers from the item's bit state and
 * attach click handlers that open the stock detail or profit chart page through the shared main
 * activity. A separately started timer makes current rows flash by counting down values in a
 * shared map.
 */
package com.albeto.easytrading;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List adapter with two sticky sections: current items tagged "a", followed by history tagged "z".
 * mAllISmatTItem holds the rows and mSectionTags their tags, always the same length.
 */
public class SmartVN30Adapter extends BaseAdapter implements StickyListHeadersAdapter,
	SectionIndexer
{
    private final Context mContext;
    /**
     * Built once from the constructor's context and used to inflate both row layouts and the
     * header layout.
     */
    private LayoutInflater mInflater;
    
	// start date of the history filter, null when not filtered
	Date dateChosse = null;

    /**
     * Only the blink timer reads this, to find the on-screen view of a row.
     */
    ExpandableStickyListHeadersListView mListView = null;

    // blinking of updated rows
    Timer mTimer = null;
    /**
     * Task run every 500 ms by mTimer; replaced each time startStopTimer starts a new timer.
     */
    TimerTask mTask = null;
    /**
     * Maps an item ID to a blink counter. On each tick the timer task lowers every counter of 20
     * or more by 20, and it reads the map afresh each tick, so a counter raised from outside is
     * picked up on the next tick. When the map is null, startStopTimer starts no timer.
     */
    HashMap<String, Integer> mHashMap = null;

    // date shown in the date picker
    int year;
    /**
     * Zero-based, as both Calendar.MONTH and DatePickerDialog use; one is added only when the
     * filter date string is built.
     */
    int month;
    int day;

    /**
     * Current items as passed by the caller, kept by reference. They fill section "a" in order
     * from position 0, so an index here equals the adapter position, which the blink timer relies
     * on.
     */
    private ArrayList<SmartVN30Item> mSmatTItem;
    /**
     * Full history as passed by the caller, kept by reference. When it is null, an empty history
     * section gets no placeholder row.
     */
    private ArrayList<SmartVN30Item> mSmatTItemHistory;
    /**
     * History rows actually shown: a copy of mSmatTItemHistory, or the subset kept by
     * checkDateFormHistory while dateChosse is set. Null when the constructor received a null
     * history.
     */
    private ArrayList<SmartVN30Item> mSmatTItemHistoryChosseDate;
    /**
     * Flattened rows in display order, current then history, including hidden "NONE" placeholders.
     * getSectionIndices appends to it, so it must be empty before each rebuild.
     */
    private ArrayList<SmartVN30Item> mAllISmatTItem;
    /**
     * Adapter positions where each section starts, e.g. {0, 3}. Null when there is no history row
     * to show, in which case the section lookups fall back to 0.
     */
    private int[] mSectionIndices;
    /**
     * One letter per entry of mSectionIndices, taken from the tag at that start position.
     */
    private Character[] mSectionLetters;
    /**
     * Rebuilt by getSectionIndices and read by getView, getHeaderView and getHeaderId for each
     * position.
     */
    private ArrayList<String> mSectionTags;

    /**
     * Only changes the title text of the current-items header.
     */
    private Boolean mIsAdmin = false;

    /**
     * Keeps the caller's lists by reference, copies the history into the shown-history list,
     * builds the rows once and seeds the picker date with today. mAllISmatTItem is created before
     * getSectionIndices runs because that method appends to it.
     */
    public SmartVN30Adapter(Context context,
    		ExpandableStickyListHeadersListView listView,
                            ArrayList<SmartVN30Item> aListSmartT,
                            ArrayList<SmartVN30Item> aListSmartTHistory,
                            HashMap<String, Integer> hashMap,
                            Boolean aIsAdmin)
    {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mSmatTItem = aListSmartT;
        mSmatTItemHistory = aListSmartTHistory;
        mListView = listView;
        mHashMap = hashMap;

        mIsAdmin = aIsAdmin;

        // At first every history item is shown, until a date is picked.
        if (mSmatTItemHistory != null)
        {
            mSmatTItemHistoryChosseDate = new ArrayList<SmartVN30Item>();
            for (int i = 0; i < mSmatTItemHistory.size(); i++)
            {
                mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
            }
        }
        mAllISmatTItem = new ArrayList<SmartVN30Item>();

        mSectionTags = new ArrayList<String>();
        // When the shown history is empty this returns null and mSectionLetters stays null, so
        // getSections returns null until a later rebuild finds history rows.
        mSectionIndices = getSectionIndices();

        Calendar calendar = Calendar.getInstance();
        year  = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        if( mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
    }

    /**
     * Rebuilds everything from the source lists before observers are told. Both row lists are
     * cleared because getSectionIndices only appends. The shown history is then either refiltered
     * by dateChosse or recopied from the full history, so changes made to the caller's lists
     * appear here.
     */
    @Override
    public void notifyDataSetChanged() {
        mSectionTags.clear();
        mAllISmatTItem.clear();
        
        if (dateChosse != null) {
        	checkDateFormHistory();
        	mSectionTags.clear();
            mAllISmatTItem.clear();
        } else {
        	 // no date filter: show the whole history
            if (mSmatTItemHistory != null) {
            	mSmatTItemHistoryChosseDate.clear();
                for (int i = 0; i < mSmatTItemHistory.size(); i++)
                {
                    mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
                }
            }
		}
        // If this rebuild yields null sections, the previous mSectionLetters are kept as they
        // were.
        mSectionIndices = getSectionIndices();
        if( mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }

        // The qualified super call reaches BaseAdapter's notify; an unqualified call would recurse
        // into this override.
        SmartVN30Adapter.super.notifyDataSetChanged();
    }

    /**
     * Cancels any running blink timer and, when asked and a counter map exists, starts a new one
     * that ticks at once and then every 500 ms on a background thread. Passing false only stops
     * the timer; passing true twice still leaves a single timer running.
     */
    public void startStopTimer(boolean bSstart) {
        // stop timer
        if (mTimer != null) {

            mTimer.cancel();
            mTimer = null;
        }

        if (bSstart && mHashMap != null) {

            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread and walks the caller's map directly, changing
                    // values in place through the entries.
                    for (Map.Entry<String, Integer> entry : mHashMap.entrySet()) {

                        // Counters below 20 are skipped and no longer lowered, so a counter of 30
                        // is processed once, drops to 10 and then stays there.
                        if (entry.getValue() < 20) {
                            continue;
                        }

                        // find the row of the item
                        int foundRow = -1;
                        // Matched by ID against the current items only, so history rows never
                        // blink. Because section "a" starts at 0, foundRow is also the adapter
                        // position.
                        for (SmartVN30Item value : mSmatTItem) {
                            if (value.getID().equals(entry.getKey())) {
                                foundRow = mSmatTItem.indexOf(value);
                                break;
                            }
                        }

                        if (foundRow >= 0) {
                            final Map.Entry<String, Integer> finalEntry = entry;
                            final int finalIndex = foundRow;
                            // Views may only be touched on the UI thread, so the colour change is
                            // posted there. The timer thread goes on to lower the counter without
                            // waiting.
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // Visible positions are read when the runnable runs on the UI
                                    // thread, not when the tick found the row.
                                    int firstVisible = mListView.getFirstVisiblePosition();
                                    int lastVisible = mListView.getLastVisiblePosition();

                                    // Rows off screen have no view to recolour and are left alone.
                                    if (finalIndex < firstVisible || finalIndex > lastVisible) {
                                        // list item is either entirely above or
                                        // below the screen
                                    } else {
                                        // The first child of the list view is taken as the
                                        // container of the row views, and the row is picked by its
                                        // offset from the first visible position; row 7 with first
                                        // visible 5 is child 2.
                                        View list_item = mListView.getChildAt(0);
                                        list_item = ((ViewGroup) list_item).getChildAt(finalIndex
                                                - firstVisible);

                                        if (list_item != null) {
                                            // countLoop = counter / 20 sets the phase. A counter
                                            // of 80 gives 4, which is even and at least 40, so the
                                            // row turns blue. A counter of 60 gives 3, and the row
                                            // returns to its stripe colour: colorCell1 for even
                                            // rows and colorCell2 for odd rows. Lowering by 20
                                            // each tick alternates the two every 500 ms, and a
                                            // counter below 40 never gives blue.
                                            int countLoop = finalEntry.getValue() / 20;

                                            TableRow trLayout = (TableRow) list_item
                                                    .findViewById(R.id.tblRow);

                                            // Only the inner table row is recoloured, not the row
                                            // view itself.
                                            if (trLayout != null) {
                                                // toggle blue background
                                                trLayout.setBackgroundColor((countLoop % 2 == 0 && finalEntry.getValue() >= 40) ? Color.BLUE : ((finalIndex % 2 == 0) ? MainActivity.mainActivity.colorCell1
                                                        : MainActivity.mainActivity.colorCell2));

                                            }
                                        }
                                    }
                                }
                            });

                        }

                        // Lowered on each tick while the counter is 20 or more, whether or not the
                        // item was found or visible. A counter of 100 is therefore processed on
                        // five ticks before it falls below 20.
                        entry.setValue(entry.getValue() - 20);
                    }
                }
            };

            // Delay 0 runs the first tick immediately; the period is 500 ms.
            mTimer.schedule(mTask, 0, 500);
        }
    }

    /**
     * Builds the rows and their section tags. It appends to mAllISmatTItem, which callers clear
     * first, and recreates mSectionTags, so the two stay parallel with one tag per row. Example: 3
     * current and 2 history items give rows c0 c1 c2 h0 h1, tags a a a z z and section starts {0,
     * 3}.
     */
    private int[] getSectionIndices()
    {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        mSectionTags = new ArrayList<String>();

        if (mSmatTItem != null && mSmatTItem.size() > 0)
        {

            // section 'a' holds the current items
            sectionIndices.add(0);
            for (int i = 0; i < mSmatTItem.size(); i++)
            {
                // Items are appended in source order, so index i here is adapter position i.
                mAllISmatTItem.add(mSmatTItem.get(i));
                mSectionTags.add("a");
            }

            // Section "a" ends where the history begins, so the second start is the number of
            // current items.
            sectionIndices.add(mSmatTItem.size());
        }
        else {
            // With no current item, a hidden "NONE" row is added so that section 'a' and its
            // header still appear. History then starts at 1.
            sectionIndices.add(0);
            SmartVN30Item item = new SmartVN30Item();
            item.setMarketID("NONE");
            mAllISmatTItem.add(item);
            mSectionTags.add("a");
            sectionIndices.add(1);
        }

        // Sections stay null unless at least one history row is shown. The start list itself
        // always has two entries, {0, n} or {0, 1}.
        int[] sections = null;
        if (mSmatTItemHistoryChosseDate != null && mSmatTItemHistoryChosseDate.size() > 0)
        {
            // section 'z' holds the history items
            for (int i = 0; i < mSmatTItemHistoryChosseDate.size(); i++)
            {
                // History rows follow from position n, or from 1 after the placeholder.
                mAllISmatTItem.add(mSmatTItemHistoryChosseDate.get(i));
                mSectionTags.add("z");
            }

            sections = new int[sectionIndices.size()];
            for (int i=0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
        }
        else
        {
            // With no history row to show, a hidden "z" placeholder is added only when a full
            // history list exists, and sections are still returned as null. After clear(), for
            // example, the rows are two placeholders tagged a and z.
            if (mSmatTItemHistory != null)
            {
                SmartVN30Item item = new SmartVN30Item();
                item.setMarketID("NONE");
                mAllISmatTItem.add(item);
                mSectionTags.add("z");
            }
        }

        return sections;
    }

    /**
     * Needs a non-null mSectionIndices built from the current mSectionTags; starts {0, 3} over
     * tags a a a z z give ['a', 'z'].
     */
    private Character[] getSectionLetters()
    {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++)
        {
            letters[i] = mSectionTags.get(mSectionIndices[i]).charAt(0);
        }
        return letters;
    }
    /**
     * Counts hidden placeholder rows too, so an adapter with no current items and no shown history
     * still reports one or two rows.
     */
    @Override
    public int getCount()
    {
        return mAllISmatTItem.size();
    }

    @Override
    public SmartVN30Item getItem(int position)
    {
        return mAllISmatTItem.get(position);
    }

    /**
     * Position serves as the ID, so an item's ID changes whenever rows move in a rebuild.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Holds one inflated current-row view and one history-row view per recycled item, so either
     * layout can be returned for a position without inflating again.
     */
    class ViewHolder {
	    View cellSmartT;
	    View cellSmartTHistory;
    }

    /**
     * Returns one of the holder's two views according to the position's tag, which is not
     * necessarily convertView itself. The chosen view is tagged with the holder, so whichever one
     * comes back as convertView leads to the same pair.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder;
    	View row = null;
    	
        if (convertView == null) {
        	holder = new ViewHolder();
        	
        	holder.cellSmartT = mInflater.inflate(R.layout.cell_row_smat_t365, parent, false);
        	holder.cellSmartTHistory = mInflater.inflate(R.layout.cell_row_history_smat_t365, parent, false);

        	
        } else {
        	// A recycled view is either cell of some holder, and both carry that holder as their
        	// tag.
        	holder = (ViewHolder) convertView.getTag();
        }

    	// Tag "a" rows use the current layout. Their inner layout gets the first cell colour
    	// before setup sets the stripe colour on the row itself.
    	if (mSectionTags.get(position).equals("a")) {
    		row = holder.cellSmartT;
    		
    		RelativeLayout rLayout=(RelativeLayout)row.findViewById(R.id.rlCellRowSmartT365);
    		rLayout.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            setupCellSmartT(row, position);

		} else {
			row = holder.cellSmartTHistory;

			RelativeLayout rLayout=(RelativeLayout)row.findViewById(R.id.rlCellRowHistorySmartT365);
			rLayout.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			setupCellSmartTHistory(row, position);
		}
    	row.setTag(holder);
    	
        // placeholder rows are hidden
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE"))
        {

        	row.setVisibility(View.GONE);
        } else {
        	// Resets the visibility that a placeholder may have left on this recycled view.
        	row.setVisibility(View.VISIBLE);
        }
        
        return row;
    }

    /**
     * Binds a current item into row. It sets a stripe colour by position parity, price colours
     * against ceiling, floor and reference, profit colours, target markers and texts, the buy
     * range, and click handlers that depend on the item's ad flag and the user's role. Any
     * exception is logged and ends the binding, leaving earlier values in the recycled views.
     */
    public void setupCellSmartT(View row, final int position)
    {
        // placeholder row
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE"))
        {

            // Placeholders keep whatever the view held, and getView hides them anyway.
            return;
        }
        try {
            if (row != null)
            {

                // update background
                if (position % 2 == 0)
                    row.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                else
                    row.setBackgroundColor(MainActivity.mainActivity.colorCell2);

                TextView dateIssue, changeProfit, stockID, marketID, price, priceRange, currentPrice, changeCurentPrice, profit, taget1, taget2, taget3;
                RelativeLayout layoutClosed,rlProfit;
                TextView closeText111;

                dateIssue = (TextView) row.findViewById(R.id.dateIssue);
                changeProfit = (TextView) row.findViewById(R.id.changeProfit);
                stockID = (TextView) row.findViewById(R.id.stockID);
                marketID = (TextView) row.findViewById(R.id.marketID);
                price = (TextView) row.findViewById(R.id.price);
                priceRange = (TextView) row.findViewById(R.id.priceRange);
                currentPrice = (TextView) row.findViewById(R.id.currentPrice);
                changeCurentPrice = (TextView) row.findViewById(R.id.changeCurentPrice);
                profit = (TextView) row.findViewById(R.id.profit);
                taget1 = (TextView) row.findViewById(R.id.taget1);
                taget2 = (TextView) row.findViewById(R.id.taget2);
                taget3 = (TextView) row.findViewById(R.id.taget3);
                layoutClosed = (RelativeLayout) row.findViewById(R.id.layoutClosed);
                rlProfit = (RelativeLayout) row.findViewById(R.id.rlProfit);
                closeText111 = (TextView) row.findViewById(R.id.closeText111);

                // tagetDone is a bit set. Bits 1, 2 and 4 show the stage markers of targets 1 to
                // 3, bit 4 also drops the buy range, and bit 8 shows the closing line with the
                // done date.
                int tagetDone = mAllISmatTItem.get(position).getTagetDone();
                double priceCurrent = mAllISmatTItem.get(position).getPriceCurrent(); // column priceCurrent
                float priceBuy = (float) mAllISmatTItem.get(position).getPriceBuy(); // column priceBuy
                double priceSell = mAllISmatTItem.get(position).getSellPrice();
                double priceCurrentReference = mAllISmatTItem.get(position).getPriceCurrentReference();
                double priceCurrentCeil = mAllISmatTItem.get(position).getPriceCurrentCeil();
                double priceCurrentFloor = mAllISmatTItem.get(position).getPriceCurrentFloor();

                // profit against the current price, or against the sell price / target 3 once closed
                double profitD = priceCurrent - (double) priceBuy;
                // Worked case with buy 20 and current 22: profit is 2. With bit 4 and sell 25 it
                // becomes 5. With bit 4, no sell price and a target 3 of 24 it is 4. With only bit
                // 8 it is sell minus buy.
                if((tagetDone & 4) != 0 && mAllISmatTItem.get(position).getSellPrice() > 0) {
                    double priceSellD = (double) priceSell;
                    profitD = priceSellD - (double) priceBuy;
                }
                else if ((tagetDone & 4) != 0) {
                    profitD = mAllISmatTItem.get(position).getTaget3() - (double) priceBuy;
                }
                else if ((tagetDone & 8) != 0 ){
                    double priceSellD = (double) priceSell;
                    profitD = priceSellD - (double) priceBuy;
                }

                // Logs the computed profit and target bits for each bound row.
                Log.i("TAG", "############ " + profitD + " taget: " + tagetDone + " priceBuy: "
                        + priceBuy
                        + "  mAllISmatTItem.get(position).getSellPrice(): " + mAllISmatTItem.get(position).getSellPrice());
                DecimalFormat df = null;

                // set issue date
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy");
                // Start dates are shown as day/month/two-digit year. A null start date throws, and
                // the catch below ends the binding.
                String sDateInssue = sdf1.format(mAllISmatTItem.get(position).getStartDate());

                double changeCur = priceCurrent - priceCurrentReference;

                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                // df00 puts a plus sign before positive and zero values and a minus before
                // negative ones, with grouping commas and up to two decimals: 1234.5 gives
                // "+1,234.5", 0 gives "+0" and -2 gives "-2". Fixed symbols keep the output
                // independent of the device locale.
                DecimalFormat df00 = new DecimalFormat("+#,###.##;-#",symbols);

                // Plain price format with up to two decimals and no sign or grouping: 25 gives
                // "25" and 22.5 gives "22.5".
                df = new DecimalFormat("###.##",symbols);

                // set current price color
                if (priceCurrent == priceCurrentCeil) {
                    currentPrice.setTextColor(Color.MAGENTA);
                    changeCurentPrice.setTextColor(Color.MAGENTA);
                }
                else if (priceCurrent == priceCurrentFloor) {
                    currentPrice.setTextColor(Color.CYAN);
                    changeCurentPrice.setTextColor(Color.CYAN);
                }
                else {
                    // Changes within ±0.001 count as unchanged. A value of exactly ±0.001 matches
                    // no branch, so the text keeps the colour the view already had.
                    if (changeCur < -0.001) {
                        currentPrice.setTextColor(Color.RED);
                        changeCurentPrice.setTextColor(Color.RED);
                    }
                    else if (Math.abs(changeCur) < 0.001) {
                        // equal to zero
                        currentPrice.setTextColor(Color.YELLOW);
                        changeCurentPrice.setTextColor(Color.YELLOW);
                    }
                    else if (changeCur > 0.001) {
                        currentPrice.setTextColor(Color.GREEN);
                        changeCurentPrice.setTextColor(Color.GREEN);
                    }
                }

                // set profit color and value
                if (profitD < -0.001) {
                    stockID.setTextColor(Color.RED);
                    changeProfit.setTextColor(Color.RED);
                    profit.setTextColor(Color.RED);
                }
                else if (Math.abs(profitD) < 0.001) {
                    // equal to zero
                    stockID.setTextColor(Color.YELLOW);
                    changeProfit.setTextColor(Color.YELLOW);
                    profit.setTextColor(Color.YELLOW);
                }
                else if (profitD > 0.001) {
                    stockID.setTextColor(Color.GREEN);
                    changeProfit.setTextColor(Color.GREEN);
                    profit.setTextColor(Color.GREEN);
                }

                // Captured for the status dialog listener, which needs the item and its bits after
                // this method returns.
                final SmartVN30Item smatTItem = mAllISmatTItem.get(position);

                final int taget = tagetDone;

                TextView tagetStage1 = (TextView) row.findViewById(R.id.tagetStage1);
                TextView tagetStage2 = (TextView) row.findViewById(R.id.tagetStage2);
                TextView tagetStage3 = (TextView) row.findViewById(R.id.tagetStage3);

                // Markers start hidden but keep their space. A set bit makes its marker visible,
                // and a zero target removes that target's marker entirely, including earlier
                // targets' markers when a later bit is set.
                tagetStage1.setVisibility(View.INVISIBLE);
                tagetStage2.setVisibility(View.INVISIBLE);
                tagetStage3.setVisibility(View.INVISIBLE);

                // bStateReach is nonzero only when bit 8 is set; below, it also decides whether
                // privileged users get the status dialog.
                int bStateReach = taget & 8;
                if (bStateReach > 0) {

                    // get date reach
                    String sDateReach = "";
                    SimpleDateFormat sdf11 = new SimpleDateFormat("dd/MM/yyyy");
                    sDateReach = sdf11.format(mAllISmatTItem.get(position).getDoneDate());

                    layoutClosed.setVisibility(View.VISIBLE);
                    closeText111.setText(String.format("Loại khỏi danh mục vào %s", sDateReach));
                }
                else {

                    layoutClosed.setVisibility(View.GONE);
                }

                if ((taget & 1) != 0) {
                    tagetStage1.setVisibility(View.VISIBLE);
                    // khong hien thi neu target la 0
                    if (mAllISmatTItem.get(position).getTaget1() == 0) {
                        tagetStage1.setVisibility(View.GONE);
                    }
                }
                if ((taget & 2) != 0) {
                    tagetStage2.setVisibility(View.VISIBLE);
                    // khong hien thi neu target la 0
                    if (mAllISmatTItem.get(position).getTaget1() == 0) {
                        tagetStage1.setVisibility(View.GONE);
                    }
                    if (mAllISmatTItem.get(position).getTaget2() == 0) {
                        tagetStage2.setVisibility(View.GONE);
                    }
                }
                if ((taget & 4) != 0) {
                    tagetStage3.setVisibility(View.VISIBLE);
                    // khong hien thi neu target la 0
                    if (mAllISmatTItem.get(position).getTaget1() == 0) {
                        tagetStage1.setVisibility(View.GONE);
                    }
                    if (mAllISmatTItem.get(position).getTaget3() == 0) {
                        tagetStage3.setVisibility(View.GONE);
                    }
                    if (mAllISmatTItem.get(position).getTaget2() == 0) {
                        tagetStage2.setVisibility(View.GONE);
                    }
                    // Ad rows with bit 4 set are marked non-clickable.
                    if (mAllISmatTItem.get(position).getbFragmentAd()) {

                        row.setClickable(false);
                    }
                }

                dateIssue.setText(sDateInssue);
                // A zero target prints the multiplication sign instead of a number.
                if (mAllISmatTItem.get(position).getTaget1() == 0) {
                    taget1.setText("\u00d7");
                }
                else {
                    taget1.setText(df.format(mAllISmatTItem.get(position).getTaget1()));
                }

                if (mAllISmatTItem.get(position).getTaget2() == 0) {
                    taget2.setText("\u00d7");
                }
                else {
                    taget2.setText(df.format(mAllISmatTItem.get(position).getTaget2()));
                }

                if (mAllISmatTItem.get(position).getTaget3() == 0) {
                    taget3.setText("\u00d7");
                }
                else {
                    taget3.setText(df.format(mAllISmatTItem.get(position).getTaget3()));
                }

                profit.setText(df00.format(profitD));
                // Percent is change / reference × 100 in the same signed format: current 22 on
                // reference 21 gives "+1(+4.76%)".
                String changeCurText = df00.format(changeCur) + "(" + df00.format(changeCur/priceCurrentReference*100.0) + "%)";

                // Kept final so the row click can pass the change text to the detail page.
                final TextView txtChangeCurentPrice = changeCurentPrice;
                changeCurentPrice.setText(changeCurText);


                currentPrice.setText(df.format(priceCurrent));

                // no buy range once target 3 is reached
                if ((mAllISmatTItem.get(position).getTagetDone() & 4) != 0) {

                    priceRange.setText("");
                }
                else {
                    priceRange.setText("(" + df.format(mAllISmatTItem.get(position).getPriceBuyLow()) +" - "
                            + df.format(mAllISmatTItem.get(position).getPriceBuyHigh()) + ")");
                }


                price.setText(df.format(priceBuy));

                marketID.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
                marketID.setText(mAllISmatTItem.get(position).getMarketID());
                stockID.setText(mAllISmatTItem.get(position).getStockID());

                // Profit:
                changeProfit.setText("(" + df00.format(profitD/priceBuy*100.0) + "%)");

                // Ad rows get either the status dialog or no listener. Other rows open the stock
                // detail, and their profit area opens the profit chart.
                if (mAllISmatTItem.get(position).getbFragmentAd()) {
                    // only experts and super admins may change the status of an open item
                    if (MainActivity.mainActivity.asyncT.isExpert3()
                            || MainActivity.mainActivity.asyncT.isSuperAdmin()) {

                        // Items with bit 8 get no dialog. Their listener is cleared because the
                        // view may carry one from an earlier binding.
                        if (bStateReach <= 0) {

                            row.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    MainActivity.mainActivity.showDialogChangeStatusSmatVN30(smatTItem, taget);

                                }
                            });
                        }
                        else {

                            row.setOnClickListener(null);
                        }
                    }
                    else {

                        // Cleared for the same reason: a recycled row may hold a listener left
                        // from a previous item.
                        row.setOnClickListener(null);
                    }
                }
                else {

                    // Reads the item by position at click time, so it uses whichever row list is
                    // current then, not necessarily the item bound now.
                    row.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // thong tin stock
                            changeFragmentStockDetailInfo(mAllISmatTItem.get(position).getStockID(),
                                    mAllISmatTItem.get(position), txtChangeCurentPrice.getText().toString());
                        }
                    });

                    // Current items pass no end date to the chart; the buy price is the float
                    // captured above.
                    rlProfit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            String sDateStart = sdf2.format(mAllISmatTItem.get(position).getStartDate());

                            changeFragmentStockCompairChart(mAllISmatTItem.get(position).getStockID(),
                                    mAllISmatTItem.get(position), null, priceBuy);
                        }
                    });
                }
            }
        }
        catch (Exception e) {

            Log.e("error row smaVN30", e.toString());
        }
    }

	/**
	 * Formats a numeric price string. Null gives "". A zero value keeps strings of three or more
	 * characters as given, so "0.0" stays and "0" becomes "". Any other value is formatted with up
	 * to two decimals, after dividing by 1000 when nPosition is positive: "25500" with 1 gives
	 * "25.5", and with 0 gives "25500". A string that does not parse is returned unchanged.
	 */
	public String stringToPriceString(String sPrice, int nPosition) {

		String sPriceOut = "";

		try {
			if (sPrice != null) {
				float fDis = Float.parseFloat(sPrice);
				float fP = fDis;
				if (fDis == 0) {

					if (sPrice.length() < 3)
						sPriceOut = "";
					else
						sPriceOut = sPrice;
				} else {

					// don vi
					if (nPosition > 0) {

						float fP1 = (float) (fP / 1000);
						fDis = fP1;
					}
					DecimalFormatSymbols symbols = new DecimalFormatSymbols();
					symbols.setDecimalSeparator('.');
					symbols.setGroupingSeparator(',');
					DecimalFormat df = new DecimalFormat("###.##", symbols);
					sPriceOut = df.format(fDis);
				}
			}
		} catch (Exception e) {
			sPriceOut = sPrice;
		}

		return sPriceOut;
	}
    
    /**
     * Builds or reuses a section header, caching the holder on the view tag and applying colours
     * from the main activity on every call. The tag at position selects which of the two tables
     * shows. The history variant shows the filter date and wires its underlined text to a date
     * picker.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;

        if (convertView == null) {

            holder = new HeaderViewHolder();

            convertView = mInflater.inflate(R.layout.cell_header_smat_vn30, parent, false);


            // layout show name column
            holder.tbl_SmatT = (TableLayout) convertView.findViewById(R.id.table_SmatVN30);
            holder.tbl = (TableLayout) convertView.findViewById(R.id.table_SmatVN30_History);
            holder.text = (TextView) convertView.findViewById(R.id.txtTitleHistory);

            holder.textTitleDay = (TextView) convertView.findViewById(R.id.txtTitleDay);

            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // update background
        convertView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);


        RelativeLayout rlSmartVN301 = (RelativeLayout) convertView.findViewById(R.id.rlSmartVN301);
        RelativeLayout rlSmartVN302 = (RelativeLayout) convertView.findViewById(R.id.rlSmartVN302);
        RelativeLayout rlSmartVN303 = (RelativeLayout) convertView.findViewById(R.id.rlSmartVN303);
        CustomFontTextView row1Title4_1 = (CustomFontTextView) convertView.findViewById(R.id.row1Title4_1);
        CustomFontTextView row1TitleTaget4_1 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_1);
        CustomFontTextView row1TitleTaget4_2 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_2);
        CustomFontTextView row1TitleTaget4_3 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_3);

        RelativeLayout rlSmartVN30 = (RelativeLayout) convertView.findViewById(R.id.rlSmartVN30);
        RelativeLayout rlHistorySmartVN301 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartVN301);
        RelativeLayout rlHistorySmartVN302 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartVN302);
        RelativeLayout rlHistorySmartVN303 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartVN303);
        CustomFontTextView row1HistoryTitle4_1 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitle4_1);
        CustomFontTextView row1HistoryTitleTaget4_1 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_1);
        CustomFontTextView row1HistoryTitleTaget4_2 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_2);
        CustomFontTextView row1HistoryTitleTaget4_3 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_3);

        RelativeLayout rlHistorySmartVN30 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartVN30);

        rlSmartVN301.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartVN302.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartVN303.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1Title4_1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1TitleTaget4_1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1TitleTaget4_2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1TitleTaget4_3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        rlSmartVN30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartVN301.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartVN302.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartVN303.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitle4_1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitleTaget4_1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitleTaget4_2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitleTaget4_3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartVN30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        // The header follows the tag at this position, the same tag getHeaderId turns into the
        // header ID.
        if (mSectionTags.get(position).equals("a")) {

            holder.tbl_SmatT.setVisibility(View.VISIBLE);
            holder.tbl.setVisibility(View.GONE);

            String title = "Danh mục khuyến nghị:";
            // Admins see a different title for the same section.
            if (mIsAdmin) {
                title = "Đã đăng:";
            }

            holder.textTitleDay.setText(title);
        }
        else {
            holder.tbl.setVisibility(View.VISIBLE);
            holder.tbl_SmatT.setVisibility(View.GONE);

            // When a filter is set, the title shows its start as day/month/two-digit year.
            if (dateChosse != null) {

                SimpleDateFormat sdf0 = new SimpleDateFormat("dd/MM/yy");
                String sDateChoose = sdf0.format(dateChosse);
                holder.text.setText("Lịch sử từ ngày: " + sDateChoose);

            }
            else {
                holder.text.setText("Lịch sử:");
            }

            final TextView txtChoose = (TextView) convertView.findViewById(R.id.txtTitleHistoryFrom);
            // Adds the underline to the existing paint flags rather than replacing them.
            txtChoose.setPaintFlags(txtChoose.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtChoose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// pick the start date of the history filter
					DatePickerDialog dpd = new DatePickerDialog(MainActivity.mainActivity, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker arg0, int year, int month, int day) {
							try {
								
								// The qualified this is needed because the callback parameters
								// shadow the fields of the same names.
								SmartVN30Adapter.this.day = day;
								SmartVN30Adapter.this.month = month;
								SmartVN30Adapter.this.year = year;
								
								// The picker's month is zero-based, hence +1. Month and day are
								// not zero-padded, which SimpleDateFormat's numeric fields still
								// parse, and the time is midnight in the default time zone.
								String sDate = String.valueOf(year) +"-" + String.valueOf(month + 1)
										+ "-" + String.valueOf(day)
										+ "T00:00:00";
                                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                dateChosse = formatter2.parse(sDate);
                                // The rebuild applies the new filter through checkDateFormHistory
                                // and redraws the headers with the new date. If parsing fails, the
                                // exception is printed and dateChosse stays as it was.
                                notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, year, month, day);
					dpd.show();
				}
			});
        }

        return convertView;
    }

    /**
     * Binds a history item. The sell price fills the current-price column, and profit is target 3
     * minus buy unless bit 8 is set. The change label and buy range are hidden, and only non-ad
     * rows get click handlers. Any exception ends the binding without a log.
     */
    @SuppressWarnings("unused")
	public void setupCellSmartTHistory(View row, final int position)
    {
        // Placeholders are left untouched, and getView hides them.
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE"))
        {

            return;
        }

        if (row != null)
        {

            try {

                // update background
                if (position % 2 == 0)
                    row.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                else
                    row.setBackgroundColor(MainActivity.mainActivity.colorCell2);

                TextView dateIssue, changeProfit, stockID, marketID, price, priceRange, currentPrice, changeCurentPrice, profit,
                        taget1, taget2, taget3,tagetStage1, tagetStage2, tagetStage3;
                RelativeLayout layoutClosed,rlProfit;
                TextView closeText111;

                dateIssue = (TextView) row.findViewById(R.id.dateIssue);
                stockID = (TextView) row.findViewById(R.id.stockID);
                marketID = (TextView) row.findViewById(R.id.marketID);
                price = (TextView) row.findViewById(R.id.price);
                priceRange = (TextView) row.findViewById(R.id.priceRange);
                currentPrice = (TextView) row.findViewById(R.id.currentPrice);
                changeCurentPrice = (TextView) row.findViewById(R.id.changeCurentPrice);

                profit = (TextView) row.findViewById(R.id.profit);
                // column change percentage
                changeProfit = (TextView) row.findViewById(R.id.changeProfit);
                taget1 = (TextView) row.findViewById(R.id.taget1);
                taget2 = (TextView) row.findViewById(R.id.taget2);
                taget3 = (TextView) row.findViewById(R.id.taget3);

                layoutClosed = (RelativeLayout) row.findViewById(R.id.layoutClosed);
                rlProfit = (RelativeLayout) row.findViewById(R.id.rlProfit);
                closeText111 = (TextView) row.findViewById(R.id.closeText111);

                tagetStage1 = (TextView) row.findViewById(R.id.tagetStage1);
                tagetStage2 = (TextView) row.findViewById(R.id.tagetStage2);
                tagetStage3 = (TextView) row.findViewById(R.id.tagetStage3);

                // set variables; the sell price is shown as current price
                int tagetDone = mAllISmatTItem.get(position).getTagetDone();
                double priceCurrent = mAllISmatTItem.get(position).getSellPrice();
                float priceBuy = (float) mAllISmatTItem.get(position).getPriceBuy();
                double priceCurrentReference = mAllISmatTItem.get(position).getPriceCurrentReference();
                double priceCurrentCeil = mAllISmatTItem.get(position).getPriceCurrentCeil();
                double priceCurrentFloor = mAllISmatTItem.get(position).getPriceCurrentFloor();
                double tagget3 = mAllISmatTItem.get(position).getTaget3();

                // By default profit uses target 3: buy 20 and a target 3 of 24 give 4, shown as
                // "+4" and "(+20%)".
                double profitD = tagget3 - (double) priceBuy;

                DecimalFormat df = null;
                DecimalFormat df00 = null;

                // set issue date
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy");
                String sDateInssue = sdf1.format(mAllISmatTItem.get(position).getStartDate());

                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                df00 = new DecimalFormat("+#,###.##;-#",symbols);

                df = new DecimalFormat("###.##",symbols);

                // closed items: profit against the sell price
                int bStateReach = tagetDone & 8;
                // With bit 8 the sell price is used instead: a sell of 18 on a buy of 20 gives -2
                // and "(-10%)".
                if (bStateReach > 0) {

                    profitD = priceCurrent - (double)priceBuy;
                }

                // get date reach
                String sDateReach = "";
                if (bStateReach > 0) {

                    SimpleDateFormat sdf11 = new SimpleDateFormat("dd/MM/yyyy");
                    sDateReach = sdf11.format(mAllISmatTItem.get(position).getDoneDate());

                    layoutClosed.setVisibility(View.VISIBLE);
                    closeText111.setText(String.format("Loại khỏi danh mục vào %s", sDateReach));


                }
                else {

                    layoutClosed.setVisibility(View.GONE);
                }

                // The same marker rules as for current rows.
                tagetStage1.setVisibility(View.INVISIBLE);
                tagetStage2.setVisibility(View.INVISIBLE);
                tagetStage3.setVisibility(View.INVISIBLE);

                if ((tagetDone & 1) != 0) {
                    tagetStage1.setVisibility(View.VISIBLE);
                    // khong hien thi neu target la 0
                    if (mAllISmatTItem.get(position).getTaget1() == 0) {
                        tagetStage1.setVisibility(View.GONE);
                    }
                }
                if ((tagetDone & 2) != 0) {
                    tagetStage2.setVisibility(View.VISIBLE);
                    // khong hien thi neu target la 0
                    if (mAllISmatTItem.get(position).getTaget1() == 0) {
                        tagetStage1.setVisibility(View.GONE);
                    }
                    if (mAllISmatTItem.get(position).getTaget2() == 0) {
                        tagetStage2.setVisibility(View.GONE);
                    }
                }
                if ((tagetDone & 4) != 0) {
                    tagetStage3.setVisibility(View.VISIBLE);
                    // khong hien thi neu target la 0
                    if (mAllISmatTItem.get(position).getTaget1() == 0) {
                        tagetStage1.setVisibility(View.GONE);
                    }
                    if (mAllISmatTItem.get(position).getTaget2() == 0) {
                        tagetStage2.setVisibility(View.GONE);
                    }

                    if (mAllISmatTItem.get(position).getTaget3() == 0) {
                        tagetStage3.setVisibility(View.GONE);
                    }

                }
                // set profit color
                if (profitD < -0.001) {
                    changeProfit.setTextColor(Color.RED);
                    profit.setTextColor(Color.RED);
                }
                else if (Math.abs(profitD) < 0.001) {
                    // equal to zero
                    changeProfit.setTextColor(Color.YELLOW);
                    profit.setTextColor(Color.YELLOW);
                }
                else if (profitD > 0.001) {
                    changeProfit.setTextColor(Color.GREEN);
                    profit.setTextColor(Color.GREEN);
                }

                // set sell price color
                if (priceCurrent < priceBuy) {
                    stockID.setTextColor(Color.RED);
                    currentPrice.setTextColor(Color.RED);
                }
                else if (priceCurrent == priceBuy) {
                    // equal to zero
                    stockID.setTextColor(Color.YELLOW);
                    currentPrice.setTextColor(Color.YELLOW);
                }
                else if (priceCurrent > priceBuy) {
                    currentPrice.setTextColor(Color.GREEN);
                    stockID.setTextColor(Color.GREEN);
                }

                // set values for field
                dateIssue.setText(sDateInssue);
                if (mAllISmatTItem.get(position).getTaget1() == 0) {
                    taget1.setText("\u00d7");
                }
                else {
                    taget1.setText(df.format(mAllISmatTItem.get(position).getTaget1()));
                }

                if (mAllISmatTItem.get(position).getTaget2() == 0) {
                    taget2.setText("\u00d7");
                }
                else {
                    taget2.setText(df.format(mAllISmatTItem.get(position).getTaget2()));
                }

                if (mAllISmatTItem.get(position).getTaget3() == 0) {
                    taget3.setText("\u00d7");
                }
                else {
                    taget3.setText(df.format(mAllISmatTItem.get(position).getTaget3()));
                }

                changeProfit.setText("(" + df00.format(profitD/priceBuy*100.0) + "%)");
                profit.setText(df00.format(profitD));

                // The change label is hidden for history rows.
                changeCurentPrice.setVisibility(View.GONE);

                currentPrice.setText(df.format(priceCurrent));

                // no buy range once target 3 is reached
                if ((mAllISmatTItem.get(position).getTagetDone() & 4) != 0) {

                    priceRange.setText("");
                }
                else {
                    priceRange.setText("(" + df.format(mAllISmatTItem.get(position).getPriceBuyLow()) +" - "
                            + df.format(mAllISmatTItem.get(position).getPriceBuyHigh()) + ")");
                }

                // The range text is still filled above because the row click passes it to the
                // detail page, but it is not shown in the row.
                priceRange.setVisibility(View.GONE);

                price.setText(df.format(priceBuy));


                marketID.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
                marketID.setText(mAllISmatTItem.get(position).getMarketID());
                stockID.setText(mAllISmatTItem.get(position).getStockID());

                // Ad history rows get no new listeners.
                if (!mAllISmatTItem.get(position).getbFragmentAd()) {

                    final TextView txtPriceRage = priceRange;

                    row.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // thong tin stock
                            changeFragmentStockDetailInfo(mAllISmatTItem.get(position).getStockID(),
                                    mAllISmatTItem.get(position), txtPriceRage.getText().toString());
                        }
                    });

                    rlProfit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            // History charts end at the item's done date, passed as yyyy-MM-dd.
                            String sDateEnd = sdf2.format(mAllISmatTItem.get(position).getDoneDate());

                            changeFragmentStockCompairChart(mAllISmatTItem.get(position).getStockID(),
                                    mAllISmatTItem.get(position), sDateEnd, priceBuy);
                        }
                    });
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Prepares the profit chart page for one item and shows it. It fetches the fragment from the
     * pager adapter and sets its start date, end date and base value. It then stores the stock ID
     * on the main activity and switches the page. The chart data is loaded only after that, so the
     * load sees every field set here. A null end date is passed on as is.
     */
    public void changeFragmentStockCompairChart(String sStockID, SmartVN30Item aItemData,
                                                String sDateEnd, float fPriceBuy) {

        MainActivity.ViewPagerAdapter viewPager = MainActivity.mainActivity.adapter;
        // page 34: profit chart
        FragmentStockProfitChart fChart = (FragmentStockProfitChart)viewPager.getItem(MainActivity.PAGE_PROFIT_CHART);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sDateStart = sdf.format(aItemData.getStartDate());

        fChart.bCheckSmart = 3;
        fChart.strDateStart = sDateStart;
        fChart.strDateEnd = sDateEnd;

        fChart.val0 = fPriceBuy;

        MainActivity.mainActivity.stock_detail_info_id = sStockID;
        MainActivity.mainActivity.changePage(MainActivity.PAGE_PROFIT_CHART);

        // update data
        fChart.loadChartData();
    }

    /**
     * Fills the stock detail page's header texts and shows it. The price comes from the item's
     * current price and the change text from the caller, the last quantity is blanked, and the
     * company line joins description and market. The stock ID is stored on the main activity
     * before the page switch, then given to the general-info fragment and the title before its
     * data loads.
     */
    public void changeFragmentStockDetailInfo(String sStockID, SmartVN30Item aItemData, String priceCurrentText) {

        MainActivity.ViewPagerAdapter viewPager = MainActivity.mainActivity.adapter;
        // page 23: stock detail info
        FragmentStockDetailInfo fInfo = (FragmentStockDetailInfo)viewPager.getItem(MainActivity.PAGE_STOCK_DETAIL);

        fInfo.typePageConnect = 7;

        // The current price is read from the item even for history rows, whose row showed the sell
        // price instead.
        double currentPrice = aItemData.getPriceCurrent();

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        DecimalFormat df00 = new DecimalFormat("+#,###.##;-#",symbols);

        DecimalFormat df = new DecimalFormat("###.##",symbols);


        // Formatted without sign or grouping, as in the rows.
        fInfo.textViewPrice.setText(df.format(currentPrice));

        fInfo.textViewPriceChange.setText(priceCurrentText);
        fInfo.textViewLast_qtty.setText("");

        // set company
        fInfo.textViewCompany.setText(MainActivity.mainActivity.asyncT.descriptionOfStock(sStockID) +
                " | " + MainActivity.mainActivity.asyncT.marketOfStock(sStockID));

        // store stockID
        MainActivity.mainActivity.stock_detail_info_id = sStockID;

        // The page switch happens before the general-info fragment receives the ID and loads.
        MainActivity.mainActivity.changePage(MainActivity.PAGE_STOCK_DETAIL);

        fInfo.fragmentStockGeneralInfo.stockID = sStockID;

        MainActivity.mainActivity.mTitle.setText(MainActivity.mainActivity.stock_detail_info_id);

        fInfo.fragmentStockGeneralInfo.loadData(true);

    }

    /**
     * Cached header views: the current and history tables and the two title texts.
     */
    class HeaderViewHolder
    {
        TableLayout tbl_SmatT, tbl;
        TextView text;
        TextView textTitleDay;
    }

    /**
     * The header ID is the character code of the tag, so all "a" rows share ID 97 and all "z" rows
     * ID 122, giving at most two headers.
     */
    @Override
    public long getHeaderId(int position)
    {
        return mSectionTags.get(position).subSequence(0, 1).charAt(0);
    }

    /**
     * Clamps out-of-range sections: with starts {0, 3}, section 5 gives 3 and -1 gives 0. With no
     * sections it returns 0.
     */
    @Override
    public int getPositionForSection(int section)
    {
        if (mSectionIndices == null || mSectionIndices.length == 0)
        {
            return 0;
        }

        if (section >= mSectionIndices.length)
        {
            section = mSectionIndices.length - 1;
        }
        else if (section < 0)
        {
            section = 0;
        }
        return mSectionIndices[section];
    }

    /**
     * Returns the last section whose start is at or before position: with starts {0, 3}, position
     * 2 gives 0 and 4 gives 1. A negative position gives -1, and null starts give 0.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        if (mSectionIndices == null)
        {
            return 0;
        }
        for (int i = 0; i < mSectionIndices.length; i++)
        {
            if (position < mSectionIndices[i])
            {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    /**
     * Null when the constructor found no history rows to show; an empty array after clear().
     */
    @Override
    public Object[] getSections()
    {
        return mSectionLetters;
    }

    /**
     * Replaces the adapter's references to the caller's lists with fresh empty ones, so later
     * changes to those lists no longer show. The rebuild then leaves only two hidden placeholder
     * rows, tagged a and z, with null section starts.
     */
    public void clear()
    {
        mSectionTags = new ArrayList<String>();
        mSmatTItem = new ArrayList<SmartVN30Item>();
        mSmatTItemHistory = new ArrayList<SmartVN30Item>();
        mSmatTItemHistoryChosseDate = new ArrayList<SmartVN30Item>();
        mAllISmatTItem = new ArrayList<SmartVN30Item>();

        // The rebuild below replaces these values, except mSectionLetters, which stays empty
        // because the rebuild finds no sections.
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

    /**
     * Builds the sections and then notifies. notifyDataSetChanged clears the row list and builds
     * it again, so the rows from the first build are not kept twice.
     */
    public void restore()
    {
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
        notifyDataSetChanged();
    }

    // keep only history items done on or after the chosen date
    public void checkDateFormHistory() {

        // Any exception, such as one from a null list or date, ends the filtering silently and
        // keeps the items added so far.
        try {

            // Refills the shown history from the full list on each call, so successive filters do
            // not stack.
            mSmatTItemHistoryChosseDate.clear();
            for (int i = 0; i < mSmatTItemHistory.size(); i++)
            {
                Date dDone = mSmatTItemHistory.get(i).getDoneDate();
                // printDifference gets the done date first and the chosen date second, and the
                // item is kept when it returns zero or less.
                long nDiff = MainActivity.mainActivity.printDifference(mSmatTItemHistory.get(i).getDoneDate(), dateChosse);
                if (nDiff <= 0) {

                    mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
                }
            }
        } catch (Exception e) {
        }
    }
}
