/*
 * Binds a list of CellItemMarketOverView records to list rows and makes a tap on a row load that
 * record into another page. getView reuses rows through a ViewHolder kept in each row's tag. It
 * fills in a title, a source-and-time line, a thumbnail decoded from Base64 content and a pin
 * icon, then alternates the row colours. Taps read shared state on MainActivity.mainActivity: in
 * list mode, typeMarketOverView picks which page fragment receives the id, while detail mode
 * always sends the id to the stock detail page. The constructor keeps the caller's list itself, so
 * later edits to that list are what getCount and getView see.
 */
package com.albeto.easytrading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MarketOverViewAdapter extends BaseAdapter {
    /**
     * Set at construction: false sends taps to a market overview page chosen at click time, and
     * true sends them to the stock detail page.
     */
    boolean isDetail = false;
    Context mContext;
    ArrayList<CellItemMarketOverView> arrData;
    /**
     * Caches the four child views found once per inflated row, so a reused row skips findViewById;
     * the holder is stored as the row's tag.
     */
    class ViewHolder{
        CustomFontTextView textView;
        CustomFontTextView textSourceDate;
        ImageView imageView;
        ImageView lockView;
    }
    public MarketOverViewAdapter(Context context, ArrayList<CellItemMarketOverView> arr, boolean _isDetail){
        this.mContext = context;
        this.arrData = arr;
        this.isDetail = _isDetail;
    }

    @Override
    public int getCount() {
        return arrData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new row is inflated without
        // attaching it to parent and its children are looked up; otherwise the holder saved in the
        // tag is reused.
        if(convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(MainActivity.mainActivity);
            convertView = inflater.inflate(R.layout.cell_row_market_overview,parent,false);
            viewHolder.textView = (CustomFontTextView)convertView.findViewById(R.id.textView);
            viewHolder.textSourceDate=  (CustomFontTextView) convertView.findViewById(R.id.textSouceDate);
            viewHolder.imageView= (ImageView)convertView.findViewById(R.id.imageView);
            viewHolder.lockView = (ImageView) convertView.findViewById(R.id.imageLock);
        }else viewHolder = (ViewHolder)convertView.getTag();

        try{
            if (arrData != null){
                // A null title or the literal text "null" counts as missing, and the row then
                // shows a fixed fallback title.
                if(arrData.get(position).getTitle() != null && !arrData.get(position).getTitle().equals("null")) viewHolder.textView.setText(arrData.get(position).getTitle());
                else viewHolder.textView.setText("Không có tiêu đề.");
                // The source prefix defaults to the app name; a source that is null, "null" or
                // empty keeps that default.
                String sourceDate = "Easy Trading | ";
                String temp = arrData.get(position).getSource();
                if(temp != null && !temp.equals("null") && !temp.isEmpty()) sourceDate = temp+" | ";
                // The date must match yyyy-MM-dd'T'HH:mm:ss exactly; a mismatch leaves the time
                // out of the line. Parsing and formatting use the device's
                // default locale and time zone.
                if(arrData.get(position).getDate() != null && !arrData.get(position).getDate().isEmpty() && !arrData.get(position).getDate().equals("null")){
                    String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
                    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                    // Parsing with a ParsePosition returns null instead of throwing, so this check
                    // guards the throwing parse on the next line, and the ParseException catch
                    // below is reached only if the two calls disagree.
                    if(inputFormat.parse(arrData.get(position).getDate(), new ParsePosition(0)) != null){
                        Date date = inputFormat.parse(arrData.get(position).getDate());
                        String outputPattern = "HH:mm dd/MM/yyyy";
                        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                        // Example: output shaped like "09:30 dd/MM/yyyy" first becomes "09:30 ngày
                        // dd/MM/yyyy" and then "09h 30 ngày dd/MM/yyyy".
                        sourceDate += outputFormat.format(date).replace(" "," ngày ").replace(":", "h ");
                    }
                }
                viewHolder.textSourceDate.setText(sourceDate);
                // Content holds the thumbnail as Base64; when it is null, "null" or empty, the
                // bundled article drawable is shown.
                if(arrData.get(position).getContent() == null || arrData.get(position).getContent().equals("null") || arrData.get(position).getContent().isEmpty()){
                    Drawable myDrawable = ContextCompat.getDrawable(MainActivity.mainActivity, R.drawable.aticle);
                    viewHolder.imageView.setImageDrawable(myDrawable);
                }else {
                    try{
                        // Malformed Base64 throws and lands in the catch, which shows the same
                        // default drawable; bytes that decode but are not an image make
                        // decodeByteArray return null, which clears the image.
                        byte[] decodedString = Base64.decode(arrData.get(position).getContent(), Base64.NO_WRAP);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        viewHolder.imageView.setImageBitmap(decodedByte);
                    }catch (Exception ex){
                        Drawable myDrawable = ContextCompat.getDrawable(MainActivity.mainActivity, R.drawable.aticle);
                        viewHolder.imageView.setImageDrawable(myDrawable);
                    }
                }

                // The lock icon shows only when pinOnTop is positive, and GONE also removes the
                // space it takes up.
                viewHolder.lockView.setVisibility(arrData.get(position).getPinOnTop() > 0 ? View.VISIBLE : View.GONE);
            }

            // Even rows use colorCell1 and odd rows colorCell2; both are read from the activity on
            // every bind, so new theme colours apply on the next redraw.
            convertView.setBackgroundColor( position%2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
            // A new listener is attached on every bind, so a reused row always acts on its current
            // position rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isDetail){
                        FragmentMarketOverview fragmentMarketOverView = null;
                        // The activity's current typeMarketOverView, 0 to 5, picks a fixed page
                        // index of the main adapter that holds the target fragment.
                        if(MainActivity.mainActivity.typeMarketOverView == 1){
                            fragmentMarketOverView = (FragmentMarketOverview)MainActivity.mainActivity.adapter.getItem(21);
                        }else if(MainActivity.mainActivity.typeMarketOverView == 0){
                            fragmentMarketOverView = (FragmentMarketOverview)MainActivity.mainActivity.adapter.getItem(1);
                        }else if(MainActivity.mainActivity.typeMarketOverView == 2){
                            fragmentMarketOverView = (FragmentMarketOverview)MainActivity.mainActivity.adapter.getItem(24);
                        }else if(MainActivity.mainActivity.typeMarketOverView == 3){
                            fragmentMarketOverView = (FragmentMarketOverview)MainActivity.mainActivity.adapter.getItem(36);
                        }else if(MainActivity.mainActivity.typeMarketOverView == 4){
                            fragmentMarketOverView = (FragmentMarketOverview)MainActivity.mainActivity.adapter.getItem(38);
                        }else if(MainActivity.mainActivity.typeMarketOverView == 5){
                            fragmentMarketOverView = (FragmentMarketOverview)MainActivity.mainActivity.adapter.getItem(39);
                        }
                        fragmentMarketOverView.maketId = arrData.get(position).getId();
                        // The id is stored on the fragment first, and that same field is then
                        // passed to loadData.
                        fragmentMarketOverView.loadData(true, fragmentMarketOverView.maketId);
                        // Only when isExpert1 holds and the id is non-empty does the fragment keep
                        // this cell and rebuild its right toolbar button; otherwise the button is
                        // hidden, its listener is removed and the title is reset.
                        if(MainActivity.mainActivity.asyncT.isExpert1() && !fragmentMarketOverView.maketId.equals("")){
                            fragmentMarketOverView.mCurrentCell = arrData.get(position);
                            fragmentMarketOverView.resetRightToolbarButtonEvent();
                        }else {// thiết lập lại thông tin cho các fragment khác
                            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
                            MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(null);
                            // The title comes from the fragment's own typeMarketOverView, not the
                            // activity's, and maps 0 to 5 onto navigation strings; any other value
                            // leaves the title unchanged.
                            switch (fragmentMarketOverView.typeMarketOverView) {
                                case 0:
                                    MainActivity.mainActivity.mTitle.setText(R.string.nav_market_over_view);
                                    break;
                                case 1:
                                    MainActivity.mainActivity.mTitle.setText(R.string.nav_analysis);
                                    break;
                                case 2:
                                    MainActivity.mainActivity.mTitle.setText(R.string.nav_vip_corner);
                                    break;
                                case 3:
                                    MainActivity.mainActivity.mTitle.setText(R.string.nav_discuss);
                                    break;
                                case 4:
                                    MainActivity.mainActivity.mTitle.setText(R.string.nav_approve_discuss);
                                    break;
                                case 5:
                                    MainActivity.mainActivity.mTitle.setText(R.string.nav_approve_discuss_reply);
                                    break;
                            }
                        }
                    }else {
                        // Detail mode does no toolbar handling and only reloads the stock detail
                        // fragment with the tapped id.
                        FragmentStockDetailInfo fragmentDetail = (FragmentStockDetailInfo)MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);
                        fragmentDetail.maketId = arrData.get(position).getId();
                        fragmentDetail.loadData(true, fragmentDetail.maketId);
                    }
                }
            });

            // The tag is set on every bind, after the listener; for a newly inflated row this is
            // what lets the next reuse read the holder back.
            convertView.setTag(viewHolder);
        }catch (ParseException ex){
            ex.printStackTrace();
        }

        return convertView;
    }
}
