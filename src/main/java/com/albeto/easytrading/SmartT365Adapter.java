/*
 * Feeds an expandable sticky-header list with current items followed by history items. It binds
 * each row to one of two row layouts and each header to one of two header tables. The constructor
 * and notifyDataSetChanged rebuild the combined row list through getSectionIndices, and the
 * history part can be narrowed by a date the user picks in the history header; the section indexer
 * methods then read the resulting start positions. startStopTimer runs a background timer that
 * blinks the rows of current items whose counter in a shared map is high, posting the view changes
 * to the UI thread. Row clicks switch MainActivity to a stock detail page, a profit chart page or
 * a status dialog, and set the target fragment's fields before it loads.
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
 * Adapter for two sections: current items under the key "a" and history items under "z".
 * mAllISmatTItem and mSectionTags are parallel lists. Row i shows item i, and key i chooses both its
 * layout and its header. A section with no data gets a placeholder item whose market ID is "NONE";
 * that row is hidden but keeps its header.
 */
public class SmartT365Adapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final Context mContext;
    private ArrayList<SmartT365Item> mSmatTItem;
    private ArrayList<SmartT365Item> mSmatTItemHistory;
    /**
     * History items actually shown: a copy of the full history when no date is chosen, otherwise
     * the subset kept by checkDateFormHistory. It exists only when a non-null history list was
     * passed in, and the other history code relies on that.
     */
    private ArrayList<SmartT365Item> mSmatTItemHistoryChosseDate;
    /**
     * Row source read by every position-based method. Current items (or their placeholder) come
     * first, so a current item's index in mSmatTItem equals its list position.
     */
    private ArrayList<SmartT365Item> mAllISmatTItem;
    /**
     * Start position of each section, such as [0, 3]. It is null whenever the history section has
     * no real items, because getSectionIndices builds the array only in that branch.
     */
    private int[] mSectionIndices;
    private LayoutInflater mInflater;
    private Character[] mSectionLetters;
    /**
     * One tag per row, kept the same length and order as mAllISmatTItem. getView, getHeaderView
     * and getHeaderId read it by position to choose a layout, a header table and a header ID.
     */
    private ArrayList<String> mSectionTags;
    /**
     * Date set by the history header's date picker; null means all history is shown. Once set, it
     * stays in force for every later refresh.
     */
    Date dateChosse = null;

    ExpandableStickyListHeadersListView mListView = null;
    /**
     * At most one timer from this adapter runs at a time, because startStopTimer cancels the old
     * one before creating another.
     */
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * Counters keyed by item ID. The timer lowers them in place, so the caller's map sees them
     * fall.
     */
    HashMap<String,Integer> mHashMap = null;

    private Boolean mIsAdmin = false;

    public SmartT365Adapter(Context context, ExpandableStickyListHeadersListView listView, ArrayList<SmartT365Item> items, ArrayList<SmartT365Item> itemsHistory, HashMap<String,Integer> map, Boolean bIsAdmin) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSmatTItem = items;
        mSmatTItemHistory = itemsHistory;
        mListView = listView;
        mHashMap = map;
        mIsAdmin = bIsAdmin;

        // Shallow copy of the item references, so the filtered list can be cleared and refilled
        // without changing the caller's history list.
        if (mSmatTItemHistory != null) {
            mSmatTItemHistoryChosseDate = new ArrayList<>();
            for (int i = 0; i < mSmatTItemHistory.size(); i++) {
                mSmatTItemHistoryChosseDate.add(itemsHistory.get(i));
            }
        }

        mAllISmatTItem = new ArrayList<>();
        mSectionTags = new ArrayList<String>();

        // Fills the combined row list and the tags as a side effect, so the adapter has rows as
        // soon as it is constructed.
        mSectionIndices = getSectionIndices();
        // Seeds the date picker with today's date before the user has picked one.
        final Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH); // Note: zero based!
        day = now.get(Calendar.DAY_OF_MONTH);

        // Letters can only be built from a non-null index array; with no real history rows they
        // stay unset.
        if (mSectionIndices != null)   mSectionLetters = getSectionLetters();

    }

    /**
     * Date picker state: today's date until the user picks one, then the last picked values. The
     * month is zero-based, as Calendar and DatePicker both use it.
     */
    int year, day, month;

    /**
     * Every change to the source lists or to dateChosse must go through here, because the combined
     * list, the tags and the section arrays are all derived from them. The derived lists are
     * emptied before the rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        mSectionTags.clear();
        mAllISmatTItem.clear();
        // With a chosen date the history is filtered; without one the full history is copied back,
        // which undoes any earlier filter.
        if (dateChosse != null) {
            checkDateFormHistory();
            mSectionTags.clear();
            mAllISmatTItem.clear();
        } else {
            if (mSmatTItemHistory != null) {
                mSmatTItemHistoryChosseDate.clear();
                for (int i = 0; i < mSmatTItemHistory.size(); i++) {
                    mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
                }
            }
        }

        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }

        // Only this call makes the list view query getCount, getView and the header methods again,
        // so it comes after every derived field is rebuilt.
        super.notifyDataSetChanged();
    }
    /**
     * Cancels any running timer first, so false only stops the blinking and true restarts it from
     * scratch. A new timer starts only when the counter map is non-null; its task runs at once and
     * then every 500 ms on the timer's own thread.
     */
    public void startStopTimer(boolean bStart){
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        if (bStart && mHashMap != null){
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick visits every counter; only values of 20 or more do any work, and
                    // each one drops by 20. A counter of 100 therefore drives five ticks and then
                    // rests at 0.
                    for (final Map.Entry<String, Integer> entry : mHashMap.entrySet()) {
                        if (entry.getValue()>= 20) {
                            int index = -1;
                            // Finds the first current item whose ID equals the map key. Its index
                            // is also its list position because current rows come first.
                            for (SmartT365Item item : mSmatTItem) {
                                if (item.getID().equals(entry.getKey())) {
                                    index = mSmatTItem.indexOf(item);
                                    break;
                                }
                            }

                            if (index >= 0) {
                                final int finalIndex = index;
                                // Views may only be touched on the UI thread, so the row update is
                                // posted there. The runnable reads the entry when it runs, which
                                // can be after the decrement at the end of this tick.
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int firstListItemPosition = mListView.getFirstVisiblePosition();
                                        int lastListItemPosition  = mListView.getLastVisiblePosition();

                                        // Only rows that are on screen have views. Off-screen rows
                                        // are skipped and get their normal colours from getView
                                        // when they scroll in.
                                        if (finalIndex >= firstListItemPosition && finalIndex <= lastListItemPosition ) {
                                            // Takes the first child of the list view as a
                                            // container and picks the row by its offset from the
                                            // first visible position.
                                            ViewGroup parent = (ViewGroup) mListView.getChildAt(0);
                                            final View childView = parent.getChildAt(finalIndex - firstListItemPosition);
                                            if (childView != null) {

                                                // Example: a value of 80 gives s = 4, which is even,
                                                // and the value is at least 40, so the row turns
                                                // blue. A value of 60 gives s = 3, so the row gets
                                                // the alternating cell colour chosen by the parity
                                                // of finalIndex.
                                                int s = entry.getValue() / 20;

                                                final TableRow tbl = (TableRow) childView.findViewById(R.id.tblRow);
                                                if (tbl != null) {
                                                    tbl.setBackgroundColor((s % 2 == 0 && entry.getValue() >= 40) ? Color.BLUE : ((finalIndex % 2 == 0) ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2));
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            // Decrements after the UI work is posted. The change is made on the
                            // map entry itself, not on a copy.
                            entry.setValue(entry.getValue() - 20);
                        }
                    }
                }
            };

            // A delay of 0 with a 500 ms period, so the first tick happens immediately.
            mTimer.schedule(mTask, 0, 500);
        }
    }

    /**
     * Returns the section start positions, [0, number of current rows], when there are real
     * history rows. When there are none it returns null, which callers must check before building
     * letters. mSectionTags is replaced on every call.
     */
    private int[] getSectionIndices() {

        int[] arrReturn = null;
        int iCountSmatT365 = 0;

        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();

        // This replaces mSectionTags but only appends to mAllISmatTItem. Callers must clear
        // mAllISmatTItem first, or rows are duplicated.
        mSectionTags = new ArrayList<String>();

        if (mSmatTItem != null && mSmatTItem.size()> 0) {
            // Example: 3 current and 2 history items give indices [0, 3] and keys a,a,a,z,z. With
            // no current items one placeholder row sits at position 0, and history starts at 1.
            sectionIndices.add(0);

            for (int i = 0; i < mSmatTItem.size(); i++) {
                        mAllISmatTItem.add(mSmatTItem.get(i));
                        mSectionTags.add("a");
            }

            iCountSmatT365 = mSmatTItem.size();

            sectionIndices.add(iCountSmatT365);

        } else {
            // No current items: a placeholder row stands in at position 0, so the history section
            // starts at 1.
            sectionIndices.add(0);
            SmartT365Item newRow = new SmartT365Item();
            newRow.setMarketID("NONE");
            mAllISmatTItem.add(newRow);
            mSectionTags.add("a");
            sectionIndices.add(1);

        }

        // The index array is built only when there is at least one real history row. This also
        // holds when a date filter removes every history item.
        if (mSmatTItemHistoryChosseDate != null && mSmatTItemHistoryChosseDate.size()> 0) {
            for (int i = 0; i < mSmatTItemHistoryChosseDate.size(); i++) {
                mAllISmatTItem.add(mSmatTItemHistoryChosseDate.get(i));
                mSectionTags.add("z");
            }
            arrReturn = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                arrReturn[i] = sectionIndices.get(i);
            }
        } else {
            // A non-null history that is empty, or filtered down to nothing, still gets a
            // placeholder. That keeps the history header and its date picker reachable, so the
            // user can choose another date.
            if (mSmatTItemHistory != null) {
                SmartT365Item newRow = new SmartT365Item();
                newRow.setMarketID("NONE");
                mAllISmatTItem.add(newRow);
                mSectionTags.add("z");
            }

        }

        return arrReturn;
    }

    /**
     * Reads the tag at each section start; indices [0, 3] over tags a,a,a,z,z give ['a', 'z']. It
     * needs a non-null mSectionIndices whose values are all valid positions in mSectionTags.
     */
    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = mSectionTags.get(mSectionIndices[i]).charAt(0);
        }
        return letters;
    }

    @Override
    public int getCount() {
        return mAllISmatTItem.size();
    }

    @Override
    public SmartT365Item getItem(int position) {
        return mAllISmatTItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds both row layouts inflated for one recycled view, so either layout can be handed out
     * for either section.
     */
    class ViewHolder {
        View cellSmartT;
        View cellSmartTHistory;
    }

    /**
     * Inflates both layouts once for each new row view, and the row's tag chooses which one is
     * returned. The holder is set on the returned view, so a recycled view of either layout still
     * gives back both layouts through getTag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            holder.cellSmartT = mInflater.inflate(R.layout.cell_row_smat_t365, parent, false);
            holder.cellSmartTHistory = mInflater.inflate(R.layout.cell_row_history_smat_t365, parent, false);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        if (mSectionTags.get(position).equals("a")){
            rowView = holder.cellSmartT;

            RelativeLayout rl = (RelativeLayout) rowView.findViewById(R.id.rlCellRowSmartT365);

            // The inner container always gets colorCell1. The setup method then colours the row
            // view itself in alternating colours by position.
            rl.setBackgroundColor(MainActivity.mainActivity.colorCell1);

            setupCellSmartT(rowView, position);
        } else{
            rowView = holder.cellSmartTHistory;

            RelativeLayout rl = (RelativeLayout) rowView.findViewById(R.id.rlCellRowHistorySmartT365);
            rl.setBackgroundColor(MainActivity.mainActivity.colorCell1);

            setupCellSmartTHistory(rowView, position);
        }

        rowView.setTag(holder);

        // Placeholder rows are bound like any other row but hidden; both setup methods return at
        // once for them.
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE")){
            rowView.setVisibility(View.GONE);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Fills a row of the current section. The target field is a bit set: 1, 2 and 4 show the three
     * stage marks, and 8 marks the item as closed. Any exception during binding is logged and
     * leaves the rest of the row as it was.
     */
    public void setupCellSmartT(View convertView, final int position) {
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE")){ return;}
        TextView dateIssue = null, stockID = null, marketID = null,priceRange = null,
                price = null, targetTile1 = null, targetTile2 = null, targetTile3 = null, currentPrice = null, changeCurentPrice = null, profit = null, changeProfit = null;
        TextView tagTetStage1 = null, tagTetStage2 = null, tagTetStage3 = null, closeText = null;
        RelativeLayout layoutClosed = null, rlProfit = null;

        if (convertView != null) {

            try {
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                } else {
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }


                dateIssue = (TextView) convertView.findViewById(R.id.dateIssue);
                changeProfit = ((TextView) convertView.findViewById(R.id.changeProfit));

                stockID = ((TextView) convertView.findViewById(R.id.stockID));
                marketID = ((TextView) convertView.findViewById(R.id.marketID));
                price = ((TextView) convertView.findViewById(R.id.price));
                priceRange = ((TextView) convertView.findViewById(R.id.priceRange));
                currentPrice = ((TextView) convertView.findViewById(R.id.currentPrice));
                changeCurentPrice = ((TextView) convertView.findViewById(R.id.changeCurentPrice));
                profit = ((TextView) convertView.findViewById(R.id.profit));

                targetTile1 = (TextView) convertView.findViewById(R.id.taget1);
                targetTile2 = (TextView) convertView.findViewById(R.id.taget2);
                targetTile3 = (TextView) convertView.findViewById(R.id.taget3);
                layoutClosed = (RelativeLayout) convertView.findViewById(R.id.layoutClosed);
                rlProfit = (RelativeLayout) convertView.findViewById(R.id.rlProfit);
                closeText = (TextView) convertView.findViewById(R.id.closeText111);

                int iTragetDone = mAllISmatTItem.get(position).getTagetDone();

                float priceBuy = (float) mAllISmatTItem.get(position).getPriceBuy();
                double priceTaget;

                double priceCurrent = 0, priceCurrentRef = 0, priceSell = 0, profitD = 0, priceCurrentCeil=0, priceCurrentFloor = 0;

                priceCurrent = mAllISmatTItem.get(position).getPriceCurrent();
                priceCurrentRef = mAllISmatTItem.get(position).getPriceCurrentReference();
                priceSell = mAllISmatTItem.get(position).getSellPrice();
                priceCurrentCeil = mAllISmatTItem.get(position).getPriceCurrentCeil();
                priceCurrentFloor = mAllISmatTItem.get(position).getPriceCurrentFloor();


                // Profit is current price minus buy price, except when bit 4 or bit 8 is set. Bit
                // 4 uses target 3 and bit 8 the sell price, and bit 4 wins when both are set.
                // Example: buy 20, current 22, target 3 at 25 and flags 4 give a profit of 25 - 20
                // = 5, shown as +5 and (+25%).
                profitD = priceCurrent - priceBuy;

                if ((iTragetDone & 4) != 0) {
                    priceTaget = mAllISmatTItem.get(position).getTaget3();
                    profitD = priceTaget - priceBuy;
                } else if ((iTragetDone & 8) != 0) {
                    priceTaget = mAllISmatTItem.get(position).getSellPrice();
                    profitD = priceTaget - priceBuy;
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                String strDate = sdf.format(mAllISmatTItem.get(position).getStartDate());

                double changePrice = priceCurrent - priceCurrentRef;

                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                // The signed pattern adds a plus or minus sign, groups thousands and keeps up to
                // two decimals, so 1234.5 becomes +1,234.5. The value pattern has no sign or
                // grouping, so 22.456 becomes 22.46.
                DecimalFormat formatter = new DecimalFormat("+#,###.##;-#", symbols);
                DecimalFormat formatterValue = new DecimalFormat("###.##", symbols);

                // Ceiling and floor are matched by exact equality and take priority. Otherwise a
                // tolerance of 0.001 on the change from the reference price separates falling,
                // flat and rising.
                if (priceCurrent == priceCurrentCeil ){
                    currentPrice.setTextColor(Color.MAGENTA);
                    changeCurentPrice.setTextColor(Color.MAGENTA);
                } else if (priceCurrent== priceCurrentFloor ){
                    currentPrice.setTextColor(Color.CYAN);
                    changeCurentPrice.setTextColor(Color.CYAN);
                }else if (changePrice < -0.001) {
                    currentPrice.setTextColor(Color.RED);
                    changeCurentPrice.setTextColor(Color.RED);
                } else if (Math.abs(changePrice) < 0.001){
                    currentPrice.setTextColor(Color.YELLOW);
                    changeCurentPrice.setTextColor(Color.YELLOW);
                } else if (changePrice > 0.001){
                    currentPrice.setTextColor(Color.GREEN);
                    changeCurentPrice.setTextColor(Color.GREEN);
                }

                // The same tolerance applied to profit colours the stock ID, the profit and the
                // percentage.
                if (profitD < -0.001){
                    stockID.setTextColor(Color.RED);
                    changeProfit.setTextColor(Color.RED);
                    profit.setTextColor(Color.RED);
                } else if (Math.abs(profitD) < 0.001){
                    stockID.setTextColor(Color.YELLOW);
                    changeProfit.setTextColor(Color.YELLOW);
                    profit.setTextColor(Color.YELLOW);
                } else if (profitD > 0.001){
                    stockID.setTextColor(Color.GREEN);
                    changeProfit.setTextColor(Color.GREEN);
                    profit.setTextColor(Color.GREEN);
                }
                SmartT365Item iItem = mAllISmatTItem.get(position);
                final int tagetDone = iTragetDone;

                tagTetStage1 = (TextView) convertView.findViewById(R.id.tagetStage1);
                tagTetStage2 = (TextView) convertView.findViewById(R.id.tagetStage2);
                tagTetStage3 = (TextView) convertView.findViewById(R.id.tagetStage3);
                // All stage marks are hidden before the bits are applied, because a recycled view
                // may still show another item's marks.
                tagTetStage1.setVisibility(View.INVISIBLE);
                tagTetStage2.setVisibility(View.INVISIBLE);
                tagTetStage3.setVisibility(View.INVISIBLE);

                // Closed items show a banner with their done date; for other items the banner is
                // hidden. The banner's visibility also decides the click handling further down.
                if ((iTragetDone & 8) > 0) {
                    SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy");
                    String strCloseDate = d.format(mAllISmatTItem.get(position).getDoneDate());
                    layoutClosed.setVisibility(View.VISIBLE);
                    closeText.setText(String.format("Loại khỏi danh mục vào %s", strCloseDate));
                } else {
                    layoutClosed.setVisibility(View.GONE);
                }
                if ((iTragetDone & 1) != 0) tagTetStage1.setVisibility(View.VISIBLE);
                if ((iTragetDone & 2) != 0) tagTetStage2.setVisibility(View.VISIBLE);
                if ((iTragetDone & 4) != 0) {
                    tagTetStage3.setVisibility(View.VISIBLE);
                    if (mAllISmatTItem.get(position).getbFragmentAd()){
                        convertView.setClickable(false);
                    }
                }

                dateIssue.setText(strDate);
                targetTile3.setText(formatterValue.format(mAllISmatTItem.get(position).getTaget3()));
                targetTile2.setText(formatterValue.format(mAllISmatTItem.get(position).getTaget2()));
                targetTile1.setText(formatterValue.format(mAllISmatTItem.get(position).getTaget1()));

                profit.setText(formatter.format(profitD));

                changeCurentPrice.setText(formatter.format(changePrice) + "("+formatter.format((changePrice/priceCurrentRef)*100)+ "%)");
                currentPrice.setText(formatterValue.format(priceCurrent));

                // The buy range is shown only until target 3 is reached; after that the field is
                // emptied.
                if ((mAllISmatTItem.get(position).getTagetDone() & 4) == 0) {
                    priceRange.setText("(" + formatterValue.format(mAllISmatTItem.get(position).getPriceBuyLow()) + " - " + formatterValue.format(mAllISmatTItem.get(position).getPriceBuyHigh()) + ")");
                } else {
                    priceRange.setText("");
                }

                price.setText(formatterValue.format(priceBuy));

                marketID.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));

                marketID.setText(mAllISmatTItem.get(position).getMarketID());

                changeProfit.setText("(" + formatter.format((profitD/priceBuy)*100) + "%" + ")");
                stockID.setText(mAllISmatTItem.get(position).getStockID());

                // When getbFragmentAd is true, only expert or super-admin users get the status
                // dialog, and only while the close banner is hidden; in every other case the row's
                // click listener is removed. When it is false, a row click opens the stock detail
                // page and a click in the profit area opens the profit chart.
                if (mAllISmatTItem.get(position).getbFragmentAd()){
                    if(MainActivity.mainActivity.asyncT.isExpert3() || MainActivity.mainActivity.asyncT.isSuperAdmin()){
                        if (layoutClosed.getVisibility()==View.GONE) {
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainActivity.mainActivity.showDialogChangeStatusSmatT365(iItem, tagetDone);
                                }
                            });
                        } else {
                            convertView.setOnClickListener(null);
                        }
                    } else{
                        convertView.setOnClickListener(null);
                    }
                } else {
                    final RelativeLayout finalRlProfit = rlProfit;
                    final TextView finalChangeCurentPrice = changeCurentPrice;

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Passes on the change text already on screen, so the detail page
                            // shows exactly the value the row showed.
                            changeFragmentStockDetailInfo(mAllISmatTItem.get(position).getStockID(), mAllISmatTItem.get(position),finalChangeCurentPrice.getText().toString());
                        }
                    });

                    finalRlProfit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String strDateStart = "";

                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                            strDateStart = sdfDate.format(mAllISmatTItem.get(position).getStartDate());
                            String strDateEnd = null;

                            // Open items are charted with a null end date, unlike history rows,
                            // which pass their done date.
                            changeFragmentStockCompairChart(mAllISmatTItem.get(position).getStockID(), mAllISmatTItem.get(position), strDateEnd, priceBuy);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("error row smat365",e.toString());
            }
        }
    }

    /**
     * Fills a history row. Profit is target 3 minus buy price, or sell minus buy price when bit 8
     * (closed) is set; unlike in current rows, bit 4 alone does not change it. Exceptions during
     * binding are caught and ignored.
     */
    public void setupCellSmartTHistory(View convertView, final int position) {
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE")){ return;}
        TextView dateIssue = null, stockID = null, marketID = null, price = null, targetTile1 = null, priceRange = null,
                targetTile2 = null, targetTile3 = null, currentPrice = null, changeCurentPrice = null, profit = null, changeProfit = null;
        TextView tagTetStage1 = null, tagTetStage2 = null, tagTetStage3 = null, closeText = null;
        RelativeLayout layoutClosed = null, rlProfit = null;

        if (convertView != null) {

            try {
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                } else {
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }

                dateIssue = (TextView) convertView.findViewById(R.id.dateIssue);
                stockID = ((TextView) convertView.findViewById(R.id.stockID));
                marketID = ((TextView) convertView.findViewById(R.id.marketID));
                price = (TextView) convertView.findViewById(R.id.price);
                priceRange = (TextView) convertView.findViewById(R.id.priceRange);
                currentPrice = (TextView) convertView.findViewById(R.id.currentPrice);
                changeCurentPrice = (TextView) convertView.findViewById(R.id.changeCurentPrice);
                profit = (TextView) convertView.findViewById(R.id.profit);
                changeProfit = (TextView) convertView.findViewById(R.id.changeProfit);
                targetTile1 = (TextView) convertView.findViewById(R.id.taget1);
                targetTile2 = (TextView) convertView.findViewById(R.id.taget2);
                targetTile3 = (TextView) convertView.findViewById(R.id.taget3);
                layoutClosed = (RelativeLayout) convertView.findViewById(R.id.layoutClosed);
                rlProfit = (RelativeLayout) convertView.findViewById(R.id.rlProfit);
                closeText = (TextView) convertView.findViewById(R.id.closeText111);
                int iTragetDone = mAllISmatTItem.get(position).getTagetDone();

                tagTetStage1 = (TextView) convertView.findViewById(R.id.tagetStage1);
                tagTetStage2 = (TextView) convertView.findViewById(R.id.tagetStage2);
                tagTetStage3 = (TextView) convertView.findViewById(R.id.tagetStage3);

                tagTetStage1.setVisibility(View.INVISIBLE);
                tagTetStage2.setVisibility(View.INVISIBLE);
                tagTetStage3.setVisibility(View.INVISIBLE);

                double priceCurrent = 0, priceCurrentRef = 0, priceSell = 0, priceCurrentCeil=0, priceCurrentFloor = 0;
                double profitD, priceTaget, priceBuy;

                // The cast keeps only float precision for the buy price, which is also what the
                // chart click receives.
                priceBuy = (float) mAllISmatTItem.get(position).getPriceBuy();
                priceSell = mAllISmatTItem.get(position).getSellPrice();
                priceCurrentRef = mAllISmatTItem.get(position).getPriceCurrentReference();
                priceTaget = mAllISmatTItem.get(position).getTaget3();
                profitD = priceTaget - priceBuy;
                priceCurrent = mAllISmatTItem.get(position).getPriceCurrent();
                priceCurrentCeil = mAllISmatTItem.get(position).getPriceCurrentCeil();
                priceCurrentFloor = mAllISmatTItem.get(position).getPriceCurrentFloor();

                if ((iTragetDone & 8) != 0) {
                    priceTaget = priceSell;
                    profitD = priceTaget - priceBuy;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                String strDate = sdf.format(mAllISmatTItem.get(position).getStartDate());
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                DecimalFormat formatter = new DecimalFormat("+#,###.##;-#", symbols);
                DecimalFormat formatterValue = new DecimalFormat("###.##", symbols);

                if ((iTragetDone & 8) > 0) {
                    SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy");
                    String strCloseDate = d.format(mAllISmatTItem.get(position).getDoneDate());
                    layoutClosed.setVisibility(View.VISIBLE);


                    closeText.setText(String.format("Loại khỏi danh mục vào %s", strCloseDate));
                } else {
                    layoutClosed.setVisibility(View.GONE);
                }
                if ((iTragetDone & 1) != 0) tagTetStage1.setVisibility(View.VISIBLE);
                if ((iTragetDone & 2) != 0) tagTetStage2.setVisibility(View.VISIBLE);
                if ((iTragetDone & 4) != 0) tagTetStage3.setVisibility(View.VISIBLE);

                if (profitD < -0.001){
                    changeProfit.setTextColor(Color.RED);
                    profit.setTextColor(Color.RED);
                } else if (Math.abs(profitD) < 0.001){
                    changeProfit.setTextColor(Color.YELLOW);
                    profit.setTextColor(Color.YELLOW);
                } else if (profitD > 0.001){
                    changeProfit.setTextColor(Color.GREEN);
                    profit.setTextColor(Color.GREEN);
                }

                // Stock ID and the shown price are coloured by exact comparison of sell and buy
                // prices, with no tolerance. Example: buy 20, sell 18 and flags 8 give a profit of
                // -2, a percentage of (-10%) and red text.
                if (priceSell < priceBuy){
                    stockID.setTextColor(Color.RED);
                    currentPrice.setTextColor(Color.RED);
                } else if (priceSell == priceBuy){
                    stockID.setTextColor(Color.YELLOW);
                    currentPrice.setTextColor(Color.YELLOW);
                } else if (priceSell > priceBuy){
                    stockID.setTextColor(Color.GREEN);
                    currentPrice.setTextColor(Color.GREEN);
                }

                dateIssue.setText(strDate);
                targetTile3.setText(formatterValue.format(mAllISmatTItem.get(position).getTaget3()));
                targetTile2.setText(formatterValue.format(mAllISmatTItem.get(position).getTaget2()));
                targetTile1.setText(formatterValue.format(mAllISmatTItem.get(position).getTaget1()));
                changeProfit.setText("(" + formatter.format((profitD/priceBuy) * 100) + "%" + ")");
                profit.setText(formatter.format(profitD));
                // History rows hide the change field and show the sell price in the current-price
                // field.
                changeCurentPrice.setVisibility(View.GONE);

                currentPrice.setText(formatterValue.format(priceSell));

                if ((mAllISmatTItem.get(position).getTagetDone() & 4) == 0) {
                    priceRange.setText("(" + formatterValue.format(mAllISmatTItem.get(position).getPriceBuyLow()) + " - " + formatterValue.format(mAllISmatTItem.get(position).getPriceBuyHigh()) + ")");
                } else {
                    priceRange.setText("");
                }

                // The range text is set but its view is hidden; that text is still what a row
                // click passes to the detail page as the change string.
                priceRange.setVisibility(View.GONE);

                price.setText(formatterValue.format(priceBuy));

                marketID.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));

                marketID.setText(mAllISmatTItem.get(position).getMarketID());

                stockID.setText(mAllISmatTItem.get(position).getStockID());

                // Click handlers are attached here only when getbFragmentAd is false.
                if (!mAllISmatTItem.get(position).getbFragmentAd()){
                    final TextView txtPriceRage = priceRange;

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeFragmentStockDetailInfo(mAllISmatTItem.get(position).getStockID(), mAllISmatTItem.get(position),txtPriceRage.getText().toString());
                        }
                    });

                    final RelativeLayout finalRlProfit = rlProfit;
                    final float priceFinal = (float)priceBuy;

                    finalRlProfit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String strDateEnd = "";

                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                            // The chart range ends at the item's done date, formatted as
                            // yyyy-MM-dd to match the start date.
                            strDateEnd = sdfDate.format(mAllISmatTItem.get(position).getDoneDate());

                            changeFragmentStockCompairChart(mAllISmatTItem.get(position).getStockID(), mAllISmatTItem.get(position), strDateEnd,priceFinal);
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the profit chart fragment held by MainActivity's pager adapter with the start date,
     * end date and buy price, and resets bCheckSmart to 0. It switches to that page and only then
     * calls loadChartData, so every field must be set before that last call.
     */
    public void changeFragmentStockCompairChart(String stock_info_id, SmartT365Item iItem, String strDateEnd, float priceBuy){
        FragmentStockProfitChart s = (FragmentStockProfitChart) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_PROFIT_CHART);
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd");
        String strDate = simpleDate.format(iItem.getStartDate());
        s.bCheckSmart = 0;
        s.strDateStart = strDate;
        s.strDateEnd = strDateEnd;
        s.val0 = priceBuy;
        MainActivity.mainActivity.stock_detail_info_id = stock_info_id;
        MainActivity.mainActivity.changePage(MainActivity.PAGE_PROFIT_CHART);

        s.loadChartData();
    }
    /**
     * Fills the detail page header with the item's current price, the given change text, an empty
     * quantity and a company line built from asyncT's description and market lookups.
     * stock_detail_info_id is set before the page switch and then reused for the title. The
     * general info child gets the stock ID before its loadData call.
     */
    public void changeFragmentStockDetailInfo(String stock_info_id, SmartT365Item iItem, String strPriceChange) {
        FragmentStockDetailInfo s = (FragmentStockDetailInfo) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);
        s.typePageConnect = 4;

        double priceLast = iItem.getPriceCurrent();

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        DecimalFormat formatter = new DecimalFormat("+#,###.##;-#", symbols);
        DecimalFormat formatterValue = new DecimalFormat("###.##", symbols);

        s.textViewPrice.setText(formatterValue.format(priceLast));

        s.textViewPriceChange.setText(strPriceChange);
        s.textViewLast_qtty.setText("");
        s.textViewCompany.setText(MainActivity.mainActivity.asyncT.descriptionOfStock(stock_info_id) + " | " + MainActivity.mainActivity.asyncT.marketOfStock(stock_info_id));
        MainActivity.mainActivity.stock_detail_info_id = stock_info_id;
        MainActivity.mainActivity.changePage(MainActivity.PAGE_STOCK_DETAIL);

        s.fragmentStockGeneralInfo.stockID = stock_info_id;
        MainActivity.mainActivity.mTitle.setText(MainActivity.mainActivity.stock_detail_info_id);
        s.fragmentStockGeneralInfo.loadData(true);
    }

    /**
     * Turns a numeric string into a price label, and null gives "". A zero keeps the input only if
     * it has three or more characters, so "0" gives "" but "0.0" stays "0.0". A non-zero value is
     * divided by 1000 when iType is positive, so "25300" with iType 1 gives "25.3".
     */
    public String stringToPriceString(String strPrice, int iType) {
        String strReturn = "";
        try {
            if (strPrice != null) {
                float p = Float.parseFloat(strPrice);
                if (p == 0) {
                    strReturn = (strPrice.length() < 3) ? "" : strPrice;
                } else {
                    if (iType > 0) p = p / 1000;

                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');
                    DecimalFormat formatterValue = new DecimalFormat("###.##", symbols);
                    strReturn = formatterValue.format(p);
                }
            }
        } catch (Exception e) {
            // unparsable input is returned unchanged
            strReturn = strPrice;
        }
        return strReturn;
    }

    /**
     * Caches the two header tables and their title texts; one table is shown per section.
     */
    class HeaderViewHolder {
        TableLayout tbl_SmatT;
        TableLayout tbl;

        TextView text;
        TextView textTitleDay;
    }

    /**
     * A single header layout holds both the current and the history table, and the row's tag
     * decides which one is visible. Title colours are applied again on every call, so reused
     * headers pick up MainActivity's current colours.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();

            convertView = mInflater.inflate(R.layout.cell_header_smat_t365, parent, false);
            holder.tbl_SmatT = (TableLayout) convertView.findViewById(R.id.table_SmatT365);
            holder.tbl = (TableLayout) convertView.findViewById(R.id.table_SmatT365_History);
            holder.text = (TextView) convertView.findViewById(R.id.txtTitleHistory);
            holder.textTitleDay = (TextView) convertView.findViewById(R.id.txtTitleDay);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        convertView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

        RelativeLayout rlSmartT3651 = (RelativeLayout) convertView.findViewById(R.id.rlSmartT3651);
        RelativeLayout rlSmartT3652 = (RelativeLayout) convertView.findViewById(R.id.rlSmartT3652);
        RelativeLayout rlSmartT3653 = (RelativeLayout) convertView.findViewById(R.id.rlSmartT3653);

        CustomFontTextView row1Title = (CustomFontTextView) convertView.findViewById(R.id.row1Title4_1);
        CustomFontTextView row1TitleTaget1 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_1);
        CustomFontTextView row1TitleTaget2 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_2);
        CustomFontTextView row1TitleTaget3 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_3);


        RelativeLayout rlSmartT3655 = (RelativeLayout) convertView.findViewById(R.id.rlSmartT3655);

        RelativeLayout rlHistorySmartT3651 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartT3651);
        RelativeLayout rlHistorySmartT3652 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartT3652);
        RelativeLayout rlHistorySmartT3653 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartT3653);

        CustomFontTextView row1HistoryTitle = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitle4_1);
        CustomFontTextView row1HistoryTitleTaget1 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_1);
        CustomFontTextView row1HistoryTitleTaget2 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_2);
        CustomFontTextView row1HistoryTitleTaget3 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_3);


        RelativeLayout rlHistorySmartT365 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartT365);


        rlSmartT3651.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartT3652.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartT3653.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        row1Title.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1TitleTaget1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1TitleTaget2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1TitleTaget3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        rlSmartT3655.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        rlHistorySmartT3651.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartT3652.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartT3653.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        row1HistoryTitle.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitleTaget1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitleTaget2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        row1HistoryTitleTaget3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        rlHistorySmartT365.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        //Set text for TextView
        if (mSectionTags.get(position).equals("a")) {
            holder.tbl_SmatT.setVisibility(View.VISIBLE);
            holder.tbl.setVisibility(View.GONE);
            holder.textTitleDay.setText(mIsAdmin ? "Đã đăng:" : "Danh mục khuyến nghị:");
        } else {
            holder.tbl.setVisibility(View.VISIBLE);
            holder.tbl_SmatT.setVisibility(View.GONE);
            // The history title shows the chosen date as dd/MM/yy, or a plain label when no date
            // is set.
            if (dateChosse != null) {
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yy");
                String strDate = simpleDate.format(dateChosse);
                holder.text.setText("Lịch sử từ ngày: " + strDate);
            } else {
                holder.text.setText("Lịch sử:");
            }
            // The txtTitleHistoryFrom text is underlined and opens a date picker preset to the
            // last picked date, or to today's date if none was picked.
            TextView textViewFrom = (TextView) convertView.findViewById(R.id.txtTitleHistoryFrom);
            textViewFrom.setPaintFlags(textViewFrom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textViewFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog dpd = new DatePickerDialog(MainActivity.mainActivity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int iYear, int iMonth, int iDay) {
                            try {
                                day = iDay;
                                month = iMonth;
                                year = iYear;
                                // DatePicker months are zero-based, so 1 is added: day 5 with
                                // iMonth 2 builds "year-3-5T00:00:00", which parses to midnight. A
                                // parse failure is printed, and dateChosse keeps its old value
                                // although the picker fields were already updated. Otherwise
                                // notifyDataSetChanged filters the history and redraws this
                                // header.
                                String strDay = Integer.toString(year) + "-" + Integer.toString(month + 1) + "-" + Integer.toString(day) + "T" + "00:00:00";
                                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                dateChosse = simpleDate.parse(strDay);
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
     * Refills the filtered history, in its original order, with the items for which
     * MainActivity.printDifference(done date, dateChosse) is zero or less. Any exception ends the
     * refill silently and keeps the items collected so far.
     */
    public void checkDateFormHistory() {
        try {
            mSmatTItemHistoryChosseDate.clear();
            for (int i = 0; i < mSmatTItemHistory.size(); i++) {
                Date newDate = mSmatTItemHistory.get(i).getDoneDate();
                if (MainActivity.mainActivity.printDifference(mSmatTItemHistory.get(i).getDoneDate(), dateChosse) <= 0) {
                    mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The first character of the tag is the header ID, so every "a" row shares ID 97 and every "z"
     * row shares 122.
     */
    @Override
    public long getHeaderId(int position) {

        return mSectionTags.get(position).subSequence(0, 1).charAt(0);
    }

    /**
     * Clamps the section into range: with indices [0, 3], section 5 gives 3 and section -1 gives
     * 0. It reads the array's length, so mSectionIndices must be non-null.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }

        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    /**
     * Returns the last section whose start is at or before the position. With [0, 3], position 2
     * stops at i = 1 and returns 0, while position 4 passes the loop and returns 1.
     */
    @Override
    public int getSectionForPosition(final int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Points every source list at a new empty list instead of clearing it, so lists held by the
     * caller are left as they were. The refresh that follows leaves only the two hidden
     * placeholder rows and their headers.
     */
    public void clear() {
        mSectionTags = new ArrayList<String>();

        mSmatTItem = new ArrayList<SmartT365Item>();
        mSmatTItemHistory = new ArrayList<SmartT365Item>();
        mSmatTItemHistoryChosseDate = new ArrayList<SmartT365Item>();
        mAllISmatTItem = new ArrayList<SmartT365Item>();

        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

    /**
     * The notifyDataSetChanged that follows empties the combined list and the tags and rebuilds
     * them, so rows appended by the first call are not kept.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
        notifyDataSetChanged();
    }

}
