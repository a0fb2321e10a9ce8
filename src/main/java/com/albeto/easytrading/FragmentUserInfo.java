/*
 * Shows one managed user's name, email and phone, a demo-customer checkbox, and rows for the
 * admin, three expert, guest, VIP and SuperVIP roles, each with add and delete actions.
 * onCreateView finds every view, and setViewData stores the item, fills the text and attaches the
 * listeners, so both must run before any action can work. Each action calls the shared asyncT
 * client and posts its callback to the main thread. On success the callback edits the
 * comma-separated role list held in mDataItem and calls setRolesDescription to redraw the status
 * texts. Failures hide the progress bar and leave the local item unchanged, apart from the
 * checkbox, which shows an error and reverts.
 */
package com.albeto.easytrading;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class FragmentUserInfo extends ThemeFragment {
	/**
	 * Progress overlay, shown while a role request is pending and hidden by every callback,
	 * whether it succeeds or fails.
	 */
	View progress;
	ScrollView rlUserInfo;
	
	/**
	 * Background rows for each role, colored by loadLayoutColor with alternating cell colors.
	 */
	RelativeLayout rlAdmin, rlExpert1, rlExpert2, rlExpert3, rlGuest, rlVip, rlSuperVip;
	TextView tvUserName, tvUserEmail, tvUserPhone, tvUserGuestDelete, tvUserGuestAdd, tvUserGuestDateEnd, tvUserVipDelete, tvUserVipAdd, tvUserVipDateEnd;
	CheckBox checkBoxDemoCustomer;
	TextView tvUserSuperVipDelete, tvUserSuperVipAdd, tvUserSuperVipDateEnd;
	
	TextView tvAdminDateEnd, tvAdminDelete, tvAdminAdd;
	TextView tvExpert1DateEnd, tvExpert1Delete, tvExpert1Add;
	TextView tvExpert2DateEnd, tvExpert2Delete, tvExpert2Add;
	TextView tvExpert3DateEnd, tvExpert3Delete, tvExpert3Add;
	
    /**
     * The user being shown, set by setViewData; every callback reads and rewrites its role list,
     * so it must be non-null before any add or delete action completes.
     */
    UsersManagementItem mDataItem = null;
    
    /**
     * Today's date, captured when the view is created and used as the date picker's starting date;
     * month is zero-based, as Calendar returns it.
     */
    int year;
	int month;
	int day;
	
	public FragmentUserInfo() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any exception while finding views is swallowed and the inflated root is still returned,
		// so fields that were not reached stay null.
		View rootView = inflater.inflate(R.layout.layout_users_info, container, false);
		try {
			MainActivity.setFontForContainer((ViewGroup) rootView, MainActivity.mainActivity);
			
			progress = rootView.findViewById(R.id.progressBar1);
			// Hidden at start; only the add and delete actions make it visible.
			progress.setVisibility(View.GONE);
			
			rlUserInfo = (ScrollView)rootView.findViewById(R.id.rlUserInfo);
			
			rlAdmin = (RelativeLayout)rootView.findViewById(R.id.rlAdmin);
			rlExpert1 = (RelativeLayout)rootView.findViewById(R.id.rlExpert1);
			rlExpert2 = (RelativeLayout)rootView.findViewById(R.id.rlExpert2);
			rlExpert3 = (RelativeLayout)rootView.findViewById(R.id.rlExpert3);
			rlGuest = (RelativeLayout)rootView.findViewById(R.id.rlGuest);
			rlVip = (RelativeLayout)rootView.findViewById(R.id.rlVip);
			rlSuperVip = (RelativeLayout)rootView.findViewById(R.id.rlSuperVip);
			
			tvUserName = (TextView)rootView.findViewById(R.id.txtUserName);
			tvUserEmail = (TextView)rootView.findViewById(R.id.txtUserEmail);
			tvUserPhone = (TextView)rootView.findViewById(R.id.txtUserPhone);
			tvUserGuestAdd = (TextView)rootView.findViewById(R.id.txtGuestAddDate);
			tvUserGuestDelete = (TextView)rootView.findViewById(R.id.txtGuestDelete);
			tvUserGuestDateEnd = (TextView)rootView.findViewById(R.id.txtGuestDateEnd);
			
			tvUserVipAdd = (TextView)rootView.findViewById(R.id.txtVipAddDate);
			tvUserVipDelete = (TextView)rootView.findViewById(R.id.txtVipDelete);
			tvUserVipDateEnd = (TextView)rootView.findViewById(R.id.txtVipDateEnd);
			
			tvUserSuperVipAdd = (TextView)rootView.findViewById(R.id.txtSuperVipAddDate);
			tvUserSuperVipDelete = (TextView)rootView.findViewById(R.id.txtSuperVipDelete);
			tvUserSuperVipDateEnd = (TextView)rootView.findViewById(R.id.txtSuperVipDateEnd);
			
			checkBoxDemoCustomer = (CheckBox)rootView.findViewById(R.id.checkboxDemoCustomer);
			
			// A date picker opened later still starts from this date, even if the fragment stays
			// open past midnight.
			final Calendar calendar = Calendar.getInstance();  
			year = calendar.get(Calendar.YEAR);  
			month = calendar.get(Calendar.MONTH); // first month = 0  
			day = calendar.get(Calendar.DAY_OF_MONTH);
			
			tvAdminAdd = (TextView)rootView.findViewById(R.id.txtAdminAddDate);
			tvAdminDelete = (TextView)rootView.findViewById(R.id.txtAdminDelete);
			tvAdminDateEnd = (TextView)rootView.findViewById(R.id.txtAdminDateEnd);
			
			tvExpert1Add = (TextView)rootView.findViewById(R.id.txtExpert1AddDate);
			tvExpert1Delete = (TextView)rootView.findViewById(R.id.txtExpert1Delete);
			tvExpert1DateEnd = (TextView)rootView.findViewById(R.id.txtExpert1DateEnd);
			
			tvExpert2Add = (TextView)rootView.findViewById(R.id.txtExpert2AddDate);
			tvExpert2Delete = (TextView)rootView.findViewById(R.id.txtExpert2Delete);
			tvExpert2DateEnd = (TextView)rootView.findViewById(R.id.txtExpert2DateEnd);
			
			tvExpert3Add = (TextView)rootView.findViewById(R.id.txtExpert3AddDate);
			tvExpert3Delete = (TextView)rootView.findViewById(R.id.txtExpert3Delete);
			tvExpert3DateEnd = (TextView)rootView.findViewById(R.id.txtExpert3DateEnd);
			
		} catch (Exception ex) {
		}
		return rootView;
	}
		
	@Override
	public void loadLayoutColor() {
		try {			
			rlUserInfo.setBackgroundColor((MainActivity.mainActivity.colorBackgroundContent));
			
			rlAdmin.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			rlExpert1.setBackgroundColor(MainActivity.mainActivity.colorCell2);
			rlExpert2.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			rlExpert3.setBackgroundColor(MainActivity.mainActivity.colorCell2);
			
			rlGuest.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			rlVip.setBackgroundColor(MainActivity.mainActivity.colorCell2);
			rlSuperVip.setBackgroundColor(MainActivity.mainActivity.colorCell1);
			
			progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
			
		} catch (Exception ex) {
		}
	}
	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try{
				// Get tracker.
			    Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
			    
			    // Set screen name.
			    t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
			    
			    // Send a screen view.
			    t.send(new HitBuilders.ScreenViewBuilder().build());
				
			}catch (Exception e){}
		}
	 }
	 
	 /**
	  * Redraws every role status from the comma-separated list returned by getUserGuest. A role
	  * whose name occurs in the list shows its granted text in white, and the dated roles also
	  * show their end date. Any other role shows the not-granted text in gray. Except for VIP,
	  * each check is a plain substring test, so for example "Expert1" is found anywhere in
	  * "User,Expert1,Admin". The method is called after setViewData and after each successful add
	  * or delete.
	  */
	 private void setRolesDescription(){
		 String roles = mDataItem.getUserGuest();
		 
		 if (roles.contains("Admin")){
			 tvAdminDateEnd.setText("Đã được cấp quyền.");
			 tvAdminDateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvAdminDateEnd.setText("Chưa được cấp quyền.");
			 tvAdminDateEnd.setTextColor(Color.GRAY);
		 }
		 
		 if (roles.contains("Expert1")){
			 tvExpert1DateEnd.setText("Đã được cấp quyền.");
			 tvExpert1DateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvExpert1DateEnd.setText("Chưa được cấp quyền.");
			 tvExpert1DateEnd.setTextColor(Color.GRAY);
		 }
		 
		 if (roles.contains("Expert2")){
			 tvExpert2DateEnd.setText("Đã được cấp quyền.");
			 tvExpert2DateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvExpert2DateEnd.setText("Chưa được cấp quyền.");
			 tvExpert2DateEnd.setTextColor(Color.GRAY);
		 }
		 
		 if (roles.contains("Expert3")){
			 tvExpert3DateEnd.setText("Đã được cấp quyền.");
			 tvExpert3DateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvExpert3DateEnd.setText("Chưa được cấp quyền.");
			 tvExpert3DateEnd.setTextColor(Color.GRAY);
		 }
		 
		 // SuperVIP's end date comes from getUserSuperVipDateEnd, which addUser and deleteUser
		 // rewrite locally after a successful request.
		 if (roles.contains("SuperVIP")){
			 tvUserSuperVipDateEnd.setText(String.format("Thời hạn: %s", mDataItem.getUserSuperVipDateEnd()));
			 tvUserSuperVipDateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvUserSuperVipDateEnd.setText("Chưa được cấp quyền.");
			 tvUserSuperVipDateEnd.setTextColor(Color.GRAY);
		 }
		 
		 // Matching ",VIP," on the comma-padded list keeps "SuperVIP" from also counting as VIP.
		 if (("," + roles + ",").contains(",VIP,")){
			 tvUserVipDateEnd.setText(String.format("Thời hạn: %s", mDataItem.getUserVipDateEnd()));
			 tvUserVipDateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvUserVipDateEnd.setText("Chưa được cấp quyền.");
			 tvUserVipDateEnd.setTextColor(Color.GRAY);
		 }
		 
		 // Any occurrence of "User" in the list grants the guest row, whose date comes from
		 // getUserGuestDateEnd.
		 if (roles.contains("User")){
			 tvUserGuestDateEnd.setText(String.format("Thời hạn: %s", mDataItem.getUserGuestDateEnd()));
			 tvUserGuestDateEnd.setTextColor(Color.WHITE);
		 }else{
			 tvUserGuestDateEnd.setText("Chưa được cấp quyền.");
			 tvUserGuestDateEnd.setTextColor(Color.GRAY);
		 }
	 }
	 
	 /**
	  * Binds a user to the view. It fills the contact fields, sets the checkbox without asking for
	  * confirmation, draws the role statuses and then attaches every click listener. Each call
	  * replaces the listeners left by the previous call, so the actions always target the latest
	  * user's ID.
	  */
	 public void setViewData(final UsersManagementItem item) {
		 mDataItem = item;
	    	try{
	    		tvUserName.setText(item.getUserName());
	    		tvUserEmail.setText(item.getUserEmail());
	    		tvUserPhone.setText(item.getUserPhone());
	    		
	    		// a non-null tag marks a programmatic change, so no dialog is shown
	    		checkBoxDemoCustomer.setTag("0");
	    		// On the first call no change listener is attached yet. On later calls the
	    		// previous listener is still attached, and it is the tag that stops it from
	    		// opening a dialog.
	    		checkBoxDemoCustomer.setChecked(item.isDemoCustomer());
	    		checkBoxDemoCustomer.setTag(null);
	    		
	    		setRolesDescription();
	    		
	    		 // Captured as final so that every listener below sends requests for this user,
	    		 // even if mDataItem is later replaced.
	    		 final String useID = item.getUserID();
	    		 
	    		 // role codes: 0 guest, 1 VIP, 2 SuperVIP, 3-5 experts, 6 admin
	    		 tvUserGuestAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addUser(useID, 0);
					}
				});
	    		 tvUserGuestDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteUser(useID, 0);
					}
				});
	    		 
	    		 tvUserVipAdd.setOnClickListener(new View.OnClickListener() {
	 					@Override
	 					public void onClick(View v) {
	 						addUser(useID, 1);
	 					}
	 			});
		    		 tvUserVipDelete.setOnClickListener(new View.OnClickListener() {
		 					@Override
		 					public void onClick(View v) {
		 						deleteUser(useID, 1);
		 					}
	 			});
		    		 
		    	 tvUserSuperVipAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addUser(useID, 2);
					}
				});
		    		 tvUserSuperVipDelete.setOnClickListener(new View.OnClickListener() {
		 					@Override
		 					public void onClick(View v) {
		 						deleteUser(useID, 2);
		 					}
	 			});
		    		 
		    		tvExpert1Add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addManager(useID, 3);
						}
					});
		    		tvExpert1Delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteManager(useID, 3);
								}
					});
		    		 
		    		tvExpert2Add.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										addManager(useID, 4);
								}
							});
		    		tvExpert2Delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										deleteManager(useID, 4);
								}
							});
		    		 
		    		tvExpert3Add.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
											addManager(useID, 5);
									}
							});
		    		tvExpert3Delete.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
												deleteManager(useID, 5);
										}
							});
		    		
		    		tvAdminAdd.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
												addManager(useID, 6);
										}
							});
		    		tvAdminDelete.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
														deleteManager(useID, 6);
												}
							});
		    		
		    		// A change made by the user asks for confirmation. Checked means switching to
		    		// the relation type and unchecked means switching back to the customer type,
		    		// and the dialog title and message are chosen to match.
		    		checkBoxDemoCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
							// Only a null tag means a user click. Every programmatic change below
							// sets a non-null tag first and clears it afterwards.
							if (checkBoxDemoCustomer.getTag()==null) {
								String title = "CHUYỂN SANG DẠNG QUAN HỆ";
								String message = "Bạn có chắn chắn muốn chuyển khách hàng này sang dạng quan hệ ?";
								if (!isChecked){
									title = "CHUYỂN SANG DẠNG KHÁCH HÀNG";
									message = "Bạn có chắn chắn muốn chuyển khách hàng này sang dạng khách hàng ?";
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
								builder.setTitle(title)
								       .setMessage(message)
									   .setPositiveButton("CHUYỂN",  new DialogInterface.OnClickListener() {
					                           public void onClick(DialogInterface dialog, int id) {
					                        	   // isChecked is the new state the user chose, and it
					                        	   // is sent as the demo flag for this user.
					                        	   MainActivity.mainActivity.asyncT.postDemoAccount(useID, isChecked, new EasyTradingApiCallback() {
														
														@SuppressWarnings("deprecation")
														@Override
														public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
															// The result handler touches views and shows
															// dialogs, so it runs on the UI thread.
															MainActivity.mainActivity.runOnUiThread(new Runnable() {
																
																@Override
																public void run() {
																	// Because && binds tighter than ||, the request
																	// counts as failed when the error text is non-empty
																	// or the HTTP code is anything other than 200.
																	if (error!=null && !error.equals("") || httpCode!=200){
																		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
																		builder.setTitle("Lỗi xảy ra khi chuyển kiểu khách hàng. Hãy kiểm tra kết nối mạng của bạn và thử lại sau.");
																		builder.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
																            	 public void onClick(DialogInterface dialog, int id) {
																            		// After the error is acknowledged the checkbox goes
																            		// back to its state before the click, with the tag
																            		// set so that the listener does not ask again.
																            		checkBoxDemoCustomer.setTag("2");
													    			            	checkBoxDemoCustomer.setChecked(!isChecked);
													    			            	checkBoxDemoCustomer.setTag(null);
																         }
																		});
																		
																		AlertDialog alert = builder.create();
																		alert.show();	
																	}
																}
															});
														}
													});
					                         }
									   })
									   .setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
					                           public void onClick(DialogInterface dialog, int id) {
					                        	   // Cancel undoes the click in the same way. The
					                        	   // server is not contacted and the tag stops the
					                        	   // reverted change from reopening the dialog.
					                        	   checkBoxDemoCustomer.setTag("1");
							    			      	checkBoxDemoCustomer.setChecked(!isChecked);
							    			      	checkBoxDemoCustomer.setTag(null);
					                         }
									   });
								AlertDialog alert = builder.create();					
								alert.show();
							}
						}
					});
	    	}catch (Exception ex){
	    		ex.printStackTrace();
	    	}
	    }
	 
	 
	 /**
	  * Grants expert or admin role codes 3 to 6, which carry no end date, so an empty date string
	  * is sent. Once the server has confirmed, the role name is appended to the local list unless
	  * it already occurs there. Any other code sends the request but leaves the list unchanged.
	  */
	 public void addManager(String useID, final int iManager){
		 progress.setVisibility(View.VISIBLE);
			MainActivity.mainActivity.asyncT.postUserRole(useID, iManager, "", new EasyTradingApiCallback() {
				
				@Override
				public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
					Log.d("TAG", "httpCode: "+ httpCode);
					Log.d("TAG", "httpCode: "+ result);
					// The callback may arrive off the main thread, so the view and model updates
					// are posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
			            @Override
			            public void run() {
			            	progress.setVisibility(View.GONE);
			            	// On failure only the progress bar is hidden; the local role list and
			            	// the status texts stay as they were.
			            	if (error!=null && !error.equals("") || httpCode!=200){
			            		return;
			            	}
			            	String roles = mDataItem.getUserGuest();
			            	if (iManager == 3){
			            		if (!roles.contains("Expert1")){
			            			// Appending always adds a leading comma, so an empty list
			            			// becomes ",Expert1". deleteManager's ",Expert1" branch
			            			// removes exactly that again.
			            			roles += ",Expert1";
			            		}
			            	}else if (iManager == 4){
			            		if (!roles.contains("Expert2")){
			            			roles += ",Expert2";
			            		}
			            	}else if (iManager == 5){
			            		if (!roles.contains("Expert3")){
			            			roles += ",Expert3";
			            		}
			            	}else if (iManager == 6){
			            		if (!roles.contains("Admin")){
			            			roles += ",Admin";
			            		}
			            	}
			            	mDataItem.setUserGuest(roles);
			            	setRolesDescription();
			            }
			       });
				}
			});
	 }
	 
	 /**
	  * Revokes expert or admin role codes 3 to 6 and, after the server confirms, removes the role
	  * name from the local list before redrawing the statuses.
	  */
	 public void deleteManager(String useID, final int iManager){
		 progress.setVisibility(View.VISIBLE);
			MainActivity.mainActivity.asyncT.deleteUserRole(useID, iManager, "", new EasyTradingApiCallback() {
				
				@Override
				public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
					Log.d("TAG", "httpCode: "+ httpCode);
					Log.d("TAG", "httpCode: "+ result);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
			            @Override
			            public void run() {
			            	progress.setVisibility(View.GONE);
			            	if (error!=null && !error.equals("") || httpCode!=200){
			            		return;
			            	}
			            	String roles = mDataItem.getUserGuest();
			            	if (iManager == 3){
			            		// The removal patterns are tried in order. ",Expert1" handles a
			            		// middle or last entry, "Expert1," a first entry and the bare name
			            		// a lone entry. For example, "User,Expert1" becomes "User" and
			            		// "Expert1,User" becomes "User".
			            		if (roles.contains(",Expert1")){
							    	roles = roles.replace(",Expert1", "");  				    	
						    	}else if (roles.contains("Expert1,")){
						    		roles = roles.replace("Expert1,", "");    
						    	}else if (roles.contains("Expert1")){
						    		roles = roles.replace("Expert1", ""); 
						    	}
			            	}else if (iManager == 4){
			            		if (roles.contains(",Expert2")){
							    	roles = roles.replace(",Expert2", "");  				    	
						    	}else if (roles.contains("Expert2,")){
						    		roles = roles.replace("Expert2,", "");    
						    	}else if (roles.contains("Expert2")){
						    		roles = roles.replace("Expert2", ""); 
						    	}
			            	}else if (iManager == 5){
			            		if (roles.contains(",Expert3")){
							    	roles = roles.replace(",Expert3", "");  				    	
						    	}else if (roles.contains("Expert3,")){
						    		roles = roles.replace("Expert3,", "");    
						    	}else if (roles.contains("Expert3")){
						    		roles = roles.replace("Expert3", ""); 
						    	}
			            	}else if (iManager == 6){
			            		// The admin branch matches the leading entry only with startsWith,
			            		// and "Admin," is six characters, so substring(6) drops it. For
			            		// example, "Admin,User" becomes "User".
			            		if (roles.contains(",Admin")){
							    	roles = roles.replace(",Admin", "");  				    	
						    	}else if (roles.startsWith("Admin,")){
						    		roles = roles.substring(6);
						    	}else if (roles.equals("Admin")){
						    		roles = "";
						    	}
			            	}
			            	mDataItem.setUserGuest(roles);
			            	
			            	setRolesDescription();
			            	
			            }
			       });
				}
			});
	 }
	 
	 /**
	  * Guest, VIP and SuperVIP (codes 0 to 2) are granted with an end date. A date picker opens on
	  * the date captured in onCreateView, and nothing is sent until a date is set. Closing the
	  * picker without a date sends no request.
	  */
	 public void addUser(String useID, final int iUser){
		 DatePickerDialog pdd=new DatePickerDialog(MainActivity.mainActivity, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker datePicker, int y, int m, int d) {
						
						// The progress bar appears only after a date is chosen, because the
						// request starts here.
						progress.setVisibility(View.VISIBLE);
						try {	
							 final int dayOfMonth = d;
					         final int monthOfYear = m;
					         final int year = y;
					         // The picker's month is zero-based and nothing is zero-padded. Day 5
					         // of the third month (m = 2) of year y is sent as "y-3-5T00:00:00".
					         String selectedDate = String.valueOf(year)+"-"+String.valueOf((monthOfYear+1))+"-"+String.valueOf(dayOfMonth)+"T00:00:00";
							
							// These local copies shadow the year field; they are final so that the
							// posted runnable can format the same date for local display.
							MainActivity.mainActivity.asyncT.postUserRole(useID, iUser, selectedDate, new EasyTradingApiCallback() {
								
								@Override
								public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
									Log.d("TAG", "httpCode: "+ httpCode);
									Log.d("TAG", "httpCode: "+ result);
									new Handler(Looper.getMainLooper()).post(new Runnable() {
							            @Override
							            public void run() {
							            	progress.setVisibility(View.GONE);
							            	if (error!=null && !error.equals("") || httpCode!=200){
							            		return;
							            	}
							            	String roles = mDataItem.getUserGuest();
							            	if (iUser == 0){
							            		if (!roles.contains("User")){
							            			roles += ",User";
							            		}
							            		// Locally the end date is kept as day/month/year, so
							            		// the example above is stored as "5/3/y" and shown
							            		// by setRolesDescription.
							            		mDataItem.setUserGuestDateEnd(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
							            	}else if (iUser == 1){
							            		// The same comma padding as in setRolesDescription,
							            		// so that an existing SuperVIP entry does not block
							            		// adding VIP.
							            		if (!("," + roles + ",").contains(",VIP,")){
							            			roles += ",VIP";
							            		}
							            		mDataItem.setUserVipDateEnd(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
							            	}else if (iUser == 2){
							            		if (!roles.contains("SuperVIP")){
							            			roles += ",SuperVIP";
							            		}
							            		mDataItem.setUserSuperVipDateEnd(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
							            	}
							            	mDataItem.setUserGuest(roles);
							            
							            	setRolesDescription();
							            }
							       });
									
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, year, month, day);
		 pdd.show();
	 }
	 
	 /**
	  * Revokes guest, VIP or SuperVIP (codes 0 to 2) without a date. After the server confirms, it
	  * removes the role from the local list and resets that role's stored end date before
	  * redrawing.
	  */
	 public void deleteUser(String useID, final int iUser){
		 progress.setVisibility(View.VISIBLE);
			MainActivity.mainActivity.asyncT.deleteUserRole(useID, iUser, "", new EasyTradingApiCallback() {
				
				@Override
				public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
			            @Override
			            public void run() {
			            	progress.setVisibility(View.GONE);
			            	
			            	// No logging here; a failed request only hides the progress bar.
			            	if (error!=null && !error.equals("") || httpCode!=200){
			            		return;
			            	}
			            	String roles = mDataItem.getUserGuest();
			            	if (iUser == 0){
			            		// Same ordered removal as for the experts. For example, ",User" is
			            		// removed from "SuperVIP,User", leaving "SuperVIP".
			            		if (roles.contains(",User")){
							    	roles = roles.replace(",User", "");  				    	
						    	}else if (roles.contains("User,")){
						    		roles = roles.replace("User,", "");    
						    	}else if (roles.contains("User")){
						    		roles = roles.replace("User", ""); 
						    	}
			            		// The guest end date is reset to the fixed value written here,
			            		// whatever date was granted before.
			            		mDataItem.setUserGuestDateEnd("01/01/1900");
			            	}else if (iUser == 1){
			            		// ",VIP" never occurs inside ",SuperVIP", so this only removes a
			            		// VIP entry that is not first. For example, "User,SuperVIP,VIP"
			            		// becomes "User,SuperVIP".
			            		if (roles.contains(",VIP")){
							    	roles = roles.replace(",VIP", "");  				    	
						    	}else if (roles.startsWith("VIP,")){
						    		// "VIP," is four characters, so substring(4) drops the leading
						    		// entry. The startsWith and equals checks stop the SuperVIP
						    		// text from being matched.
						    		roles = roles.substring(4);
						    	}else if (roles.equals("VIP")){
						    		roles = "";
						    	}
			            		mDataItem.setUserVipDateEnd("01/01/1900");
			            	}else if (iUser == 2){
			            		// SuperVIP uses the same three-step removal as User, and it resets
			            		// only the SuperVIP end date.
			            		if (roles.contains(",SuperVIP")){
							    	roles = roles.replace(",SuperVIP", "");  				    	
						    	}else if (roles.contains("SuperVIP,")){
						    		roles = roles.replace("SuperVIP,", "");    
						    	}else if (roles.contains("SuperVIP")){
						    		roles = roles.replace("SuperVIP", ""); 
						    	}
			            		mDataItem.setUserSuperVipDateEnd("01/01/1900");
			            	}
			            	
			            	mDataItem.setUserGuest(roles);
			            	
			            	setRolesDescription();
			            }
			       });
				}
			});
	 }

}
