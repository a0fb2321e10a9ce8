/*
 * Holds the admin screen that composes a push message and chooses which receiver groups it goes
 * to. setView seeds four fixed groups, builds two list adapters and then calls loadData, which
 * appends or updates groups fetched from the trading API. Tapping a row moves it between the "add"
 * list and the "send" list. On send, the send list becomes a tag expression joined with " || ".
 * The message is posted through the app API and also pushed straight to a notification hub in gcm
 * and apple formats on two background threads, which share postStatus to decide when to hide the
 * spinner.
 */
package com.albeto.easytrading;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.albeto.notification.NotificationSettings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotification extends ThemeFragment {

	// Notification hub connection data
	private String HubEndpoint = null;
	/**
	 * Filled by ParseConnectionString; the key value becomes the HMAC key in generateSasToken and
	 * the key name goes into the token's skn field.
	 */
	private String HubSasKeyName = null;
	private String HubSasKeyValue = null;
	/**
	 * Counts finished hub posts, successful or failed; sendNotificationWithText resets it to 0 and
	 * the second completion hides the progress view.
	 */
	private int postStatus = 0;

	Button btnSendNotification;
	Button btnReceiverGroup;
	private EditText notificationText;
	View root;
	RelativeLayout rlADDNotification;
	private final static String TAG = "MainActivity";

	private Boolean mIsLoadingData = false;
	private ArrayAdapter m_Adapter_Add;
	private ArrayAdapter m_Adapter_Send;
	/**
	 * Backing lists for listAdd and listSend; the adapters hold these same instances, so they are
	 * edited in place and then followed by notifyDataSetChanged.
	 */
	public ArrayList<InvestingCellItem> m_ItemAdd,m_ItemSend;
	private ListView m_ListView,listAdd,listSend;
	View progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only looks up views here; the buttons and adapters are created later in setView, so
		// setView must run after this.
		root = inflater.inflate(R.layout.layout_notification, container, false);
		
		try {
			MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
			progress = (View) root.findViewById(R.id.progressBar1);
			notificationText=(EditText) root.findViewById(R.id.editTextNotificationMessage);
			listAdd = (ListView) root.findViewById(R.id.listGroupChosse);
			listSend = (ListView) root.findViewById(R.id.listGroupSend);
			rlADDNotification=(RelativeLayout)root.findViewById(R.id.rlADDNotification);
		} catch (Exception e) {
		}
		return root;
	}
	
	@Override
	public void loadLayoutColor() {
		try {
			
			// Exceptions are swallowed because this may run before setView has created the buttons
			// and adapters.
			rlADDNotification.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
			btnSendNotification.setBackground(MainActivity.mainActivity.colorButton);
			btnReceiverGroup.setBackground(MainActivity.mainActivity.colorButton);
			listAdd.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
			listSend.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
			m_Adapter_Add.notifyDataSetChanged();
			m_Adapter_Send.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
	
	public void setView() {
		progress.setVisibility(View.GONE);
		
		// The send handler runs only for admins; sendNotificationButtonOnClick checks isAdmin
		// again.
		btnSendNotification = (Button) root.findViewById(R.id.sendbutton);
		btnSendNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MainActivity.mainActivity.asyncT.isAdmin())
					sendNotificationButtonOnClick(v);
			}
		});
		
		btnReceiverGroup=(Button)root.findViewById(R.id.addSendButton);
		btnReceiverGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.mainActivity.changePage(MainActivity.PAGE_RECEIVER_GROUPS);
			}
		});
		
		m_ItemAdd							= new ArrayList<InvestingCellItem>();
		m_ItemSend							= new ArrayList<InvestingCellItem>();
		
		// The four fixed groups use their id as the hub tag and carry the "System connect" marker
		// in stocks, which sendNotificationButtonOnClick looks for to send the id instead of a
		// user list.
		InvestingCellItem item = new InvestingCellItem();
		item.setId("supervip");
		item.setName(getResources().getString(R.string.guest_super_vip));
		item.setStocks("System connect");
		m_ItemAdd.add(item);
		
		InvestingCellItem item1 = new InvestingCellItem();
		item1.setId("vip");
		item1.setName(getResources().getString(R.string.guest_vip));
		item1.setStocks("System connect");
		m_ItemAdd.add(item1);
		
		InvestingCellItem item2 = new InvestingCellItem();
		item2.setId("guest");
		item2.setName(getResources().getString(R.string.guest));
		item2.setStocks("System connect");
		m_ItemAdd.add(item2);
		
		InvestingCellItem item3 = new InvestingCellItem();
		item3.setId("customer");
		item3.setName(getResources().getString(R.string.user));
		item3.setStocks("System connect");
		m_ItemAdd.add(item3);
		
		// create the adapters for both list views
		creatFuncListView();
	}

	public void loadData(boolean shouldShowProgressWhileLoading)
	{
		// Here is where we pull out the necessary data from the Easy Trading API

		mIsLoadingData = true;
		if (shouldShowProgressWhileLoading) {
			progress.setVisibility(View.VISIBLE);
		}

		// Pull out the receiver groups
		MainActivity.mainActivity.asyncT.getReceiverGroup(new EasyTradingApiCallback() {

			@Override
			public void onEasyTradingApiResult(int httpCode, String result, final String error) {
				mIsLoadingData = false;
				// The API callback may arrive off the main thread, so all view and adapter changes
				// are posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						// Success needs both an empty or null error and HTTP 200; an empty body
						// leaves the list as it is.
						if ((error == null || error.equals("")) && httpCode == 200) {
							try {
								if (result == null || result.equals(""))
									return;
								JSONArray AddItems = new JSONArray(result);
								// Updates in place only when the list holds exactly six more items
								// than the response and the response is not empty. Then entry i
								// overwrites item i. For example, 9 items and 3 entries overwrite
								// items 0–2, while the initial 4 items and 3 entries append,
								// giving 7.
								if (m_ItemAdd.size() - 6 != 0 && m_ItemAdd.size() - 6 == AddItems.length())
								{
									for (int i = 0; i < AddItems.length(); i++) {
										JSONObject jsonObject = (JSONObject) AddItems.get(i);
										InvestingCellItem item = m_ItemAdd.get(i);
										String id = jsonObject.getString("id");
										String name = jsonObject.getString("name");
										String users = jsonObject.getString("users");

										item.setId(id);
										item.setName(name);
										item.setStocks(users);
									}

								} else if (!AddItems.equals("")) 
								{
									// ListAdd
									for (int i = 0; i < AddItems.length(); i++) {
										JSONObject jsonObject = (JSONObject) AddItems.get(i);
										// Each fetched group is appended after the existing items,
										// with its user list stored in stocks.
										InvestingCellItem item = new InvestingCellItem();
										String id = jsonObject.getString("id");
										String name = jsonObject.getString("name");
										String users = jsonObject.getString("users");

										item.setId(id);
										item.setName(name);
										item.setStocks(users);
										m_ItemAdd.add(item);
									}
								}
								m_Adapter_Add.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mIsLoadingData = false;
							// Only 401 and 403 show an error message; other failures just hide the
							// progress view.
							if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED
									|| httpCode == HttpURLConnection.HTTP_FORBIDDEN) {
								MainActivity.mainActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										m_Adapter_Add.notifyDataSetChanged();
										progress.setVisibility(View.GONE);
										MainActivity.mainActivity.displayAPIErrorMessage("Không có quyền xem thông tin này",
												httpCode, error);
									}
								});
							}
						}
					}
				});

			}
		});
	}

	/**
	 * Must run after setView has filled m_ItemAdd and m_ItemSend, and it ends by calling loadData,
	 * whose callback needs m_Adapter_Add to exist.
	 */
	public void creatFuncListView()
	{
		//create a Adapter for ListAdd
				m_Adapter_Add= new ArrayAdapter(getActivity(), R.layout.cell_setting_notification, m_ItemAdd) {
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						View v = convertView;
						if (v == null) {
							LayoutInflater vi = LayoutInflater.from(getContext());
							v = vi.inflate(R.layout.cell_setting_notification, null);
						}
						
						// The row's values are captured as finals so the click listener can copy
						// them after the list changes.
						final String strAddName = m_ItemAdd.get(position).getName();
						final String strAddID = m_ItemAdd.get(position).getId();
						final String strAddStock = m_ItemAdd.get(position).getStocks();
						final CustomFontTextView text = (CustomFontTextView) v.findViewById(R.id.queues_item_text);
						final Switch swich = (Switch)v.findViewById(R.id.queues_item_switch);
						MainActivity.mainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									text.setText(strAddName);
									swich.setVisibility(View.GONE);
									// The four fixed group ids are drawn in yellow and fetched
									// groups in white; the switch in the cell layout is always
									// hidden.
									if(strAddID.equals("vip") || strAddID.equals("supervip") || strAddID.equals("customer")
											 || strAddID.equals("guest"))
									{
										text.setTextColor(0xFFFFFF00);
									}
									else
										text.setTextColor(Color.WHITE);
								} catch (Exception e) {
									Log.e("FragmentNotification", e.toString());
								}
							}
						});
						// Rows alternate between the two theme cell colours by position.
						if (position % 2 == 0) {
							v.setBackgroundColor(MainActivity.mainActivity.colorCell1);
						} else {
							v.setBackgroundColor(MainActivity.mainActivity.colorCell2);
						}
						// event click into each cell in ListView
						v.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// create a new item and add it to the send list
								InvestingCellItem itemTemp = new InvestingCellItem();
								itemTemp.setId(strAddID);
								itemTemp.setName(strAddName);
								itemTemp.setStocks(strAddStock);
								// A copy is added to the send list and the original is removed at
								// the position captured when the row was bound. Both adapters are
								// then refreshed so the views are rebuilt with new positions.
								m_ItemSend.add(itemTemp);
								// ListAdd delete Item
								m_ItemAdd.remove(position);
								
								MainActivity.mainActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											m_Adapter_Add.notifyDataSetChanged();
											m_Adapter_Send.notifyDataSetChanged();
										} catch (Exception e) {
											Log.e("FragmentNotification", e.toString());
										}
									}
								});

							}
						});
						return v;
					}
				};
				listAdd.setAdapter(m_Adapter_Add);
				// Create a Adapter for ListSend
				m_Adapter_Send = new ArrayAdapter(getActivity(), R.layout.cell_setting_notification, m_ItemSend) {
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						View v = convertView;
						if (v == null) {
							LayoutInflater vi = LayoutInflater.from(getContext());
							v = vi.inflate(R.layout.cell_setting_notification, null);
						}
						final String strAddName = m_ItemSend.get(position).getName();
						final String strAddID = m_ItemSend.get(position).getId();
						final String strAddStock = m_ItemSend.get(position).getStocks();
						final CustomFontTextView text = (CustomFontTextView) v.findViewById(R.id.queues_item_text);
						final Switch swich = (Switch)v.findViewById(R.id.queues_item_switch);
						MainActivity.mainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								try {
									text.setText(strAddName);
									swich.setVisibility(View.GONE);
									if(strAddID.equals("vip") || strAddID.equals("supervip") || strAddID.equals("customer")
											 || strAddID.equals("guest"))
									{
										text.setTextColor(0xFFFFFF00);
									}
									else
										text.setTextColor(Color.WHITE);
								} catch (Exception e) {
									Log.e("FragmentNotification", e.toString());
								}
							}
						});
						if (position % 2 == 0) {
							v.setBackgroundColor(MainActivity.mainActivity.colorCell1);
						} else {
							v.setBackgroundColor(MainActivity.mainActivity.colorCell2);
						}
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InvestingCellItem itemTemp = new InvestingCellItem();
								itemTemp.setId(strAddID);
								itemTemp.setName(strAddName);
								itemTemp.setStocks(strAddStock);
								m_ItemAdd.add(itemTemp);
								m_ItemSend.remove(position);
								MainActivity.mainActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											m_Adapter_Add.notifyDataSetChanged();
											m_Adapter_Send.notifyDataSetChanged();
										} catch (Exception e) {
											Log.e("FragmentNotification", e.toString());
										}
									}
								});
								
							}
						});
						return v;
					}
				};
				listSend.setAdapter(m_Adapter_Send);
				// Starts the group fetch with the progress view shown.
				loadData(true);
	}

	private void ParseConnectionString(String connectionString) {
		String[] parts = connectionString.split(";");
		if (parts.length != 3)
			throw new RuntimeException(
					"Error parsing connection string: " + connectionString);

		for (int i = 0; i < parts.length; i++) {
			// SharedAccessKeyName has to be tested before SharedAccessKey, because the shorter
			// prefix also matches the longer name.
			if (parts[i].startsWith("Endpoint")) {
				this.HubEndpoint = "https" + parts[i].substring(11);
			} else if (parts[i].startsWith("SharedAccessKeyName")) {
				this.HubSasKeyName = parts[i].substring(20);
			} else if (parts[i].startsWith("SharedAccessKey")) {
				this.HubSasKeyValue = parts[i].substring(16);
			}
		}
	}

	/**
	 * Builds an Authorization header value from the lowercased, URL-encoded uri and an expiry one
	 * hour ahead. It needs HubSasKeyValue and HubSasKeyName to have been set by
	 * ParseConnectionString. Any exception leaves the result null.
	 */
	private String generateSasToken(String uri) {

		String targetUri;
		String token = null;
		try {
			targetUri = URLEncoder.encode(uri.toString().toLowerCase(), "UTF-8")
					.toLowerCase();

			// Expiry is counted in seconds: 1,700,000,000,000 ms plus 3,600,000 gives
			// 1,700,003,600,000, which becomes 1,700,003,600.
			long expiresOnDate = System.currentTimeMillis();
			int expiresInMins = 60; // 1 hour
			expiresOnDate += expiresInMins * 60 * 1000;
			long expires = expiresOnDate / 1000;
			// The signed text is the encoded uri and the expiry, joined by a newline; the same
			// encoded uri is sent as sr.
			String toSign = targetUri + "\n" + expires;

			// Get an HMAC-SHA256 key from the raw key bytes
			byte[] keyBytes = HubSasKeyValue.getBytes("UTF-8");
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");

			// Get an HMAC-SHA256 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);

			// Compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(toSign.getBytes("UTF-8"));

			// Using android.util.Base64 instead of Apache Commons
			String signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP)
					.toString();

			// The base64 signature is URL-encoded because it may contain '+', '/' or '='.
			String sasToken = "SharedAccessSignature " + "sr=" + targetUri
					+ "&sig="
					+ URLEncoder.encode(signature, "UTF-8") + "&se="
					+ expires + "&skn=" + HubSasKeyName;

			token = sasToken;

		} catch (Exception e) {
		}
		return token;
	}

	/**
	 * Builds the tag expression from the send list. A "System connect" group adds its id, and any
	 * other group adds its comma-separated users. For example, vip plus a group with "a,b" gives
	 * "vip || a || b || ", which trimming turns into "vip || a || b".
	 */
	private void sendNotificationButtonOnClick(View v) {
		MainActivity.mainActivity.hideKeyBoard(v);
		if (MainActivity.mainActivity.asyncT.isAdmin()) 
		{
			String message = notificationText.getText().toString();
			String toChannels = "";
			if (!m_ItemSend.isEmpty()) {
				for (InvestingCellItem item : m_ItemSend) {
					// Groups with a null or empty user list add nothing.
					if (item.getStocks() != null && !item.getStocks().isEmpty() && !item.getStocks().equals("")) {
						if (item.getStocks().equals("System connect")) {
							toChannels = toChannels + item.getId() + " || ";
						} else {
							String temp = item.getStocks();

							if (temp.contains(",")) {
								temp = temp.replaceAll(",", " || ");
							}

							toChannels = toChannels + temp + " || ";
						}
					}
				}
				// A user list ending in a comma yields a doubled separator, which is collapsed
				// here.
				if (toChannels.contains(" ||  || ")) {
					toChannels = toChannels.replace(" ||  || ", " || ");
				}
				// Removes the trailing four-character " || ".
				if(toChannels.endsWith(" || "))
				{
					toChannels = toChannels.substring(0, toChannels.length()-4);
				}
			}
			// With an empty send list, or only empty groups, nothing is sent.
			if(!toChannels.isEmpty())
				sendNotificationWithText(message, toChannels);
		}
	}
	
	public void sendNotificationWithText(String message,String receiver) {
		// isAndroid is false here, so the else branch is the one that runs.
		Boolean isAndroid = false;
		String data,dataIos;
		
		// Here is where we push the notification to the easy trading api
		if(isAndroid)
		{
			MainActivity.mainActivity.asyncT.postNotification(message,receiver, new EasyTradingApiCallback() {
				
				@Override
				public void onEasyTradingApiResult(int httpCode, String result, final String error) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							progress.setVisibility(View.GONE);
						}
					});
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
			builder.setTitle("THÔNG BÁO")
					.setMessage(message)
					.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
					});
			builder.create();
			builder.show();
		}
		else
		{
			// The spinner is hidden when this API post answers, independently of the two hub posts
			// below.
			MainActivity.mainActivity.asyncT.postNotification(message,receiver, new EasyTradingApiCallback() {
	
				@Override
				public void onEasyTradingApiResult(int httpCode, String result, final String error) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							progress.setVisibility(View.GONE);
						}
					});
				}
			});
			
			// Android (GCM)
			data = "{\"data\":" + "{\"message\":" + JSONObject.quote(message) + "}" + "}";
			progress.setVisibility(View.VISIBLE);
			// The GCM payload is {"data":{"message":...}}; JSONObject.quote escapes the text and
			// adds its quotes.
			postStatus = 0;
			new Thread() {
				@Override
				public void run() {
					try {
						// Each thread parses the connection string itself before building the hub
						// messages URL.
						ParseConnectionString(NotificationSettings.HubFullAccess);
						URL url = new URL(HubEndpoint + NotificationSettings.HubName
								+ "/messages/?api-version=2015-01");
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						try {
							urlConnection.setDoOutput(true);
							// Tags limit delivery to devices registered under the receiver
							// expression, and Format picks the platform payload type.
							urlConnection.setRequestProperty("Authorization",
									generateSasToken(url.toString()));
							urlConnection.setRequestProperty(
									"ServiceBusNotification-Format", "gcm");
							urlConnection.setRequestProperty(
									"ServiceBusNotification-Tags",
									receiver);
							// The fixed length must match the bytes written below, so both use the
							// same getBytes call.
							urlConnection.setFixedLengthStreamingMode(data
									.getBytes().length);
		
							OutputStream outputStream = new BufferedOutputStream(
									urlConnection.getOutputStream());
							outputStream.write(data.getBytes());
							outputStream.close();
		
							urlConnection.connect();
							int responCode = urlConnection.getResponseCode();
							Log.e("Tag", "#### send notification with code: "
									+ responCode);
		
							// Whichever hub post finishes second hides the progress view.
							if (incrementPostStatus()) {
								hideProgressOnThread();
							}
						} finally {
							urlConnection.disconnect();
						}
					} catch (Exception e) {
						onPostFailed(e);
					}
				}
			}.start();
	
			// IOS
			dataIos = "{\"aps\":" + "{\"alert\":" + JSONObject.quote(message) + "}"
					+ "}";
			// Sends the same message as an Apple payload {"aps":{"alert":...}} with the apple
			// format header; otherwise it matches the GCM thread.
			new Thread() {
	
				@Override
				public void run() {
					try {
						ParseConnectionString(NotificationSettings.HubFullAccess);
						URL url = new URL(HubEndpoint + NotificationSettings.HubName
								+ "/messages/?api-version=2015-01");
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						try {
							urlConnection.setDoOutput(true);
							urlConnection.setRequestProperty("Authorization",
									generateSasToken(url.toString()));
							urlConnection.setRequestProperty(
									"ServiceBusNotification-Format", "apple");
							urlConnection.setRequestProperty(
									"ServiceBusNotification-Tags",
									receiver);
							urlConnection.setFixedLengthStreamingMode(dataIos
									.getBytes().length);
		
							OutputStream outputStream = new BufferedOutputStream(
									urlConnection.getOutputStream());
							outputStream.write(dataIos.getBytes());
							outputStream.close();
		
							urlConnection.connect();
							urlConnection.getResponseCode();
							if (incrementPostStatus()) {
								hideProgressOnThread();
							}
						} finally {
							urlConnection.disconnect();
						}
					} catch (Exception e) {
						onPostFailed(e);
					}
				}
			}.start();
		}
	}

	/**
	 * Called from the worker threads, so the visibility change is posted to the UI thread.
	 */
	private void hideProgressOnThread() {
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Synchronized because both hub threads call it. It returns false for the first completion (1)
	 * and true from the second (2) on.
	 */
	private synchronized boolean incrementPostStatus() {
		postStatus = postStatus + 1;
		return postStatus > 1;
	}

	/**
	 * A failure logs the error, shows a toast, and still counts as a completion, so the progress
	 * view is hidden even when one or both posts fail.
	 */
	private void onPostFailed(Exception e) {
		Log.e(TAG, "send notification failed", e);
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.mainActivity, "Gửi thông báo thất bại", Toast.LENGTH_SHORT).show();
			}
		});
		if (incrementPostStatus()) {
			hideProgressOnThread();
		}
	}

	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reports a screen view named after the activity title each time the page becomes visible;
		// failures are ignored.
		if (isVisibleToUser) {
			// Obtain the shared Tracker instance.
			try {
				AnalyticsApplication application = (AnalyticsApplication) MainActivity.mainActivity.getApplication();
				Tracker mTracker = application.getDefaultTracker();
				mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
			}
		}
	}

	

}
