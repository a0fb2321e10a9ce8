/*
 * Adapter for a sticky-header list that shows two groups of trade items: current items tagged "a"
 * first, then history items tagged "z", with the history optionally filtered from a date picked in
 * the history header. Every rebuild flattens both source lists into mAllISmartTPlusItem and fills
 * mSectionTags at the same indices, and getView, getHeaderView and getHeaderId all read the tag at
 * a position to choose a layout or a group. notifyDataSetChanged must be called after any change
 * to the source lists or to dateChosse, because it reruns the filter and the flattening. A timer
 * started by startStopTimer briefly repaints visible current rows whose counters in the shared map
 * are still counting down. Tapping a row opens the stock detail or profit chart page through
 * MainActivity.mainActivity.
 */
package com.albeto.easytrading;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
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

public class SmartTPlusAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    /**
     * Null means the whole history is shown. The history header's date picker sets it, and
     * notifyDataSetChanged then filters the history with checkDateFormHistory.
     */
    Date dateChosse = null;
    ExpandableStickyListHeadersListView mListView = null;
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * Maps an item ID to a countdown that the timer lowers by 10 on each tick while it is at least
     * 10, so the value also encodes how many ticks of flashing remain.
     */
    HashMap<String, Integer> mHashMap = null;
    /**
     * Current items; their order must match the first positions of mAllISmartTPlusItem, because
     * the timer uses an index into this list as an adapter position.
     */
    private ArrayList<SmartTPlusItem> mSmartTPlusItem;
    private ArrayList<SmartTPlusItem> mSmartTPlusItemHistory;
    /**
     * A separate list built from the history, so checkDateFormHistory can clear and refill it
     * without touching mSmartTPlusItemHistory.
     */
    private ArrayList<SmartTPlusItem> mSmartTPlusItemHistoryChosseDate;
    /**
     * Flattened rows the list actually shows: current items or one "NONE" placeholder, then
     * filtered history items or one "NONE" placeholder.
     */
    private ArrayList<SmartTPlusItem> mAllISmartTPlusItem;
    /**
     * One tag per entry of mAllISmartTPlusItem, "a" for current rows and "z" for history rows.
     * Both lists must stay the same length.
     */
    private ArrayList<String> mSectionTags;
    private LayoutInflater mInflater;
    private int[] mSectionIndices;
    private Character[] mSectionLetters;
    /**
     * year, month and day seed the date picker: today at construction, then the last date the user
     * picked. month is 0-based, as in Calendar and DatePicker.
     */
    int year;
    int month;
    int day;
    private Boolean mIsAdmin = false;

    /**
     * Takes the given lists and map as they are and keeps them, so changes the caller makes to
     * them show after the next notifyDataSetChanged. The history is copied into the filter list so
     * that filtering never changes the caller's history list.
     */
    public SmartTPlusAdapter(Context context, ExpandableStickyListHeadersListView expandableStickyListHeadersListView, ArrayList<SmartTPlusItem> smartTPlusItem, ArrayList<SmartTPlusItem> smartTPlusItemHistory, HashMap<String, Integer> hashMapLastPriceChange, Boolean isAdmin) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListView = expandableStickyListHeadersListView;
        mHashMap = hashMapLastPriceChange;
        mSmartTPlusItem = smartTPlusItem;
        mSmartTPlusItemHistory = smartTPlusItemHistory;
        mIsAdmin = isAdmin;
        if (mSmartTPlusItemHistory != null) {
            mSmartTPlusItemHistoryChosseDate = new ArrayList<SmartTPlusItem>();
            for (int i = 0; i < mSmartTPlusItemHistory.size(); i++) {
                mSmartTPlusItemHistoryChosseDate.add(mSmartTPlusItemHistory.get(i));
            }
        }

        // Both lists must exist before getSectionIndices runs, because it appends to
        // mAllISmartTPlusItem.
        mAllISmartTPlusItem = new ArrayList<SmartTPlusItem>();
        mSectionTags = new ArrayList<String>();
        mSectionIndices = getSectionIndices();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // getSectionIndices returns null when the filtered history is empty, and mSectionLetters
        // then stays null, so getSections returns null.
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
    }

    /**
     * Passing false only stops the flashing. Passing true restarts it, and any old timer is
     * cancelled first so two timers never lower the same counters. Nothing starts when the map is
     * null.
     */
    public void startStopTimer(boolean isStart) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (isStart && mHashMap != null) {
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread every 500 ms. It reads mHashMap and
                    // mSmartTPlusItem without locking, so those collections are shared with
                    // whatever code updates them.
                    for (Map.Entry<String, Integer> finalEntry : mHashMap.entrySet()) {
                        if (finalEntry.getValue() >= 10) {
                            int index = -1;
                            // Looks up the first current item with this ID. Because current items
                            // fill positions from 0 in mAllISmartTPlusItem, the index found here
                            // is also the adapter position.
                            for (SmartTPlusItem item : mSmartTPlusItem) {
                                if (item.getID().equals(finalEntry.getKey())) {
                                    index = mSmartTPlusItem.indexOf(item);
                                    break;
                                }
                            }

                            // Only an item that is found is repainted, but the counter is still
                            // lowered below for an ID with no matching item.
                            if (index >= 0) {
                                final int finalIndex = index;
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // View work has to happen on the UI thread, so the repaint
                                        // is posted there and runs later than this timer tick.
                                        final int firstListItemPosition = mListView.getFirstVisiblePosition();
                                        // first + last - first simplifies to
                                        // getLastVisiblePosition(), so the check below keeps only
                                        // positions on screen.
                                        final int lastListItemPosition = firstListItemPosition + mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
                                        if (finalIndex >= firstListItemPosition && finalIndex <= lastListItemPosition) {
                                            // Child views hold only the visible rows, so the
                                            // offset from the first visible position picks the
                                            // row. For example, index 7 with first visible 5 gives
                                            // child 2.
                                            View itemView = ((ViewGroup) mListView.getChildAt(0)).getChildAt(finalIndex - firstListItemPosition);
                                            if (itemView != null) {
                                                // The value is read when the posted runnable runs.
                                                // For example, 40 gives buySell 4, which is even and
                                                // at least 20, so the row turns blue. 30 gives 3,
                                                // which is odd, so the row goes back to its
                                                // alternating colour. 20 gives blue again, and 10
                                                // gives the normal colour.
                                                int buySell = finalEntry.getValue() / 10;
                                                TableRow tbrCell = (TableRow) itemView.findViewById(R.id.tbrCell);
                                                if (tbrCell != null) {
                                                    tbrCell.setBackgroundColor(buySell % 2 == 0 && finalEntry.getValue() >= 20 ? Color.BLUE : finalIndex % 2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            // Lowering by 10 on each tick means a counter of 40 lasts four ticks,
                            // about two seconds at 500 ms. After it drops below 10 it is skipped
                            // until the map holds a new value.
                            finalEntry.setValue(finalEntry.getValue() - 10);
                        }
                    }
                }
            };

            // The first tick runs at once, then one every 500 ms on the Timer's single background
            // thread.
            mTimer.schedule(mTask, 0, 500);
        }
    }

    /**
     * Rebuilds all derived state before telling the list to redraw. With a chosen date it
     * refilters the history; without one it resets the filter list to a full copy of the history.
     */
    @Override
    public void notifyDataSetChanged() {
        // Both lists are cleared first, because getSectionIndices only appends.
        mSectionTags.clear();
        mAllISmartTPlusItem.clear();
        if (dateChosse != null) {
            checkDateFormHistory();
            mSectionTags.clear();
            mAllISmartTPlusItem.clear();
        } else {
            if (mSmartTPlusItemHistory != null) {
                mSmartTPlusItemHistoryChosseDate = new ArrayList<SmartTPlusItem>();
                for (int i = 0; i < mSmartTPlusItemHistory.size(); i++) {
                    mSmartTPlusItemHistoryChosseDate.add(mSmartTPlusItemHistory.get(i));
                }
            }
        }
        // With history rows present this always yields {0}, so there is one section whose letter
        // is 'a'.
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
        super.notifyDataSetChanged();
    }

    /**
     * This appends to mAllISmartTPlusItem without clearing it, so callers must empty that list
     * first. mSectionTags is rebuilt here in step: "a" tags current items and "z" tags history
     * items, and getHeaderId turns these tags into the two header groups. An empty current list
     * gets one "NONE" placeholder, which getView hides. An empty filtered history gets one only
     * when mSmartTPlusItemHistory is non-null. The result is null whenever the filtered history is
     * empty, and callers then keep the old mSectionLetters.
     */
    private int[] getSectionIndices() {
        // The only index ever added is 0, so a non-null result is always {0}. For example, 3
        // current items and 2 filtered history items give rows a,a,a,z,z and the result {0}.
        int[] section = null;
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        mSectionTags = new ArrayList<String>();

        // The "a" placeholder keeps the current group's header even when there are no current
        // items.
        if (mSmartTPlusItem != null && mSmartTPlusItem.size() > 0) {
            sectionIndices.add(0);
            for (int i = 0; i < mSmartTPlusItem.size(); i++) {
                mAllISmartTPlusItem.add(mSmartTPlusItem.get(i));
                mSectionTags.add("a");
            }
        } else {
            sectionIndices.add(0);
            SmartTPlusItem defaultHeaderItem = new SmartTPlusItem();
            defaultHeaderItem.setMarketID("NONE");
            mAllISmartTPlusItem.add(defaultHeaderItem);
            mSectionTags.add("a");
        }

        if (mSmartTPlusItemHistoryChosseDate != null && mSmartTPlusItemHistoryChosseDate.size() > 0) {
            for (int i = 0; i < mSmartTPlusItemHistoryChosseDate.size(); i++) {
                mAllISmartTPlusItem.add(mSmartTPlusItemHistoryChosseDate.get(i));
                mSectionTags.add("z");
            }

            section = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                section[i] = sectionIndices.get(i);
            }
        } else {
            // A null history list adds no "z" row, so the history header and its date picker then
            // have no row to appear on.
            if (mSmartTPlusItemHistory != null) {
                SmartTPlusItem defaultHeaderItem = new SmartTPlusItem();
                defaultHeaderItem.setMarketID("NONE");
                mAllISmartTPlusItem.add(defaultHeaderItem);
                mSectionTags.add("z");
            }
        }

        return section;
    }

    /**
     * Needs a non-null mSectionIndices, with each index valid in mSectionTags.
     */
    private Character[] getSectionLetters() {
        // With mSectionIndices {0} this gives the first letter of the tag at position 0, which is
        // 'a'.
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = mSectionTags.get(mSectionIndices[i]).charAt(0);
        }

        return letters;
    }

    @Override
    public int getCount() {
        return mAllISmartTPlusItem.size();
    }

    @Override
    public SmartTPlusItem getItem(int position) {
        return mAllISmartTPlusItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder inflates both row layouts once and reuses them, and the tag at the position
     * decides which of the two is returned. The same holder is then set on whichever view is
     * returned, so a recycled view can serve either kind of row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.cellSmartT = mInflater.inflate(R.layout.cell_row_smat_t, parent, false);
            holder.cellSmartTHistory = mInflater.inflate(R.layout.cell_row_history_smat_t, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The returned view may be a recycled one, so each binding must reset every colour, text
        // and listener it uses.
        View v;
        // The "a" or "z" tag in mSectionTags picks the layout, so mSectionTags must stay index-aligned
        // with mAllISmartTPlusItem.
        if (mSectionTags.get(position).equals("a")) {
            v = holder.cellSmartT;
            TableRow tbrCell = (TableRow) v.findViewById(R.id.tbrCell);
            // Resets tbrCell to the base colour, which also clears any blue the flash timer left
            // on a recycled row.
            tbrCell.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            setupCellSmartT(v, position);
        } else {
            v = holder.cellSmartTHistory;
            TableRow tbrCell = (TableRow) v.findViewById(R.id.tbrCell);
            tbrCell.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            setupCellSmartTHistory(v, position);
        }

        // The view is tagged after the setup call, so on recycling getView finds the holder that
        // owns both layouts.
        v.setTag(holder);

        // Visibility is set here and not in the setup methods, because they return early for
        // "NONE" before they touch the view.
        if (mAllISmartTPlusItem.get(position).getMarketID().equals("NONE") || mAllISmartTPlusItem.get(position).getMarketID().equals("No History")) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Binds a current item. It uses getPriceCurrent for rows that are still open, and for rows
     * with status 1 or 2 it switches the profit to the sell price.
     */
    public void setupCellSmartT(View v, final int position) {
        if (mAllISmartTPlusItem.get(position).getMarketID().equals("NONE")) {
            return;
        }

        if (v != null) {
            // Rows alternate colours by adapter position, starting with colorCell1 at position 0.
            if (position % 2 == 0) {
                v.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            } else {
                v.setBackgroundColor(MainActivity.mainActivity.colorCell2);
            }

            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
            String strDate = sdfDate.format(mAllISmartTPlusItem.get(position).getStartDate());

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            // The positive pattern gets a "+" prefix and the negative subpattern "-#" reuses the
            // positive number format with a "-" prefix. For example, 1234.5 becomes "+1,234.5" and
            // -0.25 becomes "-0.25".
            final DecimalFormat decimalFormatVND = new DecimalFormat("+#,###.##;-#", otherSymbols);
            final DecimalFormat decimalFormatPrice = new DecimalFormat("###.##", otherSymbols);

            final double current_price = mAllISmartTPlusItem.get(position).getPriceCurrent();
            final float priceBuy = (float) mAllISmartTPlusItem.get(position).getPriceBuy();
            final double priceSell = (double) mAllISmartTPlusItem.get(position).getPriceSell();
            final double priceCurrentReference = (double) mAllISmartTPlusItem.get(position).getPriceCurrentReference();
            final double priceCurrentCeil = (double) mAllISmartTPlusItem.get(position).getPriceCurrentCeil();
            final double priceCurrentFloor = (double) mAllISmartTPlusItem.get(position).getPriceCurrentFloor();
            // Unrealised profit by default. For example, buy 20 and current 22 give revenue 2,
            // which is shown as "+2" and "(+10%)".
            double revenue = current_price - priceBuy;
            final double change = current_price - priceCurrentReference;

            final TextView textViewID = (TextView) v.findViewById(R.id.stockID);
            final TextView textViewDateIssue = (TextView) v.findViewById(R.id.dateIssue);
            TextView textViewMarketID = (TextView) v.findViewById(R.id.marketID);
            TextView textViewStatus = (TextView) v.findViewById(R.id.status);
            TextView textViewPriceBuy = (TextView) v.findViewById(R.id.price);
            TextView textViewPriceRange = (TextView) v.findViewById(R.id.priceRange);
            TextView textViewCurrentPrice = (TextView) v.findViewById(R.id.currentPrice);
            final TextView tvwChangeCurrentPrice = (TextView) v.findViewById(R.id.changeCurentPrice);
            TextView textViewRevenue = (TextView) v.findViewById(R.id.profit);
            TextView textViewRevenuePercent = (TextView) v.findViewById(R.id.changeProfit);
            TextView textViewPriceSell = (TextView) v.findViewById(R.id.shellPrice);
            TextView textViewPriceSellRange = (TextView) v.findViewById(R.id.shellPriceRange);
            RelativeLayout rllayoutProfit = (RelativeLayout) v.findViewById(R.id.layoutProfit);

            // Ceiling and floor are checked before the reference comparisons, so a price at the
            // ceiling shows magenta and not green. The comparisons use exact == on doubles.
            if (current_price == priceCurrentCeil) {
                textViewCurrentPrice.setTextColor(Color.MAGENTA);
                tvwChangeCurrentPrice.setTextColor(Color.MAGENTA);
            } else if (current_price == priceCurrentFloor) {
                textViewCurrentPrice.setTextColor(Color.CYAN);
                tvwChangeCurrentPrice.setTextColor(Color.CYAN);
            } else if (current_price < priceCurrentReference) {
                textViewCurrentPrice.setTextColor(Color.RED);
                tvwChangeCurrentPrice.setTextColor(Color.RED);
            } else if (current_price == priceCurrentReference) {
                textViewCurrentPrice.setTextColor(Color.YELLOW);
                tvwChangeCurrentPrice.setTextColor(Color.YELLOW);
            } else if (current_price > priceCurrentReference) {
                textViewCurrentPrice.setTextColor(Color.GREEN);
                tvwChangeCurrentPrice.setTextColor(Color.GREEN);
            }

            // Status 0 is treated as open: the buy and sell ranges are shown and revenue stays
            // current minus buy. Statuses 1 and 2 hide the ranges and use the realised sell minus
            // buy. Any other status leaves the range views as they were on the recycled row.
            switch (mAllISmartTPlusItem.get(position).getStatus()) {
                case 0:
                    textViewStatus.setText(mContext.getString(R.string.status1));
                    textViewStatus.setTextColor(Color.YELLOW);
                    textViewPriceRange.setVisibility(View.VISIBLE);
                    textViewPriceSellRange.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    textViewStatus.setText(mContext.getString(R.string.status2));
                    textViewStatus.setTextColor(Color.GREEN);
                    textViewPriceRange.setVisibility(View.GONE);
                    textViewPriceSellRange.setVisibility(View.GONE);
                    // For example, buy 20 and sell 18 give revenue -2, so the profit texts and the
                    // ticker turn red.
                    revenue = priceSell - priceBuy;
                    break;
                case 2:
                    textViewStatus.setText(mContext.getString(R.string.status3));
                    textViewStatus.setTextColor(Color.RED);
                    textViewPriceRange.setVisibility(View.GONE);
                    textViewPriceSellRange.setVisibility(View.GONE);
                    revenue = priceSell - priceBuy;
                    break;
                default:
                    break;
            }

            if (revenue < 0) {
                textViewRevenue.setTextColor(Color.RED);
                textViewRevenuePercent.setTextColor(Color.RED);
                textViewID.setTextColor(Color.RED);
            } else if (revenue == 0) {
                textViewRevenue.setTextColor(Color.YELLOW);
                textViewRevenuePercent.setTextColor(Color.YELLOW);
                textViewID.setTextColor(Color.YELLOW);
            } else if (revenue > 0) {
                textViewRevenue.setTextColor(Color.GREEN);
                textViewRevenuePercent.setTextColor(Color.GREEN);
                textViewID.setTextColor(Color.GREEN);
            }

            textViewID.setText(mAllISmartTPlusItem.get(position).stockID);
            textViewPriceBuy.setText(decimalFormatPrice.format(priceBuy));
            textViewCurrentPrice.setText(decimalFormatPrice.format(current_price));
            textViewPriceRange.setText("(" + decimalFormatPrice.format(mAllISmartTPlusItem.get(position).priceBuyLow) + " - " + decimalFormatPrice.format(mAllISmartTPlusItem.get(position).priceBuyHigh) + ")");
            textViewMarketID.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            textViewMarketID.setText(mAllISmartTPlusItem.get(position).getMarketID());
            textViewDateIssue.setText(strDate);
            textViewRevenue.setText(decimalFormatVND.format(revenue));
            // priceBuy is a float promoted to double, so a zero buy price gives infinity or NaN
            // instead of throwing. The same holds for a zero reference in the change percentage
            // below.
            textViewRevenuePercent.setText("(" + decimalFormatVND.format(revenue / priceBuy * 100) + "%)");
            tvwChangeCurrentPrice.setText(decimalFormatVND.format(change) + "(" + decimalFormatVND.format(change / priceCurrentReference * 100) + "%)");
            textViewPriceSell.setText(decimalFormatPrice.format(priceSell));
            textViewPriceSellRange.setText("(" + decimalFormatPrice.format(mAllISmartTPlusItem.get(position).priceSellLow) + " - " + decimalFormatPrice.format(mAllISmartTPlusItem.get(position).priceSellHigh) + ")");

            // Listeners from the previous row bound to this recycled view are cleared first, so a
            // row never keeps another row's tap action.
            v.setOnClickListener(null);
            rllayoutProfit.setOnClickListener(null);
            rllayoutProfit.setClickable(false);
            // These rows open a status-change dialog only for users with expert2 or super-admin
            // rights and only when status is 0. For anyone else they stay unclickable, and the
            // profit area is never clickable.
            if (mAllISmartTPlusItem.get(position).getbFragmentAd() == true) {
                if (MainActivity.mainActivity.asyncT.isExpert2() || MainActivity.mainActivity.asyncT.isSuperAdmin()) {
                    if (mAllISmartTPlusItem.get(position).getStatus() == 0) {
                        v.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                SmartTPlusItem item = mAllISmartTPlusItem.get(position);
                                MainActivity.mainActivity.showDialogChangeStatusSmatTPlus(item);
                            }
                        });
                    } else {
                        v.setOnClickListener(null);
                    }
                }
            } else {
                // The listeners capture the position and read the item only on tap, so they act on
                // whatever occupies that position after the latest rebuild.
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        changeFragmentStockDetailInfo(mAllISmartTPlusItem.get(position).getStockID(), mAllISmartTPlusItem.get(position), tvwChangeCurrentPrice.getText().toString());
                    }
                });

                // The null end date tells the chart that the position is still open, while history
                // rows pass their done date.
                rllayoutProfit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeFragmentStockCompairChart(mAllISmartTPlusItem.get(position).getStockID(), mAllISmartTPlusItem.get(position), null, priceBuy);
                    }
                });
            }
        }
    }

    /**
     * Strips grouping commas before parsing. For example, "1,234.5" becomes 1234.5. Text that is
     * not a number throws NumberFormatException.
     */
    float floatValueOf(String s) {
        return Float.valueOf(s.replace(",", ""));
    }

    /**
     * Null input gives "" and zero gives "+0.00". Otherwise a positive text_digits divides by
     * 1000, so "1,500" with text_digits 1 becomes 1.5 and is shown as "+1.5". With text_digits 0
     * the same input stays 1500 and is shown as "+1,500".
     */
    public String stringToPriceChangeString(String text, int text_digits) {
        String strChange = text;
        try {
            if (text != null) {
                text = text.replace(",", "");
                float change = Float.parseFloat(text);
                if (change == 0) {
                    strChange = "+0.00";
                } else {
                    float change1000 = text_digits > 0 ? (change / 1000) : change;
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    final DecimalFormat decimalFormatVND = new DecimalFormat("+#,###.##;-#", otherSymbols);
                    strChange = decimalFormatVND.format(change1000);
                }

            } else {
                strChange = "";
            }
        } catch (Exception e) {
            // On a parse failure strChange still holds the original text, commas included, so the
            // caller gets its input back unchanged.
            e.printStackTrace();
        }

        return strChange;
    }

    /**
     * Fills the stock detail page before changePage(PAGE_STOCK_DETAIL), then starts its general-info load. The text
     * is the already-formatted change string from the row.
     */
    public void changeFragmentStockDetailInfo(String ticker, SmartTPlusItem smartTPlusItem, String text) {
        // Fetches the page fragment from the main activity's page adapter and writes its views
        // directly, so that fragment's views must already exist.
        FragmentStockDetailInfo fragment = (FragmentStockDetailInfo) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);
        fragment.typePageConnect = 3;
        double price = smartTPlusItem.getPriceCurrent();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        final DecimalFormat decimalFormatThousand = new DecimalFormat("+#,###.##;-#", otherSymbols);
        final DecimalFormat decimalFormatPointTwoFloat = new DecimalFormat("###.##", otherSymbols);
        fragment.textViewPrice.setText(decimalFormatPointTwoFloat.format(price));
        fragment.textViewPriceChange.setText(text);
        fragment.textViewLast_qtty.setText("");

        fragment.textViewCompany.setText(MainActivity.mainActivity.asyncT.descriptionOfStock(ticker) + " | " + MainActivity.mainActivity.asyncT.marketOfStock(ticker));

        // stock_detail_info_id is set before changePage, and the title is read back from it after
        // the page change.
        MainActivity.mainActivity.stock_detail_info_id = ticker;
        MainActivity.mainActivity.changePage(MainActivity.PAGE_STOCK_DETAIL);
        // The general-info child gets its ticker only after the page change, right before loadData
        // uses it.
        fragment.fragmentStockGeneralInfo.stockID = ticker;
        MainActivity.mainActivity.mTitle.setText(MainActivity.mainActivity.stock_detail_info_id);
        fragment.fragmentStockGeneralInfo.loadData(true);
    }

    /**
     * Binds a history row: revenue is always sell minus buy, and the status text shows days held.
     * A "No History" item blanks every field and hides the row.
     */
    @SuppressLint("DefaultLocale")
    public void setupCellSmartTHistory(View v, final int position) {
        // The "NONE" placeholder returns before any binding, and getView hides it.
        if (mAllISmartTPlusItem.get(position).getMarketID().equals("NONE")) {
            return;
        }

        if (v != null) {
            try {
                if (position % 2 == 0) {
                    v.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                } else {
                    v.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }

                TextView textViewDateIssue = (TextView) v.findViewById(R.id.dateIssue);
                TextView textViewID = (TextView) v.findViewById(R.id.stockID);
                TextView textViewType = (TextView) v.findViewById(R.id.type);
                TextView textViewStatus = (TextView) v.findViewById(R.id.status);
                TextView textViewPrice = (TextView) v.findViewById(R.id.price);
                TextView textViewDay = (TextView) v.findViewById(R.id.date);
                TextView textViewPriceRange = (TextView) v.findViewById(R.id.shellPrice);
                TextView textViewRevenueNumber = (TextView) v.findViewById(R.id.profit);
                TextView textViewRevenuePercent = (TextView) v.findViewById(R.id.changeProfit);
                RelativeLayout rlProfit = (RelativeLayout) v.findViewById(R.id.layoutProfit);

                if (mAllISmartTPlusItem.get(position).getMarketID().equals("No History")) {
                    textViewPriceRange.setText("");
                    textViewRevenueNumber.setText("");
                    textViewRevenuePercent.setText("");
                    textViewDateIssue.setText("");
                    textViewID.setText("");
                    textViewType.setText("");
                    textViewStatus.setText("");
                    textViewPrice.setText("");
                    textViewDay.setText("");
                    v.setVisibility(View.GONE);
                    return;
                }

                float priceBuy = (float) mAllISmartTPlusItem.get(position).priceBuy;
                double priceSell = mAllISmartTPlusItem.get(position).priceSell;
                // Realised profit. For example, buy 10 and sell 12 give "+2" and "(+20%)".
                double revenueNumber = priceSell - priceBuy;
                double current_price = mAllISmartTPlusItem.get(position).getPriceCurrent();
                double priceCurrentReference = mAllISmartTPlusItem.get(position).getPriceCurrentReference();
                double priceCurrentCeil = mAllISmartTPlusItem.get(position).getPriceCurrentCeil();
                double priceCurrentFloor = mAllISmartTPlusItem.get(position).getPriceCurrentFloor();

                Date startDate = mAllISmartTPlusItem.get(position).getStartDate();
                Date doneDate = mAllISmartTPlusItem.get(position).getDoneDate();

                SimpleDateFormat sdfDateDone = new SimpleDateFormat("dd/MM/yyyy");
                String strDateDone = sdfDateDone.format(doneDate);

                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
                String strDate = sdfDate.format(mAllISmartTPlusItem.get(position).getStartDate());

                // Days between the done and start dates, worked out by
                // MainActivity.mainActivity.daysBetween.
                long dayHold = MainActivity.mainActivity.daysBetween(doneDate, startDate);

                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                final DecimalFormat decimalFormatVND = new DecimalFormat("+#,###.##;-#", otherSymbols);
                final DecimalFormat decimalFormatPrice = new DecimalFormat("###.##", otherSymbols);

                textViewPriceRange.setText(decimalFormatPrice.format(priceSell));
                double revenuePercent = revenueNumber / priceBuy * 100;
                textViewRevenueNumber.setText(decimalFormatVND.format(revenueNumber));
                textViewRevenuePercent.setText("(" + decimalFormatVND.format(revenuePercent) + "%)");
                textViewDateIssue.setText(strDate);
                textViewID.setText(mAllISmartTPlusItem.get(position).stockID);
                textViewType.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
                textViewType.setText(mAllISmartTPlusItem.get(position).getMarketID());
                // The signed pattern makes a hold of 3 days read "T+3".
                textViewStatus.setText("T" + decimalFormatVND.format(dayHold));
                textViewPrice.setText(decimalFormatPrice.format(priceBuy));
                textViewDay.setText(strDateDone);
                // The colour compares the sell and buy prices directly, which gives the same sign
                // as revenueNumber.
                if (priceSell < priceBuy) {
                    textViewRevenueNumber.setTextColor(Color.RED);
                    textViewRevenuePercent.setTextColor(Color.RED);
                    textViewID.setTextColor(Color.RED);
                } else if (priceSell == priceBuy) {
                    textViewRevenueNumber.setTextColor(Color.YELLOW);
                    textViewRevenuePercent.setTextColor(Color.YELLOW);
                    textViewID.setTextColor(Color.YELLOW);
                } else if (priceSell > priceBuy) {
                    textViewRevenueNumber.setTextColor(Color.GREEN);
                    textViewRevenuePercent.setTextColor(Color.GREEN);
                    textViewID.setTextColor(Color.GREEN);
                }

                switch (mAllISmartTPlusItem.get(position).getStatus()) {
                    case 0:
                        textViewStatus.setTextColor(Color.YELLOW);
                        break;
                    case 1:
                        textViewStatus.setTextColor(Color.GREEN);
                        break;
                    case 2:
                        textViewStatus.setTextColor(Color.RED);
                        break;
                    default:
                        break;
                }

                // Recycled views can carry listeners from other rows, so they are cleared before
                // any new ones are set.
                v.setOnClickListener(null);
                rlProfit.setOnClickListener(null);
                rlProfit.setClickable(false);
                // strChange is built when the row is bound and not when it is tapped, so the
                // detail page shows the change as it was at the last binding.
                if (mAllISmartTPlusItem.get(position).getbFragmentAd() == false) {
                    double change = current_price - priceCurrentReference;
                    String strChange = decimalFormatVND.format(change) + "(" + decimalFormatVND.format(change / priceCurrentReference * 100) + "%)";
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            changeFragmentStockDetailInfo(mAllISmartTPlusItem.get(position).getStockID(), mAllISmartTPlusItem.get(position), strChange);
                        }
                    });

                    // Passes the done date as the chart's end date, formatted as yyyy-MM-dd like
                    // the start date in changeFragmentStockCompairChart.
                    rlProfit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                            String strDate = sdfDate.format(mAllISmartTPlusItem.get(position).getDoneDate());
                            changeFragmentStockCompairChart(mAllISmartTPlusItem.get(position).getStockID(), mAllISmartTPlusItem.get(position), strDate, priceBuy);
                        }
                    });
                }
            } catch (Exception e) {
                // An exception here, such as a null date reaching SimpleDateFormat.format, leaves
                // the row bound only as far as it got.
                e.printStackTrace();
            }
        }
    }

    /**
     * strDateEnd is null for open positions and is the done date for history rows. Fields are set
     * before changePage(PAGE_PROFIT_CHART), and loadChartData runs after it.
     */
    public void changeFragmentStockCompairChart(String ticker, SmartTPlusItem smartTPlusItem, String strDateEnd, float priceBuy) {
        FragmentStockProfitChart fragment = (FragmentStockProfitChart) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_PROFIT_CHART);
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String strDateStart = sdfDate.format(smartTPlusItem.getStartDate());
        // Every field is set before changePage, because loadChartData reads them straight after
        // the page change.
        fragment.bCheckSmart = 1;
        fragment.strDateStart = strDateStart;
        fragment.strDateEnd = strDateEnd;
        fragment.val0 = priceBuy;

        MainActivity.mainActivity.stock_detail_info_id = ticker;
        MainActivity.mainActivity.changePage(MainActivity.PAGE_PROFIT_CHART);
        fragment.loadChartData();
    }

    /**
     * There is one header per group, chosen by the tag of the first row in that group. The current
     * group shows its table and title. The history group shows its own table, the date label and a
     * picker that refilters the history.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // The holder is created only with a new view. Header colours and texts are reapplied on
        // every call, so a recycled header can switch between the two groups.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.cell_header_smat_t, parent, false);
            TableLayout tbl = (TableLayout) convertView.findViewById(R.id.tblSmartTPlus);
            tbl.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

            holder.tbl_SmatT = (TableLayout) convertView.findViewById(R.id.table_SmatT);
            holder.tbl = (TableLayout) convertView.findViewById(R.id.table_SmatT_History);
            holder.text = (TextView) convertView.findViewById(R.id.txtTitleHistory);
            holder.textTitleDay = (TextView) convertView.findViewById(R.id.txtTitleDay);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        convertView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        RelativeLayout rlSmartTPlus1 = (RelativeLayout) convertView.findViewById(R.id.rlSmartTPlus1);
        RelativeLayout rlSmartTPlus2 = (RelativeLayout) convertView.findViewById(R.id.rlSmartTPlus2);
        RelativeLayout rlSmartTPlus3 = (RelativeLayout) convertView.findViewById(R.id.rlSmartTPlus3);
        RelativeLayout rlSmartTPlus4 = (RelativeLayout) convertView.findViewById(R.id.rlSmartTPlus4);
        RelativeLayout rlSmartTPlus5 = (RelativeLayout) convertView.findViewById(R.id.rlSmartTPlus5);

        RelativeLayout rlHistorySmartTPlus1 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartTPlus1);
        RelativeLayout rlHistorySmartTPlus2 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartTPlus2);
        RelativeLayout rlHistorySmartTPlus3 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartTPlus3);
        RelativeLayout rlHistorySmartTPlus4 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartTPlus4);
        RelativeLayout rlHistorySmartTPlus5 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartTPlus5);

        rlSmartTPlus1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartTPlus2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartTPlus3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartTPlus4.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlSmartTPlus5.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartTPlus1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartTPlus2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartTPlus3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartTPlus4.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        rlHistorySmartTPlus5.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        // Only one of the two tables is shown, so the same header layout serves both groups.
        if (mSectionTags.get(position).equals("a")) {
            holder.tbl_SmatT.setVisibility(View.VISIBLE);
            holder.tbl.setVisibility(View.GONE);
            holder.tbl_SmatT.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            // The title depends on mIsAdmin, which is fixed when the adapter is built.
            holder.textTitleDay.setText(mIsAdmin ? "Đã đăng:" : "Danh mục khuyến nghị:");
        } else {
            // The date label shows the chosen date in dd/MM/yy form, or a plain history title when
            // no date is chosen.
            holder.tbl.setVisibility(View.VISIBLE);
            holder.tbl_SmatT.setVisibility(View.GONE);
            if (dateChosse != null) {
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
                String strDate = sdfDate.format(dateChosse);
                holder.text.setText("Lịch sử từ ngày: " + strDate);
            } else {
                holder.text.setText("Lịch sử:");
            }
            TextView textViewValueTextViewHistoryFrom = (TextView) convertView.findViewById(R.id.txtTitleHistoryFrom);
            textViewValueTextViewHistoryFrom.setPaintFlags(textViewValueTextViewHistoryFrom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The listener is replaced on each bind. OR-ing the underline flag keeps it set
            // without changing any other paint flags.
            textViewValueTextViewHistoryFrom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the last picked date, or at today's date if none has
                    // been picked yet.
                    new DatePickerDialog(MainActivity.mainActivity, new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                            try {
                                // Storing the choice makes the next opening of the picker start
                                // from it.
                                day = dayOfMonth;
                                month = monthOfYear;
                                year = yearSelected;
                                // DatePicker months are 0-based, so month index 2 is written as
                                // "3". The lenient SimpleDateFormat accepts single-digit months
                                // and days at midnight local time.
                                String strDateTime = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day) + "T00:00:00";
                                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                dateChosse = sdfDate.parse(strDateTime);

                                // Rebuilds the rows through the filter, and the header redraws
                                // with the chosen date in its label.
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, year, month, day).show();
                }
            });
        }

        return convertView;
    }

    /**
     * The tag character becomes the header ID: 'a' is 97 and 'z' is 122, so all current rows share
     * one header and all history rows share the other.
     */
    @Override
    public long getHeaderId(int position) {
        return mSectionTags.get(position).subSequence(0, 1).charAt(0);
    }

    /**
     * Clamps the section into range. With indices {0}, section 5 or -1 both give position 0, and
     * an empty array gives 0.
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
     * Finds the last section that starts at or before the position. With indices {0}, any position
     * from 0 upward gives section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    /**
     * Returns null until getSectionLetters has run once with a non-null index array.
     */
    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Replaces the source lists with new empty ones, so later rebuilds show only the "NONE"
     * placeholders. The lists the caller passed in are left untouched.
     */
    public void clear() {
        mSectionTags = new ArrayList<String>();
        mSmartTPlusItem = new ArrayList<SmartTPlusItem>();
        mSmartTPlusItemHistory = new ArrayList<SmartTPlusItem>();
        mAllISmartTPlusItem = new ArrayList<SmartTPlusItem>();
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from whatever source lists the adapter holds now. notifyDataSetChanged
     * clears and rebuilds them again in any case.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps history items for which MainActivity.mainActivity.printDifference(doneDate,
     * dateChosse) is zero or less, in their original order.
     */
    public void checkDateFormHistory() {
        try {
            // The filter list is cleared in place, so the rows keep the history order.
            mSmartTPlusItemHistoryChosseDate.clear();
            for (int i = 0; i < mSmartTPlusItemHistory.size(); i++) {
                Date date = mSmartTPlusItemHistory.get(i).getDoneDate();
                // Any exception, such as one from null lists, is swallowed, and the filter list
                // keeps whatever it held when the exception was thrown.
                long diffrr = MainActivity.mainActivity.printDifference(mSmartTPlusItemHistory.get(i).getDoneDate(), dateChosse);
                if (diffrr <= 0) {
                    mSmartTPlusItemHistoryChosseDate.add(mSmartTPlusItemHistory.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds both inflated row layouts, so one recycled view can show either a current row or a
     * history row.
     */
    class ViewHolder {
        View cellSmartT;
        View cellSmartTHistory;
    }

    /**
     * Caches the header's two tables and two titles, which are looked up once when the header view
     * is first inflated.
     */
    class HeaderViewHolder {
        TableLayout tbl_SmatT;
        TableLayout tbl;
        TextView text;
        TextView textTitleDay;
        TextView btnTextChosseDate;
    }
}
