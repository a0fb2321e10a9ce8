/*
 * Backs an expandable sticky-header list with two sections: live recommendation rows tagged "a",
 * followed by history rows tagged "z". Each section falls back to one hidden placeholder row when
 * it has no items. getSectionIndices merges the live list and a date-filtered copy of the history
 * into one combined list with a parallel tag list, and notifyDataSetChanged reruns that merge
 * after refiltering, so getCount, getItem, getView, getHeaderView and the SectionIndexer methods
 * all index those shared lists. getView fills a live or history layout with price, profit, target
 * and status values, while getHeaderView draws each header; the history header's date link sets
 * the filter date and triggers a rebuild. A timer started by startStopTimer blinks rows whose IDs
 * carry a countdown in a shared map, and helpers at the end switch the main activity to chart or
 * detail pages or format price strings.
 */
package com.albeto.easytrading;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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

public class SmartFTPlusAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    /**
     * mSmatTItem is the live list and mSmatTItemHistory the full history, both held by reference
     * from the caller. mSmatTItemHistoryChosseDate is the adapter's own date-filtered copy of the
     * history, and mAllISmatTItem is the combined list, live rows first, that list positions refer
     * to.
     */
    private ArrayList<SmartFTPlusItem> mSmatTItem, mSmatTItemHistory,mSmatTItemHistoryChosseDate, mAllISmatTItem;
    /**
     * Parallel to mAllISmatTItem, holding "a" for each live row or live placeholder and "z" for
     * each history row or history placeholder; getView, getHeaderView and getHeaderId read it by
     * position.
     */
    private ArrayList<String> mSectionTags;
    private LayoutInflater mInflater;
    /**
     * One letter per entry of mSectionIndices, taken from the tag at that start position and
     * returned by getSections.
     */
    private Character[] mSectionLetters;
    /**
     * Section start positions, in practice [0, n] with n the number of live rows (at least 1
     * because of the placeholder); null after a build in which no history row passed the filter.
     */
    private int[] mSectionIndices;
    /**
     * Chooses between the two captions of the live-section header.
     */
    private Boolean mIsAdmin = false;

    /**
     * Lower bound for the history filter, set from the date picker at local midnight; null shows
     * the whole history.
     */
    Date dateChosse = null;
    /**
     * Initial selection for the date picker: today from the constructor, then the last picked
     * date.
     */
    int year, month, day;

    /**
     * Used by the timer runnable to turn list positions into on-screen child views.
     */
    ExpandableStickyListHeadersListView mListView = null;

    /**
     * Only one timer is kept; startStopTimer cancels it before creating another.
     */
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * Maps item IDs to a countdown that the timer lowers by 20 on every tick; it is the caller's
     * map, not a copy, so changes made to it elsewhere are seen by the timer.
     */
    HashMap<String, Integer> mHashMap = null;

    /**
     * Stores the caller's lists by reference, copies the history into the filtered list, builds
     * the combined list and sections, and seeds the date picker with today's date.
     */
    public SmartFTPlusAdapter(Context context,ExpandableStickyListHeadersListView mListView, ArrayList<SmartFTPlusItem> listItem,ArrayList<SmartFTPlusItem> listItemHistory,  HashMap<String, Integer> hashMap, Boolean isAdmin) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSmatTItem = listItem;
        mSmatTItemHistory = listItemHistory;
        this.mListView = mListView;
        mHashMap = hashMap;
        this.mIsAdmin = isAdmin;



  		// Without a history list the filtered copy stays null, and getSectionIndices then adds no
  		// history rows at all, not even a placeholder.
  		if (mSmatTItemHistory != null) {
        	mSmatTItemHistoryChosseDate = new ArrayList<>();
    		// Later filtering shrinks only this copy; the adapter never modifies the caller's
    		// history list.
    		for (int i = 0; i < mSmatTItemHistory.size(); i++) {
    			mSmatTItemHistoryChosseDate.add(listItemHistory.get(i));
    		}        	
		}

  		// Both lists must exist before getSectionIndices runs, because it appends to
  		// mAllISmatTItem; mSectionTags is replaced inside it anyway.
  		mAllISmatTItem = new ArrayList<>();
  		mSectionTags = new ArrayList<>();

  		mSectionIndices = getSectionIndices();

  		// Calendar.MONTH is zero-based, the same convention DatePickerDialog expects for its month
  		// argument.
  		Calendar _calendar = Calendar.getInstance();
  		year = _calendar.get(Calendar.YEAR);
  		month = _calendar.get(Calendar.MONTH);
  		day = _calendar.get(Calendar.DAY_OF_MONTH);

  		// getSectionLetters reads mSectionIndices, so it runs only when the build produced an
  		// array.
  		if (mSectionIndices != null) {
			mSectionLetters = getSectionLetters();
		}

    }

	/**
	 * Rebuilds the combined list from the source lists before the list view is told, so changes to
	 * mSmatTItem, mSmatTItemHistory or dateChosse appear only after this runs.
	 */
	@Override
	public void notifyDataSetChanged() {
		// The combined list is rebuilt from scratch here because getSectionIndices only appends.
		mSectionTags.clear();
		mAllISmatTItem.clear();
		// With a chosen date the filtered copy is rebuilt by checkDateFormHistory; otherwise it is
		// reset to the whole history.
		if (dateChosse != null) {
			checkDateFormHistory();
			// Cleared again right before the rebuild below so the combined list starts empty.
			mSectionTags.clear();
			mAllISmatTItem.clear();
		}else {
			if (mSmatTItemHistory != null) {
				mSmatTItemHistoryChosseDate.clear();
				for (int i = 0; i < mSmatTItemHistory.size(); i++) {
					mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
				}
			}

		}
		mSectionIndices = getSectionIndices();
		// When no history row survives the filter, mSectionIndices becomes null and the letters
		// from the previous build are kept.
		if (mSectionIndices != null) {
			mSectionLetters = getSectionLetters();
		}

		super.notifyDataSetChanged();
	}

    /**
     * Any running timer is cancelled first, so passing false only stops it and passing true
     * restarts it.
     */
    public void startStopTimer(final boolean isRuning) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Without the shared map there is nothing to blink, so no timer is created.
        if (isRuning == true && mHashMap != null) {
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. Each entry at 20 or more costs 20 per tick, so a
                    // value of 100 is handled at 100, 80, 60, 40 and 20 and then rests at 0.
                    for (Map.Entry<String, Integer> entry : mHashMap.entrySet()) {
                        if (entry.getValue() >= 20) {
                            int index = -1;
                            // Matches against the live list only; because live rows come first in
                            // mAllISmatTItem, this index is also the row's position in the
                            // combined list.
                            for (SmartFTPlusItem item : mSmatTItem) {
                                if (item.getID().equals(entry.getKey())) {
                                    index = mSmatTItem.indexOf(item);
                                    break;
                                }
                            }
                            if (index >= 0) {
                                final int finalIndex = index;
                                final Map.Entry<String, Integer> finalEntry = entry;
                                // Views may only be touched on the UI thread, so the lookup and
                                // the colouring are posted there.
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int first = mListView.getFirstVisiblePosition();
                                        int end = mListView.getLastVisiblePosition();

                                        // Rows scrolled off screen have no view to colour and are
                                        // skipped, but their countdown still runs down.
                                        if (finalIndex >= first && finalIndex <= end) {
                                            // Child 0 is taken as the view group that holds the
                                            // rows, and its children are numbered from the first
                                            // visible position, hence finalIndex - first.
                                            ViewGroup vv = (ViewGroup) mListView.getChildAt(0);
                                            final View v = vv.getChildAt(finalIndex-first);

                                            if (v != null) {
                                                // The value is read when this runnable runs, which
                                                // can be after the decrement below. Values 80 and 40
                                                // give an even sack and turn the row blue; 60 and 20
                                                // give an odd sack and restore the striped colour,
                                                // so the row blinks and ends unhighlighted.
                                                int sack = finalEntry.getValue() / 20;
                                                TableRow tbl = (TableRow) v.findViewById(R.id.tblRow);
                                                if (tbl != null) {
                                                    tbl.setBackgroundColor(sack % 2 == 0 && finalEntry.getValue() >= 40 ? Color.BLUE : finalIndex % 2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            // The decrement happens whether or not a row matched, so entries for
                            // IDs missing from the live list also run down.
                            entry.setValue(entry.getValue() - 20);
                        }
                    }
                }
            };
            // The first run is immediate, then the task repeats every 500 ms on the timer's
            // background thread.
            mTimer.schedule(mTask, 0, 500);
        }
    }
    
    /**
     * This allows to specify where your data is being divided.
     */
    private int[] getSectionIndices() {
    	// Rebuilds mSectionTags but appends to mAllISmatTItem, so callers must empty that list
    	// before calling.
    	ArrayList<Integer> sectionIndices = new ArrayList<>();
    	mSectionTags = new ArrayList<>();
 	    int c=0;
    	// Live section: each live item is tagged "a", or a single hidden placeholder of type -1 is
    	// added when the list is null or empty. With 3 live items the boundaries become [0, 3];
    	// with none they become [0, 1].
    	if (mSmatTItem != null && mSmatTItem.size() >0) {
 		   sectionIndices.add(0);
 		   for (int i = 0; i < mSmatTItem.size(); i++) {
 		    	mAllISmatTItem.add(mSmatTItem.get(i));
         		mSectionTags.add("a");
 			}
 		    c = mSmatTItem.size();
 		    sectionIndices.add(c);		    		   
     	}else {
     		sectionIndices.add(0); 	
     		SmartFTPlusItem item = new SmartFTPlusItem();
     		item.setType(-1);
     		mAllISmatTItem.add(item);
     		mSectionTags.add("a");
     		sectionIndices.add(1);
     	}

    	// History section: the filtered items are tagged "z". If the filter left nothing but a
    	// history list exists, a placeholder keeps a row with header id 'z' in the list.
    	if (mSmatTItemHistoryChosseDate != null && mSmatTItemHistoryChosseDate.size() >0) {
 	    	
 		   for (int i = 0; i < mSmatTItemHistoryChosseDate.size(); i++) {
 		    	mAllISmatTItem.add(mSmatTItemHistoryChosseDate.get(i));
         		mSectionTags.add("z");
 			}

    	}else if (mSmatTItemHistory != null){
    		SmartFTPlusItem item = new SmartFTPlusItem();
     		item.setType(-1);
     		mAllISmatTItem.add(item);
     		mSectionTags.add("z");
 		}
    	int[] sections = null;
    	// An array is returned only when real history rows exist, which guarantees that position n
    	// holds a "z" tag for getSectionLetters; otherwise the result is null.
    	if (mSmatTItemHistoryChosseDate != null && mSmatTItemHistoryChosseDate.size() >0){
	    	sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
		        sections[i] = sectionIndices.get(i);
		    }
    	}
    	return sections;
    }

    /**
     * Return an array of objects that should be displayed in the sections
     */
    private Character[] getSectionLetters() {
        // With boundaries [0, 3] and tags a, a, a, z, z this yields ['a', 'z'].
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
	public SmartFTPlusItem getItem(int position) {
		// Positions refer to the combined list: live rows or their placeholder first, then history
		// rows or their placeholder.
		return mAllISmatTItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each holder carries one inflated live row and one inflated history row; the tag at this
	 * position decides which of the two is filled and returned.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View itemView = null;
		// A fresh holder inflates both layouts, while a recycled convertView supplies its holder
		// through the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.cellSmartT = mInflater.inflate(R.layout.cell_row_smat_ftplus, parent, false);
			holder.cellSmartTHistory = mInflater.inflate(R.layout.cell_row_history_smat_ftplus, parent, false);
		} 
		else{
			holder = (ViewHolder) convertView.getTag();
		} 		
		
		// Tag "a" marks the live section; any other tag goes to the history layout.
		if (mSectionTags.get(position).equals("a")) {
			itemView = holder.cellSmartT;
			RelativeLayout rlCellRowSmartFTPlus = (RelativeLayout) itemView.findViewById(R.id.rlCellRowSmartFTPlus);
			rlCellRowSmartFTPlus.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			setupCellSmartT(itemView,position);
		}else{
			itemView = holder.cellSmartTHistory;
			RelativeLayout rlCellRowSmartFTPlus = (RelativeLayout) itemView.findViewById(R.id.rlCellRowHistorySmartFTPlus);
			rlCellRowSmartFTPlus.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			setupCellSmartTHistory(itemView,position);
		}

		// The holder is attached to the returned view so that a later recycle finds it.
		itemView.setTag(holder);
		// Placeholder rows (type -1) are hidden. Every other row is made visible again, since the
		// view may be recycled from a placeholder.
		if (mAllISmatTItem.get(position).getType() == -1) {
			itemView.setVisibility(View.GONE);
		} else {
			itemView.setVisibility(View.VISIBLE);
		}

        return itemView;

	}

	/**
	 * Fills a live row for the item at position and skips placeholders. An exception is logged and
	 * leaves the row partly filled.
	 */
	public void setupCellSmartT(View view,int position){
		if(mAllISmatTItem.get(position).getType() == -1)
			return;

		if (view != null) {
			try {
		    	// Rows alternate between the main activity's two cell colours, the same pair the
		    	// timer restores after a blink.
		    	if (position % 2 == 0) {
		    		view.setBackgroundColor(MainActivity.mainActivity.colorCell1);
				}else {
					view.setBackgroundColor(MainActivity.mainActivity.colorCell2);
				}

		    	TextView row1TxtDate = (TextView) view.findViewById(R.id.dateIssue);
		    	TextView txtStockID = (TextView) view.findViewById(R.id.stockID);
				TextView txtPrice = (TextView) view.findViewById(R.id.price);
		    	TextView txtType = (TextView) view.findViewById(R.id.priceRange);
		    	TextView txtCurrentPrice = (TextView) view.findViewById(R.id.currentPrice);
		    	TextView txtChangeCurrentPrice = (TextView) view.findViewById(R.id.changeCurentPrice);
		    	TextView txtProfit = (TextView) view.findViewById(R.id.profit);
		    	TextView txtChangeProfit = (TextView) view.findViewById(R.id.changeProfit);
		    	TextView txtTaget1 = (TextView) view.findViewById(R.id.taget1);
		    	TextView txtTaget2 = (TextView) view.findViewById(R.id.taget2);
		    	TextView txtTaget3 = (TextView) view.findViewById(R.id.taget3);

		    	RelativeLayout rlClosed = (RelativeLayout) view.findViewById(R.id.layoutClosed);
		    	RelativeLayout rlProfit = (RelativeLayout) view.findViewById(R.id.rlProfit);
		    	TextView textClosed = (TextView) view.findViewById(R.id.closeText111);

				final int taging = mAllISmatTItem.get(position).getTagetDone();
				final SmartFTPlusItem smatTItem = mAllISmatTItem.get(position);

		    	double price = mAllISmatTItem.get(position).getPriceCurrent();
				float priceBuy = (float) mAllISmatTItem.get(position).getPriceBuy();
				double priceSell = mAllISmatTItem.get(position).getSellPrice();
				double priceRefer = mAllISmatTItem.get(position).getPriceCurrentReference();
				double ceil = mAllISmatTItem.get(position).getPriceCurrentCeil();
                double floor = mAllISmatTItem.get(position).getPriceCurrentFloor();
				// Change against the reference price, used for the change text and colour; a
				// current price of 10.5 against 10 gives +0.5, shown as "+0.5(+5%)".
				double benefit =  (price - priceRefer);

				// Type 1 counts profit the other way round: buying at 20 with the price now at 18
				// gives -2 for type 0 and +2 for type 1.
				double profit = (price - priceBuy);
				if (mAllISmatTItem.get(position).getType() == 1) {
					profit = (priceBuy - price);
				}


				// Once bit 4 of taging is set, profit is fixed at target 3 instead of the current
				// price. Bit 8 uses the sell price, but only when bit 4 is clear, because the bit
				// 4 check comes first. With buy 20, target 3 of 25, type 0 and bit 4 set, profit
				// is 5.
				if ((taging & 4) != 0) {
			    	if (mAllISmatTItem.get(position).getType() == 0) {
						profit = ( mAllISmatTItem.get(position).getTaget3() - priceBuy);
					}else{
						profit =  (priceBuy - mAllISmatTItem.get(position).getTaget3());
					}		    		
		    	}
				else if ((taging & 8) != 0) {				

					if (mAllISmatTItem.get(position).getType() == 0) {
						profit = mAllISmatTItem.get(position).getSellPrice() - priceBuy;
					}else{
						profit = (priceBuy - mAllISmatTItem.get(position).getSellPrice());
					}		    		

		    	}

				// Short date for the start column; the closed banner below uses a four-digit year.
				SimpleDateFormat sdfAlarm = new SimpleDateFormat("dd/MM/yy");
				String strISDateAlarm= sdfAlarm.format(mAllISmatTItem.get(position).getStartDate());
		    	
		    	DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		        symbols.setDecimalSeparator('.');
		        symbols.setGroupingSeparator(',');
		        // The first pattern always shows a sign: 5 prints as "+5" and -3.25 as "-3.25",
		        // because the negative subpattern only supplies the prefix. The second prints up
		        // to two decimals with no sign or grouping. Both use '.' and ',' whatever the
		        // device locale.
		        DecimalFormat myFormatter1 = new DecimalFormat("+#,###.##;-#", symbols);
		        DecimalFormat myFormatter = new DecimalFormat("###.##", symbols);

            	TextView txtTagetStage1 = (TextView) view.findViewById(R.id.tagetStage1);
            	TextView txtTagetStage2 = (TextView) view.findViewById(R.id.tagetStage2);
            	TextView txtTagetStage3 = (TextView) view.findViewById(R.id.tagetStage3);
				// Stage labels start INVISIBLE so they keep their space. A bit in taging makes a
				// label visible, and a zero target removes it entirely with GONE.
				txtTagetStage1.setVisibility(View.INVISIBLE);
				txtTagetStage2.setVisibility(View.INVISIBLE);
				txtTagetStage3.setVisibility(View.INVISIBLE);

            	// Bit 8 marks a closed item, and the banner shows its done date.
            	if ((taging & 8) > 0) {   
				    String strDateAlarm = new SimpleDateFormat("dd/MM/yyyy").format(mAllISmatTItem.get(position).getDoneDate());
                    rlClosed.setVisibility(View.VISIBLE);
                    textClosed.setText((String.format("Loại khỏi danh mục vào %s", strDateAlarm)));  
            	} else{
                    rlClosed.setVisibility(View.GONE);       		
            	}

            	if((taging & 1) != 0){
			        txtTagetStage1.setVisibility(View.VISIBLE);
			        if(mAllISmatTItem.get(position).getTaget1() == 0)
                		txtTagetStage1.setVisibility(View.GONE);
				}

            	// Later stages recheck earlier targets, so a zero target 1 hides stage 1 even when
            	// only bit 2 is set.
            	if ((taging & 2) != 0) {
            		txtTagetStage2.setVisibility(View.VISIBLE);
                    if(mAllISmatTItem.get(position).getTaget1() == 0)
                        txtTagetStage1.setVisibility(View.GONE);

            		if(mAllISmatTItem.get(position).getTaget2() == 0)
                		txtTagetStage2.setVisibility(View.GONE);

				}
                if ((taging & 4) != 0) {
                    txtTagetStage3.setVisibility(View.VISIBLE);
                    if(mAllISmatTItem.get(position).getTaget1() == 0)
                        txtTagetStage1.setVisibility(View.GONE);

                    if(mAllISmatTItem.get(position).getTaget2() == 0)
                        txtTagetStage2.setVisibility(View.GONE);

                    if(mAllISmatTItem.get(position).getTaget3() == 0)
                        txtTagetStage3.setVisibility(View.GONE);

                    mAllISmatTItem.get(position).getbFragmentAd();
                }

                row1TxtDate.setText(strISDateAlarm);
                // A zero target is shown as a cross instead of 0.
                if (mAllISmatTItem.get(position).getTaget1() == 0) {
                	txtTaget1.setText("×");
				}else{
                	txtTaget1.setText(myFormatter.format(mAllISmatTItem.get(position).getTaget1()));
				}
				if (mAllISmatTItem.get(position).getTaget2() == 0) {
                	txtTaget2.setText("×");					
				}else{
                	txtTaget2.setText(myFormatter.format(mAllISmatTItem.get(position).getTaget2()));					
				}
                if (mAllISmatTItem.get(position).getTaget3() == 0) {
                    txtTaget3.setText("×");
                }else{
                    txtTaget3.setText(myFormatter.format(mAllISmatTItem.get(position).getTaget3()));
                }
                txtProfit.setText(myFormatter1.format(profit));
                // A zero reference price does not throw here: the double division yields an
                // infinite or NaN value, which DecimalFormat prints with its special symbols.
                txtChangeCurrentPrice.setText(myFormatter1.format(benefit) + "(" + myFormatter1.format(benefit / priceRefer * 100.0) + "%)");

                txtCurrentPrice.setText(myFormatter.format(price));

				// With bit 4 set, a type other than 0 or 1 gets no label; without it, any type
				// other than 0 is labelled Short.
				if ((mAllISmatTItem.get(position).getTagetDone() & 4) != 0) {
					if (mAllISmatTItem.get(position).getType() == 0) {
						txtType.setText("Long");
	                }else if (mAllISmatTItem.get(position).getType() == 1) {
	                	txtType.setText("Short");
	                }
	                else 
	                	txtType.setText("");
				}else {
					if (mAllISmatTItem.get(position).getType() == 0) {
						txtType.setText("Long"); 
                	}else{
                		txtType.setText("Short");
                	}
				}
                
                txtPrice.setText(myFormatter.format(priceBuy));
                txtStockID.setText(mAllISmatTItem.get(position).getStockID());

                // Both branches print the same percentage of the buy price; profit 5 on a buy of
                // 20 prints "(+25%)". The sign already reflects the type from the profit step
                // above.
                if (mAllISmatTItem.get(position).getType() == 0) {
                	txtChangeProfit.setText("(" + myFormatter1.format((profit / priceBuy) * 100.0) + "%)");                	
                }else
                	txtChangeProfit.setText("(" + myFormatter1.format((profit / priceBuy) * 100.0) + "%)");

            	// Reaching the ceiling or floor price overrides the sign colours. Otherwise the
            	// change is coloured with a 0.001 tolerance, so rounding noise around zero shows
            	// as unchanged.
            	if (ceil == price) {
					txtCurrentPrice.setTextColor(Color.MAGENTA);
					txtChangeCurrentPrice.setTextColor(Color.MAGENTA);
				}else if (floor == price) {
					txtCurrentPrice.setTextColor(Color.CYAN);
					txtChangeCurrentPrice.setTextColor(Color.CYAN);					
				}
				else {
		            if (benefit < -0.001) {
		            	txtCurrentPrice.setTextColor(Color.RED);
		                txtChangeCurrentPrice.setTextColor(Color.RED);
		            }else if (Math.abs(benefit) < 0.001) {
                    	txtCurrentPrice.setTextColor(Color.YELLOW);
		                txtChangeCurrentPrice.setTextColor(Color.YELLOW);
		            }
		            else if (benefit > 0.001){
		            	txtCurrentPrice.setTextColor(Color.GREEN);
		                txtChangeCurrentPrice.setTextColor(Color.GREEN);
		            }
	        	}

		        // The stock ID and profit columns are coloured by the profit computed above, using
		        // the same tolerance.
		        if (profit < -0.001) {
                    txtStockID.setTextColor(Color.RED);
                    txtChangeProfit.setTextColor(Color.RED);
                    txtProfit.setTextColor(Color.RED);
                }else if (Math.abs(profit) < 0.001) {
                	txtStockID.setTextColor(Color.YELLOW);
                    txtChangeProfit.setTextColor(Color.YELLOW);
                    txtProfit.setTextColor(Color.YELLOW);
                }
                else if (profit > 0.001){
                	txtStockID.setTextColor(Color.GREEN);
                    txtChangeProfit.setTextColor(Color.GREEN);
                    txtProfit.setTextColor(Color.GREEN);
                }

                try {
                    // When the item reports false from getbFragmentAd, the row and the profit area
                    // get empty listeners, so taps are swallowed and nothing opens; the method
                    // ends there.
                    if (!mAllISmatTItem.get(position).getbFragmentAd()) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        rlProfit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        return;
                    }

                    // Only expert-3 or super-admin accounts may change an item's status; for
                    // anyone else the row listener is removed.
                    if (!MainActivity.mainActivity.asyncT.isExpert3() && !MainActivity.mainActivity.asyncT.isSuperAdmin()) {
                        view.setOnClickListener(null);
                        return;
                    }

                    // Closed items cannot be changed either.
                    if ((taging & 8) > 0) {
                        view.setOnClickListener(null);
                        return;
                    }

                    // The dialog receives the item and the taging value captured when the row was
                    // filled, not whatever the row shows later.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.mainActivity.showDialogChangeStatusSmatFTPlus(smatTItem, taging);
                        }
                    });

                }
                catch (Exception e)
                {
                    Log.e("error row smaFT+", e.toString());
                }

			} catch (Exception e) {
			    Log.e("error row smaFT+", e.toString());
			}
		}
	}
	
	/**
	 * Fills a history row with a final rather than a live result: the gap to target 3, or to the
	 * sell price when the item is closed. Any exception is swallowed without logging.
	 */
	public void setupCellSmartTHistory(View view,int position){
		if(mAllISmatTItem.get(position).getType() == -1)
			return;

        if (view != null) {
            try {
            	if (position % 2 == 0) {
		    		view.setBackgroundColor(MainActivity.mainActivity.colorCell1);
				}else {
					view.setBackgroundColor(MainActivity.mainActivity.colorCell2);
				}


                TextView row1TxtDate = (TextView) view.findViewById(R.id.dateIssue);
                TextView txtStockID = (TextView) view.findViewById(R.id.stockID);
				TextView txtPrice = (TextView) view.findViewById(R.id.price);
                TextView txtType = (TextView) view.findViewById(R.id.priceRange);
                TextView txtCurrentPrice = (TextView) view.findViewById(R.id.currentPrice);
                TextView txtChangeCurrentPrice = (TextView) view.findViewById(R.id.changeCurentPrice);
                TextView txtProfit = (TextView) view.findViewById(R.id.profit);
                TextView txtChangeProfit = (TextView) view.findViewById(R.id.changeProfit);
                TextView txtTaget1 = (TextView) view.findViewById(R.id.taget1);
                TextView txtTaget2 = (TextView) view.findViewById(R.id.taget2);
                TextView txtTaget3 = (TextView) view.findViewById(R.id.taget3);

                RelativeLayout rlClosed = (RelativeLayout) view.findViewById(R.id.layoutClosed);
                RelativeLayout rlProfit = (RelativeLayout) view.findViewById(R.id.rlProfit);
                TextView textClosed = (TextView) view.findViewById(R.id.closeText111);
                TextView typeStock = (TextView) view.findViewById(R.id.txtType);
                TextView txtTagetStage1 = (TextView) view.findViewById(R.id.tagetStage1);
                TextView txtTagetStage2 = (TextView) view.findViewById(R.id.tagetStage2);
                TextView txtTagetStage3 = (TextView) view.findViewById(R.id.tagetStage3);
                txtTagetStage1.setVisibility(View.INVISIBLE);
                txtTagetStage2.setVisibility(View.INVISIBLE);
                txtTagetStage3.setVisibility(View.INVISIBLE);

                int taging = mAllISmatTItem.get(position).getTagetDone();

                double priceSell = mAllISmatTItem.get(position).getSellPrice();
                float priceBuy = (float) mAllISmatTItem.get(position).getPriceBuy();
                double priceRefer = mAllISmatTItem.get(position).getPriceCurrentReference();
                double price3 = mAllISmatTItem.get(position).getTaget3();
                // For type 0, a buy of 20 and target 3 of 25 give +5, and type 1 reverses this to
                // -5. Under bit 8 the sell price replaces target 3, so type 0 selling at 18 gives
                // -2.
                double price = (price3 - priceBuy);
                double ceil = mAllISmatTItem.get(position).getPriceCurrentCeil();
                double floor = mAllISmatTItem.get(position).getPriceCurrentFloor();
                if (mAllISmatTItem.get(position).getType() == 1) {
                    price = (priceBuy - price3);
                }
                if ((taging & 8) != 0) {
                    if (mAllISmatTItem.get(position).getType() == 0) {
                        price = (priceSell - priceBuy);
                    } else {                   
                        price = (priceBuy - priceSell);
                    }
                }

                SimpleDateFormat sdfAlarm = new SimpleDateFormat("dd/MM/yy");
                String strISDateAlarm = sdfAlarm.format(mAllISmatTItem.get(position).getStartDate());
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                DecimalFormat myFormatter1 = new DecimalFormat("+#,###.##;-#", symbols);
                DecimalFormat myFormatter = new DecimalFormat("###.##", symbols);
                if ((taging & 8) > 0) {
                    String strDateAlarm = new SimpleDateFormat("dd/MM/yyyy").format(mAllISmatTItem.get(position).getDoneDate());
                    rlClosed.setVisibility(View.VISIBLE);
                    textClosed.setText((String.format("Loại khỏi danh mục vào %s", strDateAlarm)));
                } else {
                    rlClosed.setVisibility(View.GONE);
                }

                if ((taging & 1) != 0) {
                    txtTagetStage1.setVisibility(View.VISIBLE);
                    if (mAllISmatTItem.get(position).getTaget1() == 0)
                        txtTagetStage1.setVisibility(View.GONE);
                }

                if ((taging & 2) != 0) {
                    txtTagetStage2.setVisibility(View.VISIBLE);
                    if (mAllISmatTItem.get(position).getTaget1() == 0)
                        txtTagetStage1.setVisibility(View.GONE);
                }
                if ((taging & 4) != 0) {
                    txtTagetStage3.setVisibility(View.VISIBLE);
                    if (mAllISmatTItem.get(position).getTaget1() == 0)
                        txtTagetStage1.setVisibility(View.GONE);

                    if (mAllISmatTItem.get(position).getTaget2() == 0)
                        txtTagetStage2.setVisibility(View.GONE);
                }

                // The profit columns follow the sign of the final result with a 0.001 tolerance.
                if (price < -0.001) {
                    txtChangeProfit.setTextColor(Color.RED);
                    txtProfit.setTextColor(Color.RED);
                } else if (Math.abs(price) < 0.001) {
                    txtChangeProfit.setTextColor(Color.YELLOW);
                    txtProfit.setTextColor(Color.YELLOW);
                } else if (price > 0.001) {
                    txtChangeProfit.setTextColor(Color.GREEN);
                    txtProfit.setTextColor(Color.GREEN);
                }

                // The stock ID and price column are coloured by comparing the sell and buy prices
                // exactly, with no tolerance and without regard to type.
                if (priceSell < priceBuy) {
                    txtStockID.setTextColor(Color.RED);
                    txtCurrentPrice.setTextColor(Color.RED);
                } else if (priceSell == priceBuy) {
                    txtStockID.setTextColor(Color.YELLOW);
                    txtCurrentPrice.setTextColor(Color.YELLOW);
                } else if (priceSell > priceBuy) {
                    txtCurrentPrice.setTextColor(Color.GREEN);
                    txtStockID.setTextColor(Color.GREEN);
                }

                row1TxtDate.setText(strISDateAlarm);

                if (mAllISmatTItem.get(position).getTaget1() == 0) {
                    txtTaget1.setText("×");
                } else {
                    txtTaget1.setText(myFormatter.format(mAllISmatTItem.get(position).getTaget1()));
                }
                if (mAllISmatTItem.get(position).getTaget2() == 0) {
                    txtTaget2.setText("×");
                } else {
                    txtTaget2.setText(myFormatter.format(mAllISmatTItem.get(position).getTaget2()));
                }
                if (mAllISmatTItem.get(position).getTaget3() == 0) {
                    txtTaget3.setText("×");
                } else {
                    txtTaget3.setText(myFormatter.format(mAllISmatTItem.get(position).getTaget3()));
                }

                // Percentage of the buy price: -2 on a buy of 20 prints "(-10%)".
                txtChangeProfit.setText("(" + myFormatter1.format(price / priceBuy * 100.0) + "%)");
                typeStock.setText("Long");
           	 	if (mAllISmatTItem.get(position).getType() == 1) {
           	 		txtChangeProfit.setText("(" + myFormatter1.format(price / priceBuy * 100.0) + "%)");
           	 		typeStock.setText("Short");		           	 		
           	 	}

                txtProfit.setText(myFormatter1.format(price));
                // History rows show the sell price in the current-price column and hide the daily
                // change and the type text that live rows use.
                txtChangeCurrentPrice.setVisibility(View.GONE);
                txtCurrentPrice.setText(myFormatter.format(priceSell));
                txtType.setText("");
                txtType.setVisibility(View.GONE);
                txtPrice.setText(myFormatter.format(priceBuy));
                txtStockID.setText(mAllISmatTItem.get(position).getStockID());

                // As in the live row, items reporting false from getbFragmentAd get empty click
                // handlers that swallow taps.
                if (!mAllISmatTItem.get(position).getbFragmentAd()) {

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    rlProfit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    return;
                }

            }
            catch (Exception e)
            {

            }

        }
	}
	
	/**
	 * One header layout serves both sections: the tag at position decides whether the live table
	 * or the history table is shown, and the other one is hidden.
	 */
	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // The holder caches only the two tables and two titles; every other header view is looked
        // up again on each call.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.cell_header_smat_ftplus, parent, false);
            holder.tbl_SmatT = (TableLayout) convertView.findViewById(R.id.table_SmatFTPlus);
   		    holder.tbl = (TableLayout) convertView.findViewById(R.id.table_SmatFTPlus_History);
			holder.text = (TextView) convertView.findViewById(R.id.txtTitleHistory);
		    holder.textTitleDay = (TextView) convertView.findViewById(R.id.txtTitleDay);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

		convertView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

		RelativeLayout rlSmartFTPlus1 = (RelativeLayout) convertView.findViewById(R.id.rlSmartFTPlus1);
		RelativeLayout rlSmartFTPlus2 = (RelativeLayout) convertView.findViewById(R.id.rlSmartFTPlus2);
		RelativeLayout rlSmartFTPlus3 = (RelativeLayout) convertView.findViewById(R.id.rlSmartFTPlus3);
		CustomFontTextView row1Title1 = (CustomFontTextView) convertView.findViewById(R.id.row1Title4_1);
		CustomFontTextView row1TitleTaget1 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_1);
		CustomFontTextView row1TitleTaget2 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_2);
		CustomFontTextView row1TitleTaget3 = (CustomFontTextView) convertView.findViewById(R.id.row1TitleTaget4_3);
		RelativeLayout rlSmartFTPlus = (RelativeLayout) convertView.findViewById(R.id.rlSmartFTPlus);


		RelativeLayout rlHistorySmartFTPlus1 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartFTPlus1);
		RelativeLayout rlHistorySmartFTPlus2 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartFTPlus2);
		RelativeLayout rlHistorySmartFTPlus3 = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartFTPlus3);
		CustomFontTextView row1HistoryTitle1 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitle4_1);
		CustomFontTextView row1HistoryTitleTaget1 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_1);
		CustomFontTextView row1HistoryTitleTaget2 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_2);
		CustomFontTextView row1HistoryTitleTaget3 = (CustomFontTextView) convertView.findViewById(R.id.row1HistoryTitleTaget4_3);

		RelativeLayout rlHistoryFTPlus = (RelativeLayout) convertView.findViewById(R.id.rlHistorySmartFTPlus);

		// Title backgrounds are read from the main activity's colour fields on every call, so
		// changed colours appear on the next redraw.
		rlSmartFTPlus1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		rlSmartFTPlus2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		rlSmartFTPlus3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1Title1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1TitleTaget1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1TitleTaget2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1TitleTaget3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		rlSmartFTPlus.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

		rlHistorySmartFTPlus1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		rlHistorySmartFTPlus2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		rlHistorySmartFTPlus3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1HistoryTitle1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1HistoryTitleTaget1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1HistoryTitleTaget2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		row1HistoryTitleTaget3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
		rlHistoryFTPlus.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        // The live header's caption depends on mIsAdmin.
        if (mSectionTags.get(position).equals("a")) {
        	holder.tbl_SmatT.setVisibility(View.VISIBLE);
        	holder.tbl.setVisibility(View.GONE);

			holder.textTitleDay.setText(mIsAdmin ? "Đã đăng:" : "Danh mục khuyến nghị:");
		}else {
        	holder.tbl.setVisibility(View.VISIBLE);
        	holder.tbl_SmatT.setVisibility(View.GONE);
    		// The history caption shows the filter date in dd/MM/yy when one is set.
    		if (dateChosse != null) {
    			String strDateStart = new SimpleDateFormat("dd/MM/yy").format(dateChosse);
    			holder.text.setText("Lịch sử từ ngày: " + strDateStart);    			
    		}else
    			holder.text.setText("Lịch sử:");
    		

    		TextView txtTitleHistoryFrom = (TextView) convertView.findViewById(R.id.txtTitleHistoryFrom);
    		// Underlined so it reads as a link; tapping it opens the date picker.
    		txtTitleHistoryFrom.setPaintFlags(txtTitleHistoryFrom.getPaintFlags()  | Paint.UNDERLINE_TEXT_FLAG);
    		txtTitleHistoryFrom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens on the stored year, month and day: today at first, then the
					// last picked date.
					DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.mainActivity, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
			                              int monthOfYear, int dayOfMonth) {
			                try {
			                	day = dayOfMonth;
				                month = monthOfYear;
				                // The callback parameter year hides the field, so the field is
				                // written through the outer instance.
				                SmartFTPlusAdapter.this.year = year;		
				                
				                // DatePicker months are zero-based, hence month + 1; picking day 5
				                // of month index 2 builds "<year>-3-5T00:00:00", which parses to
				                // local midnight of that day.
				                String strDateTime = String.valueOf(SmartFTPlusAdapter.this.year) + "-" +  String.valueOf(month + 1) + "-" + String.valueOf(day) + "T" + "00" + ":" + "00" + ":" + "00";		
				                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				                dateChosse = formatter.parse(strDateTime);
				                // The rebuild applies the new filter through checkDateFormHistory
				                // and refreshes both rows and headers.
				                notifyDataSetChanged();
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
							
						}
					}, year, month, day);
			
					datePickerDialog.show();
				}
			});
		}
        
        return convertView;
    }
 
    /**
     * The character code serves as the id, 97 for 'a' and 122 for 'z', so all live rows share one
     * header and all history rows share another.
     */
    @Override
    public long getHeaderId(int position) {
        //Return the first character of the section key as ID because this is what headers are based upon
        return mSectionTags.get(position).subSequence(0, 1).charAt(0);
    }
 
    
    /**
     * Out-of-range sections are clamped: with boundaries [0, 3], section 5 maps to 3 and section
     * -1 to 0. An empty array answers 0.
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
     * Returns the section before the first boundary greater than position. With [0, 3], position 1
     * gives section 0, while position 4 passes every boundary and gives the last section, 1.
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
     * Returns the letters from the last build that produced boundaries; this is null while no
     * build has produced any.
     */
    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }
 
    /**
     * Drops the references to the caller's lists and puts new empty lists in their place. The
     * rebuild that follows leaves one hidden placeholder in each section.
     */
    public void clear() {
        mSectionTags = new ArrayList<>();
        mSmatTItem = new ArrayList<>();
        mSmatTItemHistory = new ArrayList<>();
        mSmatTItemHistoryChosseDate = new ArrayList<>();
        mAllISmatTItem = new ArrayList<>();
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }
 
    /**
     * Rebuilds from whatever lists the fields hold now; after clear those are the empty
     * replacements, not the caller's earlier lists. The first getSectionIndices call appends, but
     * notifyDataSetChanged then clears and rebuilds, so the end state matches a plain
     * notifyDataSetChanged.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null) {
            mSectionLetters = getSectionLetters();
        }
        notifyDataSetChanged();
    }

    /**
     * Configures the profit-chart page for the span from the item's start date (yyyy-MM-dd) to
     * strDateNow, with val1 as its base value, then switches to that page. Loading the chart comes
     * last, after the chart's fields and the shared stock id are set.
     */
    public void changeFragmentStockCompairChart(String stockID, SmartFTPlusItem itemStockHistory,String strDateNow, float val1 )
    {
        // page index of the stock profit chart
        FragmentStockProfitChart stockProfitChart = (FragmentStockProfitChart) MainActivity.mainActivity.adapter
                .getItem(MainActivity.PAGE_PROFIT_CHART);
        SimpleDateFormat sdfAlarm = new SimpleDateFormat("yyyy-MM-dd");
        String strISDateAlarm= sdfAlarm.format(itemStockHistory.getStartDate());
        stockProfitChart.bCheckSmart = 2;
        stockProfitChart.strDateStart =  strISDateAlarm;
        stockProfitChart.strDateEnd = strDateNow;
        stockProfitChart.val0 = val1;

        MainActivity.mainActivity.stock_detail_info_id = stockID;

        MainActivity.mainActivity.changePage(MainActivity.PAGE_PROFIT_CHART);

        stockProfitChart.loadChartData();

    }

    /**
     * Fills the detail page's header from the item's current price, the given change text and the
     * stock's description and market, then switches to that page and loads its general info for
     * stockID.
     */
    public void changeFragmentStockDetailInfo(String stockID, SmartFTPlusItem item, String strChange )
    {
        // page index of the stock detail info
        FragmentStockDetailInfo stockDetailInfo = (FragmentStockDetailInfo) MainActivity.mainActivity.adapter
                .getItem(MainActivity.PAGE_STOCK_DETAIL);
        stockDetailInfo.typePageConnect = 6;

        double giamua = item.getPriceCurrent();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        DecimalFormat myFormatter1 = new DecimalFormat("+#,###.##;-#", symbols);
        DecimalFormat myFormatter = new DecimalFormat("###.##", symbols);

        // The price uses the unsigned two-decimal pattern, so 25.3 prints as "25.3".
        stockDetailInfo.textViewPrice.setText(myFormatter.format(giamua));
        stockDetailInfo.textViewPriceChange.setText(strChange);
        stockDetailInfo.textViewLast_qtty.setText("");
        stockDetailInfo.textViewCompany.setText(MainActivity.mainActivity.asyncT.descriptionOfStock(stockID) + " | "
                + MainActivity.mainActivity.asyncT.marketOfStock(stockID));

        MainActivity.mainActivity.stock_detail_info_id = stockID;

        MainActivity.mainActivity.changePage(MainActivity.PAGE_STOCK_DETAIL);

        // load general information
        stockDetailInfo.fragmentStockGeneralInfo.stockID = stockID;
        // The title reads the shared stock id, so that id must be assigned before this line.
        MainActivity.mainActivity.mTitle.setText(MainActivity.mainActivity.stock_detail_info_id);
        stockDetailInfo.fragmentStockGeneralInfo.loadData(true);
    }

	/**
	 * Holds both row layouts so a recycled view can serve either section; getView returns one of
	 * them tagged with this holder.
	 */
	class ViewHolder {
		View cellSmartT;
		View cellSmartTHistory;
		
    }

	/**
	 * Formats a numeric string as a price. Null gives "", unparsable input comes back unchanged,
	 * and a zero value is blanked only when its text is shorter than 3 characters ("0" becomes "",
	 * "0.00" stays). Otherwise a type above 0 divides by 1000, so "25300" becomes "25.3", while
	 * type 0 prints "25300".
	 */
	public String stringToPriceString(String number, int type) {
        String result = number;
        try {
            if (number != null) {
                float value = Float.parseFloat(number);
                if (value == 0) {
                    result = number.length() < 3 ? "" : number;
                }else{
                    if (type > 0) {
                        value = value / 1000.0f;
                    }

                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');

                    DecimalFormat myFormatter1 = new DecimalFormat("###.##", symbols);

                    result = myFormatter1.format(value);
                }
            } else {
                result = "";
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Caches the two section tables and the two title texts of a header view.
     */
    class HeaderViewHolder{
    	TableLayout tbl, tbl_SmatT;
		TextView text, textTitleDay;
    }

    /**
     * Refills the filtered history, in history order, with items for which printDifference of the
     * done date and dateChosse is zero or less. Any exception, for example from a null list, ends
     * the pass quietly and keeps whatever was added so far.
     */
    public void checkDateFormHistory() 
    {
    	try 
    	{
    		mSmatTItemHistoryChosseDate.clear();
			for (int i = 0; i < mSmatTItemHistory.size(); i++) 
			{
				mSmatTItemHistory.get(i).getDoneDate();
				long difference =  MainActivity.mainActivity.printDifference(mSmatTItemHistory.get(i).getDoneDate(), dateChosse);
				if (difference<=0) 
				{
					mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
				}
			}

			
		} catch (Exception e) {
		}
    }

}
