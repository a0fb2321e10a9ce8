package com.albeto.easytrading;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStockDetailInfo extends ThemeFragment {
	
	public CustomFontBolTextView textViewPrice = null, textViewPriceChange = null, textViewLast_qtty = null;
	public CustomAutoResizeFontTextView textViewCompany = null;
	public CustomFontTextView textViewTimeClock;
	public View progress;
	public ImageView imgDownUp = null;
	WebView webView;
	RadioGroup radioGroup;

    View root;
    RelativeLayout relativeLayout;
    RadioButton buttonGeneralInfo, buttonNews,buttonAnalyses, buttonCharts;

	/**
	 * Each tab click replaces the child reference with a new instance. setUserVisibleHint passes
	 * visibility to any reference that is not null, whichever tab is showing.
	 */
	FragmentStockMarketView fragmentStockMarketView = null;
	FragmentStockGeneralInfo fragmentStockGeneralInfo = null;
	FragmentStockDetailChart fragmentStockDetailChart = null;

    public int typePageConnect = 0;

	/**
	 * Blocks overlapping loadData requests. It is set just before the request and cleared first
	 * thing in the callback, before the UI work is posted.
	 */
	private Boolean mIsLoadingData = false;
	/**
	 * Set true when the fragment becomes visible and false when it is hidden; nothing in this
	 * class reads it.
	 */
	public Boolean mIsFirstLoad = true;
	/**
	 * Holds 0 or 1 from the two list tabs. Both FragmentStockMarketView.loadDataList and
	 * getMarketOverview receive it.
	 */
	int isTabAnalyses = 0;				//1-analyses

    /**
     * Updated to the requested id only after the content and thumbnails of a reply parse without
     * error.
     */
    public String maketId = "";
    /**
     * Optional. When set, it receives the tags, title and source of each loaded article.
     */
    public CellItemMarketOverView mCurrentCell = null;

    /**
     * True only while the chart tab is selected; onConfigurationChanged reads it to hide the tab
     * bar in landscape.
     */
    private boolean bCharView = false;

	public FragmentStockDetailInfo() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation sits outside the try, so root is returned even if later binding throws. An
        // exception skips the remaining steps, such as attaching listeners.
        root = inflater.inflate(R.layout.layout_stock_detail_info, container, false);
		try{
        	MainActivity.mainActivity.btnCS.setChecked(true);

            progress = root.findViewById(R.id.progressBar1);
            // Starts hidden. loadData shows it, and it is handed to child fragments so they can
            // show and hide it.
            progress.setVisibility(View.GONE);

            relativeLayout = (RelativeLayout) root.findViewById(R.id.rlStockDetailInfo);

            webView = (WebView) root.findViewById(R.id.webView);

            textViewPrice = (CustomFontBolTextView) root.findViewById(R.id.price);
            textViewPriceChange = (CustomFontBolTextView) root.findViewById(R.id.priceChange);
            textViewLast_qtty = (CustomFontBolTextView) root.findViewById(R.id.b_qtty_1);
            textViewCompany = (CustomAutoResizeFontTextView) root.findViewById(R.id.stockName);

            imgDownUp = (ImageView) root.findViewById(R.id.icon_change);

            radioGroup = (RadioGroup) root.findViewById(R.id.radio_group);

            buttonGeneralInfo = (RadioButton) root.findViewById(R.id.btn1);
            buttonNews = (RadioButton) root.findViewById(R.id.btn2);
            buttonAnalyses = (RadioButton) root.findViewById(R.id.btn3);
            buttonCharts = (RadioButton) root.findViewById(R.id.btn4);

            buttonGeneralInfo.setTypeface(MainActivity.getTypeFace(getActivity()));
            buttonNews.setTypeface(MainActivity.getTypeFace(getActivity()));
            buttonAnalyses.setTypeface(MainActivity.getTypeFace(getActivity()));
            buttonCharts.setTypeface(MainActivity.getTypeFace(getActivity()));

            TableLayout tablelayout = (TableLayout) root.findViewById(R.id.tabStockDetail);
            tablelayout.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent2);

            // Only checks the button here. setUserVisibleHint attaches the matching general-info
            // fragment.
            buttonGeneralInfo.setChecked(true);
            buttonGeneralInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the WebView so the new child in the placeholder is visible. stockID is
                    // set and loadData(true) is called before commit, so the request starts before
                    // the fragment is attached.
                    bCharView = false;
                    webView.setVisibility(View.INVISIBLE);
                    fragmentStockGeneralInfo = new FragmentStockGeneralInfo(progress);
                    fragmentStockGeneralInfo.isVisible = true;
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.placeHolder, fragmentStockGeneralInfo);

                    fragmentStockGeneralInfo.stockID = MainActivity.mainActivity.stock_detail_info_id;
                    fragmentStockGeneralInfo.loadData(true);
                    fragmentTransaction.commit();
                }
            });

            // Both list tabs share btnClickTabAnalyses and differ only in the type value, 0 here
            // and 1 for the next button.
            buttonNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnClickTabAnalyses(0);
                }
            });

            buttonAnalyses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnClickTabAnalyses(1);
                }
            });

            buttonCharts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting bCharView lets a rotation to landscape hide the tab bar while the
                    // chart is shown.
                    bCharView = true;
                    webView.setVisibility(View.INVISIBLE);
                    fragmentStockDetailChart = new FragmentStockDetailChart(progress);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.placeHolder, fragmentStockDetailChart);

                    fragmentStockDetailChart.stockID = MainActivity.mainActivity.stock_detail_info_id;
                    fragmentStockDetailChart.reserColor();
                    fragmentStockDetailChart.loadChartData(progress);
                    fragmentTransaction.commit();
                }
            });

        }
        catch(Exception e){}

        return root;
    }

    @Override
    public void loadLayoutColor() {
        try{
			TableLayout tab = (TableLayout) root.findViewById(R.id.tabStockDetail);
            tab.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent2);

            relativeLayout.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

            textViewPrice.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            textViewPriceChange.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        }
        catch(Exception e) {}


    }

	/**
	 * Stores the type so later loadData calls ask for the same kind of content, then swaps in a
	 * fresh list fragment. loadDataList runs before the transaction is committed.
	 */
	public void btnClickTabAnalyses(int type) {

		bCharView = false;
		isTabAnalyses = type;

		webView.setVisibility(View.INVISIBLE);

		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentStockMarketView = new FragmentStockMarketView();
		fragmentTransaction.replace(R.id.placeHolder, fragmentStockMarketView);
		fragmentStockMarketView.loadDataList(progress, isTabAnalyses);
		fragmentTransaction.commit();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try{
			if (isVisibleToUser)  // load
        	{
				mIsFirstLoad = true;
				bCharView = false;
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingKeepsScreenOni", 0) == 0){
					if(getActivity() != null) MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}

				textViewPrice.setTypeface(MainActivity.getTypeFaceBol(getActivity()));
				textViewPriceChange.setTypeface(MainActivity.getTypeFaceBol(getActivity()));
				textViewLast_qtty.setTypeface(MainActivity.getTypeFaceBol(getActivity()));

				buttonGeneralInfo.setChecked(true);

				// Unlike the general-info button, this path only sets stockID and does not call
				// loadData on the new child.
				webView.setVisibility(View.INVISIBLE);
					fragmentStockGeneralInfo = new FragmentStockGeneralInfo(progress);
					fragmentStockGeneralInfo.isVisible = true;
					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.placeHolder, fragmentStockGeneralInfo);
					fragmentStockGeneralInfo.stockID = MainActivity.mainActivity.stock_detail_info_id;
					fragmentTransaction.commit();
        	} // unload
        	else{
				if(getActivity() != null) MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        		mIsFirstLoad = false;
        	}

			Log.e("TAG", "setUserVisibleHint: "+isVisibleToUser);
			if(fragmentStockMarketView != null) fragmentStockMarketView.setUserVisibleHint(isVisibleToUser);
			if(fragmentStockGeneralInfo != null) fragmentStockGeneralInfo.setUserVisibleHint(isVisibleToUser);
			if(fragmentStockDetailChart != null) fragmentStockDetailChart.setUserVisibleHint(isVisibleToUser);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Density-independent coordinates of the last ACTION_DOWN in the WebView, compared on
	 * ACTION_UP to detect a tap.
	 */
	float x,y;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View tab = root.findViewById(R.id.tabStockDetail);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(bCharView) tab.setVisibility(View.GONE);
		} else {
			tab.setVisibility(View.VISIBLE);
		}
	}

    /**
     * id names the article to fetch. Returns early while a request is in flight, or after posting
     * an error with code 511 when not logged in. Otherwise it shows the WebView over any list,
     * reconfigures the WebView on every call, and starts the request.
     */
    public void loadData(boolean isloadLoading, final String id){

        if(mIsLoadingData) return;

		if(!MainActivity.mainActivity.asyncT.isLogin()){
			MainActivity.mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
				}
			});
			return;
		}

		if(fragmentStockMarketView != null) fragmentStockMarketView.mList.setVisibility(View.INVISIBLE);

		webView.setVisibility(View.VISIBLE);
		webView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("internal://")) {
					String id = Uri.decode(url.substring(11));
					loadData(true, id);
				}
				else {
					webView.loadUrl(url);
				}
				return true; // then it is not handled by default action
			}
		});

		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// a short tap (small movement between down and up) checks for a tapped image
				final float scale = getResources().getDisplayMetrics().density;
				float touchX = (float)(event.getX()/scale);
				float touchY = (float) (event.getY() / scale);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = touchX;
					y = touchY;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float deltaX = Math.abs(touchX - x);
					float deltaY = Math.abs(touchY - y);
					// Only logged. elementFromPoint takes viewport coordinates, so scroll offset
					// is not needed.
					float scrollY = webView.getScrollY() / scale;
					Log.e("tag","touchX: "+touchX+" touchY: "+touchY+" scroll: "+scrollY);

					// Both deltas are in dp, so the limit 10/scale means at density 2 any movement
					// under 5 dp (10 px) per axis counts as a tap. The listener returns false so
					// the WebView still scrolls and handles clicks.
					if (deltaX < 10 / (double) scale && deltaY < 10 / (double) scale) {
						detectImageAtTapPoint(touchX, touchY);
					}
				}

				return false;
			}
		});

        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);

        mIsLoadingData = true;
        if(isloadLoading) progress.setVisibility(View.VISIBLE);

		// The callback may run off the main thread, so all view work is posted through a
		// main-looper Handler. The guard is cleared before posting, so a new load can begin before
		// this page is drawn.
		MainActivity.mainActivity.asyncT.getMarketOverview(id, isTabAnalyses, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int statusCode, String result, String error) {

                mIsLoadingData = false;

                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        progress.setVisibility(View.GONE);

                        // Reads as (error present) OR (status not 200). Either case blanks the
                        // WebView and shows a message with the status code.
                        if (error != null && !error.equals("") || statusCode != 200) {
                            webView.loadDataWithBaseURL("file:///", "", "text/html", "utf-8", null);
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin", statusCode, error);
                        } else {
                            // A 200 reply with a null or empty body only hides the progress view
                            // and leaves the page unchanged.
                            if ((result != null) && (!result.equals(""))) {
								try{
									JSONObject jsonObject = new JSONObject(result);

									// get throws when content, thumbnails or tags is missing. The
									// catch below then drops the whole render, and maketId keeps
									// its old value.
									String contetnt = (String) jsonObject.get("content");
									JSONArray thumbnails = (JSONArray)jsonObject.get("thumbnails");

									maketId = id;

									//Update info
                                    String tags = (String) jsonObject.get("tags");
									if(mCurrentCell != null) mCurrentCell.setTags(tags);

                                    // optJsonString gives null for a missing or JSON-null key;
                                    // only null falls back to the default title.
                                    String title = optJsonString(jsonObject, "title");
                                    if (title == null) title = "Không tiêu đề";
                                    if(mCurrentCell != null) mCurrentCell.setTitle(title);

                                    String source;
                                    if(mCurrentCell != null) mCurrentCell.setSource(optJsonString(jsonObject, "source"));

                                    String tableNews = "";
                                    // The heading appears only when there is at least one related
                                    // article. The table is emitted even when it is empty.
                                    if(thumbnails.length() > 0) tableNews += "<br/><hr color='#3c3c3c' size = '1'/> <b>Các tin liên quan: </b>";

									tableNews += "</br>" +
											"<table width='100%' border='0' cellspacing='0'>";
									for(int i=0; i<thumbnails.length();i++){
                                		JSONObject jsonObject1 = (JSONObject)thumbnails.get(i);

										// The id is URI-encoded so it survives inside the link;
										// shouldOverrideUrlLoading decodes it.
										String link = String.format("internal://%s", Uri.encode((String)jsonObject1.get("id")));
										// Rows alternate: even indexes get #101010 and odd ones
										// #202020.
										String color = (i % 2 == 0) ? "#101010" : "#202020";

										title = optJsonString(jsonObject1, "title");
										if (title == null) title = "Không tiêu đề";
										String by = "Easy Trading | ";
										source = optJsonString(jsonObject1, "source");
										// A literal "null" string is treated like a missing
										// source.
										if (source != null && !source.equals("null") && !source.isEmpty()) by = source + " | ";
										String date = optJsonString(jsonObject1, "date");
										if (date != null && !date.isEmpty() && !date.equals("null")) {
											// Formats use the default locale and time zone, and a
											// date that does not match throws and aborts the
											// render. The replaces turn "09:30 d/m/y" into "09h 30
											// ngày d/m/y".
											Date dateParsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
											String dateStr = new SimpleDateFormat("HH:mm dd/MM/yyyy").format(dateParsed);
											dateStr = dateStr.replace(" ", " ngày ").replace(":", "h ");
											by += dateStr;
										}

										// A related item's content is a base64 JPEG. When it is
										// empty, a bundled drawable is read and encoded instead;
										// if that read fails, the row keeps an empty image source.
										String base64img  = (String)jsonObject1.get("content");
										if (base64img.isEmpty()) {
											try {
												InputStream inputStream = MainActivity.mainActivity.getResources().openRawResource(R.drawable.aticle);
												byte[] img = new byte[inputStream.available()];
												inputStream.read(img);
												inputStream.close();
												base64img = Base64.encodeToString(img, Base64.NO_WRAP);
											} catch (Exception e) {
											}
										}

										// Clicking a row sets document.location to its internal
										// link, which the WebViewClient intercepts. Image, title
										// and byline are HTML-encoded here, but the article
										// content is inserted raw.
										tableNews += String.format("<tr height = '100px' bgcolor='%s' onclick=\"document.location ='%s'\"><td width = '120px' border='0'><center><img width='100px' src='data:image/jpeg;base64,%s'/></center></td><td border='0'><div style='margin-left:10px;max-height:40px;overflow:ellipsis;'>%s</div></br><div style='margin-left:10px;'><font size='2' color='#8c8c8c'>%s</font></div></td></tr>",
												color,link,TextUtils.htmlEncode(base64img),TextUtils.htmlEncode(title),TextUtils.htmlEncode(by));
									}
									tableNews += "</table>";

									// Unlike the related rows, an empty main title also falls back
									// to the default.
									String tittle = optJsonString(jsonObject, "title");
                                    if (tittle == null || tittle.isEmpty()) tittle = "Không tiêu đề";
									String by = "Easy Trading | ";
									source = optJsonString(jsonObject, "source");
									String date = optJsonString(jsonObject, "date");

									if (source != null && !source.equals("null") && !source.isEmpty()) by = source + " | ";
									if (date != null && !date.isEmpty() && !date.equals("null")) {
										Date dateParsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
										String dateStr = new SimpleDateFormat("HH:mm dd/MM/yyyy").format(dateParsed);
										dateStr = dateStr.replace(" ", " ngày ").replace(":", "h ");
										by += dateStr;
									}
									String header = String.format("<h2>%s</h2><p><font size='2' color='#8c8c8c'>%s</font></p><hr color='#3c3c3c' size = '1'/>", TextUtils.htmlEncode(tittle), TextUtils.htmlEncode(by));

									String style = "<style> " +
											"body { " +
											"color: white; " +
											"} " +
											"@font-face {" +
											"font-family: UTM Swiss Condensed; " +
											"src: url(\"file:///android_asset/help/UTM Swiss Condensed.ttf\")" +
											"}" +
										   "</style>";
									// The body order is header, then raw article content, then the
									// related-articles table.
									String html = "<!DOCTYPE html> <html lang=\"en\" > <head> <meta name=\"viewport\" content=\"user-scalable=no\"> <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /> <meta name=\"language\" content=\"en\"> "+style+" </head> <body bgcolor=transparent><font face=\"UTM Swiss Condensed\"> "+header+contetnt+tableNews+"</font></body> </html>";
									webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
								}
								catch (Exception e) {
                                }
                            }
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }

	/**
	 * Returns null when the key is absent or holds JSON null. A value that is not a string throws
	 * ClassCastException.
	 */
	private static String optJsonString(JSONObject object, String key) {
		return object.isNull(key) ? null : (String) object.opt(key);
	}

	private void detectImageAtTapPoint(float x, float y) {
		// Locale.US keeps '.' as the decimal separator in the formatted coordinates so the script
		// stays valid.
		String script = String.format(Locale.US, "(function() { return document.elementFromPoint(%f, %f).src; })();", x, y);
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				// evaluateJavascript returns a JSON-encoded result, so a string src arrives
				// wrapped in quotes; this is why the prefix starts with a quote. Only JPEG data
				// URIs longer than 15000 characters open the viewer.
				if (value.startsWith("\"data:image/jpeg;base64,") && value.length() > 15000) {
					MainActivity.mainActivity.toggleFullscreen(true);

					FragmentMarketOverviewImageViewer fragmentMarketOverviewImageViewer = new FragmentMarketOverviewImageViewer();
					fragmentMarketOverviewImageViewer.imgSrc = value;
					// Uses the framework FragmentManager, not the support one. The viewer is added
					// over drawer_layout and put on the back stack, so Back removes it.
					android.app.FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
					ft.add(R.id.drawer_layout, fragmentMarketOverviewImageViewer, "FragmentMarketOverviewImageViewer");
					ft.addToBackStack("FragmentMarketOverviewImageViewer");
					ft.commit();
				}
			}
		});
	}
}
