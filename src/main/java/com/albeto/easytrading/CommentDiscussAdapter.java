/*
 * Feeds a list view with comment rows and lets a moderator act on one. getView recycles rows
 * through a ViewHolder kept in the row tag. It fills each row with the content, a source line
 * built from the author or a default prefix plus a reformatted timestamp, alternating background
 * colours, and a click listener that opens a moderation dialog. isDetail picks where details load:
 * the fragment at adapter page 39, or the stock detail page. Approve and reject post a status code
 * to the API. On a success with a non-empty body, delivered on the main thread, they reload the
 * page 39 fragment's list; other results show an API error message.
 */
package com.albeto.easytrading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentDiscussAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<CellItemCommentDiscuss> arrData;
    /**
     * Set once in the constructor. When false, a row tap records the comment on the page 39
     * fragment and details load there. When true, details load on the stock detail page instead.
     */
    boolean isDetail = false;



    public CommentDiscussAdapter(Context context, ArrayList<CellItemCommentDiscuss> data, boolean isDetail) {
        mContext = context;
        arrData = data;
        this.isDetail = isDetail;
    }

    @Override
    public int getCount() {
        // The constructor keeps the caller's list reference, so the count follows that list as it
        // changes.
        return arrData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an item's id shifts whenever items before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        final CommentDiscussAdapter.ViewHolder holder ;
        // A null convertView means there is no row to recycle, so a row is inflated and its child
        // views are looked up once. The holder is attached as the row's tag further down, so
        // recycled rows skip findViewById.
        if (null == row) {
            holder = new CommentDiscussAdapter.ViewHolder();
            row = LayoutInflater.from(MainActivity.mainActivity).inflate(R.layout.cell_row_market_overview,
                    viewGroup, false);
            holder.textView = (CustomFontTextView)row.findViewById(R.id.textView);
            holder.textSourceDate = (CustomFontTextView)row.findViewById(R.id.textSouceDate);
            holder.imageView = (ImageView) row.findViewById(R.id.imageView);
            holder.lockView = (ImageView) row.findViewById(R.id.imageLock);
        }
        else {
            // A recycled row already carries the holder stored by setTag in an earlier call.
            holder = (CommentDiscussAdapter.ViewHolder)row.getTag();
        }
        try{
            if (null != arrData) {
                // Both a Java null and the literal text "null" count as no content and show an
                // empty string.
                if (arrData.get(position).getContent() == null || arrData.get(position).getContent().equals("null")) {
                    holder.textView.setText("");
                }
                else {
                    holder.textView.setText(arrData.get(position).getContent());
                }
                // Default source prefix. It is replaced by the user id when that id is non-null,
                // not the text "null", and not empty.
                String souceDate = "Easy Trading | ";
                String userCommentId = arrData.get(position).getUserId();
                if(userCommentId != null && !userCommentId.equals("null") && !userCommentId.isEmpty()){
                    souceDate = userCommentId + " | ";
                }
                

                if(arrData.get(position).getDate() != null
                        && !arrData.get(position).getDate().isEmpty()
                        && !arrData.get(position).getDate().equals("null")
                        ) {
                    // Expects the yyyy-MM-dd'T'HH:mm:ss form. A value that does not match throws
                    // ParseException, which skips the rest of this block, so the source line, icon
                    // and lock visibility keep whatever the row view already had.
                    Date date2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(arrData.get(position).getDate());
                    SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                    String dateStr = outputFormat.format(date2);
                    // Turns 09:05 followed by a date into 09h 05 ngày and the date. Order matters
                    // here: replacing the colon first would add a space, which this space replace
                    // would then also turn into ngày.
                    String strNew = dateStr.replace(" ", " ngày ");
                    strNew = strNew.replace(":", "h ");

                    souceDate += strNew;
                }
                holder.textSourceDate.setText(souceDate);


                holder.imageView.setImageDrawable(ContextCompat.getDrawable(MainActivity.mainActivity, R.drawable.aticle));
                // The lock icon is hidden on every row that gets this far.
                holder.lockView.setVisibility(View.GONE);
            }
        }
        catch (ParseException ex){
            ex.printStackTrace();
        }
            // Runs outside the try, so it still applies after a ParseException. Even positions get
            // colorCell1 and odd ones colorCell2; for example, row 3 gets colorCell2.
            int colorCell = (position%2 == 0)? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2  ;
            row.setBackgroundColor(colorCell);

            // A new listener on each call captures the current position, replacing the one left
            // from the row's earlier use.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isDetail){
                        // Casts page 39 of the main activity's adapter to FragmentMarketOverview;
                        // any other type there throws ClassCastException.
                        FragmentMarketOverview frm = (FragmentMarketOverview) MainActivity.mainActivity.adapter.getItem(39);
                        // Stored as the overview fragment's current comment.
                        frm.mCurrentCellComment = arrData.get(position);
                    }



                    // The dialog opens for both values of isDetail.
                    showDialogCellClick(position);

                }
            });

            // Stored on every call; for a recycled row this is the same holder it already carried.
            row.setTag(holder);
        return row;
    }

    public void showViewInfo(int position){
        if(!isDetail){
            FragmentMarketOverview frm = (FragmentMarketOverview) MainActivity.mainActivity.adapter.getItem(39);
            // The discuss id is kept on the fragment and also passed to loadData; the check below
            // reads it back from the fragment's field.
            frm.maketId = arrData.get(position).getDiscussId();
            frm.loadData(true, frm.maketId);
            frm.mCurrentCellComment = arrData.get(position);
            // The fragment resets its own right toolbar button only when isExpert1 reports true
            // and the discuss id is non-empty. Otherwise the button is hidden, its listener
            // cleared, and the title set to the approve-reply string.
            if (MainActivity.mainActivity.asyncT.isExpert1() && !frm.maketId.equals("")){
                frm.mCurrentCellComment = arrData.get(position);
                frm.resetRightToolbarButtonEvent();
            }
            else{
                MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
                MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(null);
                MainActivity.mainActivity.mTitle.setText(R.string.nav_approve_discuss_reply);
            }
        }
        else{
            // Detail mode loads the discuss id on the stock detail page and leaves the toolbar as
            // it is.
            FragmentStockDetailInfo stockDetailFrm = (FragmentStockDetailInfo) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);
            stockDetailFrm.maketId = arrData.get(position).getDiscussId();
            stockDetailFrm.loadData(true, stockDetailFrm.maketId);
        }

    }

    /**
     * Builds the moderation dialog in code. The dialog is shown first, and the buttons are then
     * added to the vertical layout that was already given to it as its view.
     */
    public void showDialogCellClick(final int position){

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.mainActivity);

        LinearLayout linearLayout = new LinearLayout(MainActivity.mainActivity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        builder.setView(linearLayout);

        //Set title
        builder.setTitle("Duyệt bài");
        // The result of create is not kept; show below builds and displays the dialog that every
        // button later dismisses.
        builder.create();
        final android.support.v7.app.AlertDialog ad = builder.show();

        Button btnApprove = new Button(MainActivity.mainActivity);
        btnApprove.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        //Get the fragment holding the selected comment
        FragmentMarketOverview frm = (FragmentMarketOverview) MainActivity.mainActivity.adapter.getItem(39);
        // Read from the tapped row once when the dialog opens, so both status buttons act on
        // this id even if mCurrentCellComment changes later.
        final String commentId = arrData.get(position).id;
        // Approve button: sends status 1 for this comment.
        btnApprove.setText("Cho phép đăng bình luận");
        btnApprove.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                EasyTradingApiCallback callback = new EasyTradingApiCallback() {
                    @Override
                    public void onEasyTradingApiResult(final int httpCode, final String result, final String errorMsg) {
                        // The result is posted to the main looper because the reload and the error
                        // display touch views, and the callback is not assumed to arrive on the UI
                        // thread.
                        Handler handler = new Handler( Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success needs a null or empty error message together with HTTP
                                // 200. A 200 with an empty body does nothing and shows no error.
                                if ((errorMsg == null || errorMsg.equals("")) && httpCode == 200) {
                                    if(result != null && !result.equals("")) {
                                        // frm was captured when the dialog opened, so the page 39
                                        // fragment reloads whatever isDetail is.
                                        frm.loadDataListView();
                                    }
                                }
                                else{
                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin", httpCode, errorMsg);
                                }

                            }
                        });
                    }
                };
                // The dialog closes right after the request is sent, without waiting for the
                // response.
                MainActivity.mainActivity.asyncT.postCommentApproveStatus(commentId,1, callback);

                ad.dismiss();
            }
        });
        linearLayout.addView(btnApprove);

        Button btnReject = new Button(MainActivity.mainActivity);
        //Layout parameters for creating a Button
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this is a 10 pixel gap above the button.
        lp.setMargins(0,10,0, 0);
        btnReject.setLayoutParams(lp);
        btnReject.setText("Từ chối");
        btnReject.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorRed));
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final  View view) {

                EasyTradingApiCallback callback = new EasyTradingApiCallback() {
                    @Override
                    public void onEasyTradingApiResult(final int httpCode, final String result, final String errorMsg) {
                        Handler handler = new Handler( Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if ((errorMsg == null || errorMsg.equals("")) && httpCode == 200) {
                                    if(result != null && !result.equals("")) {
                                        frm.loadDataListView();
                                    }
                                }
                                else{
                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin", httpCode, errorMsg);
                                }

                            }
                        });
                    }
                };
                // Status 2 rejects the comment; the response is handled the same way as for
                // approve.
                MainActivity.mainActivity.asyncT.postCommentApproveStatus(commentId,2, callback);

                ad.dismiss();
            }
        });
        linearLayout.addView(btnReject);

        Button btnIgnoreLanguage = new Button(MainActivity.mainActivity);
        btnIgnoreLanguage.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Opens the same row's details through showViewInfo, then closes the dialog.
        btnIgnoreLanguage.setText("Xem chi tiết");
        btnIgnoreLanguage.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));
        btnIgnoreLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showViewInfo(position);
                ad.dismiss();
            }
        });
        linearLayout.addView(btnIgnoreLanguage);


        Button btnCancelButton = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams lp2 =
                new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0,10,0, 0);
        btnCancelButton.setLayoutParams(lp2);
        btnCancelButton.setText("Huỷ");
        btnCancelButton.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));
        btnCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without sending any request.
                ad.dismiss();
            }
        });
        linearLayout.addView(btnCancelButton);

    }


    /**
     * Holds a row's child views so that getView looks them up only once per inflated row.
     */
    class ViewHolder
    {
        CustomFontTextView textView;
        CustomFontTextView textSourceDate;
        ImageView imageView;
        ImageView lockView;
    }
}
