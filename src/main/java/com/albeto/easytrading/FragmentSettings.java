/*
 * Builds the settings screen, where each tappable row offers a list of choices for one stored
 * preference. Clicking a row builds the labels for that setting and passes them, with a preference
 * key, to a method on the shared MainActivity instance. That method owns the prompt and the
 * saving. The fragment and MainActivity share the default SharedPreferences. setTextItem reads
 * them back to show the current choices. When the integer "settingUserInfoi" has changed since the
 * screen was built, setTextItem also deletes the stored password and, in one case, the stored
 * username.
 */
package com.albeto.easytrading;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class FragmentSettings extends ThemeFragment {
    /**
     * Kept after inflation so that setTextItem can find the text views later.
     */
    View root;
    RelativeLayout rlSetting;
    RelativeLayout rlLanguage;
    RelativeLayout rlDelayTime;
    RelativeLayout rlPreview;
    RelativeLayout rlUserInfo;
    RelativeLayout rlKeepScreenOn;
    RelativeLayout rlNotification;
    /**
     * Last seen value of "settingUserInfoi". setTextItem compares against it, so the credential
     * clean-up runs only when the value actually changes.
     */
    int iUserInfo = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.layout_settings, container, false);
        // Any exception during setup is swallowed and root is still returned, so rows set up after
        // the failing step get no click listener.
        try {
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
            Locale.getAvailableLocales().toString();
            Locale current = getResources().getConfiguration().locale;
            current.getLanguage().equals("vi");
            SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
            // Read at build time so the baseline matches what is stored now. The default 1 is the
            // same default that setTextItem and FragmentSignIn use.
            iUserInfo = pref.getInt("settingUserInfoi", 1);
            rlLanguage = (RelativeLayout) root.findViewById(R.id.rlLanguage);
            rlDelayTime = (RelativeLayout) root.findViewById(R.id.rlDelayTime);
            rlPreview = (RelativeLayout) root.findViewById(R.id.rlPreview);
            rlUserInfo = (RelativeLayout) root.findViewById(R.id.rlUserInfo);
            rlKeepScreenOn = (RelativeLayout) root.findViewById(R.id.rlKeepScreenOn);
            rlNotification = (RelativeLayout) root.findViewById(R.id.rlNotification);
            rlSetting = (RelativeLayout) root.findViewById(R.id.rlSetting);

            // This row uses changeSettingNotification rather than changeSettingInfomation, with a
            // fixed list of labels that do not come from resources.
            rlNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> lst = new ArrayList<String>();
                    lst.add("Tin t\u1ee9c th\u1ecb tr\u01b0\u1eddng");
                    lst.add("G\u00f3c ph\u00e2n t\u00edch");
                    lst.add("T\u1ea3n m\u1ea1n \u0111\u1ea7u t\u01b0");
                    lst.add("Th\u00f4ng b\u00e1o t\u1eeb qu\u1ea3n tr\u1ecb h\u1ec7 th\u1ed1ng");
                    lst.add("VIP Corner");
                    lst.add("SmartT60");
                    lst.add("SmartT365");
                    lst.add("SmartFT+");
                    lst.add("SmartVN30");

                    MainActivity.mainActivity.changeSettingNotification(lst,"settingNotification");
                }
            });
            // Only one language label is offered, which is also the default shown by setTextItem.
            rlLanguage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                ArrayList<String> lst = new ArrayList<String>();
                lst.add(getResources().getString(R.string.setting_language1));
                MainActivity.mainActivity.changeSettingInfomation(lst,"settingLanguage");
            }
            });

            // The real-time entry comes first, and it is the default that setTextItem displays
            // when "settingDelayTime" is unset.
            rlDelayTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> lst = new ArrayList<String>();
                    lst.add(getResources().getString(R.string.setting_delay_real_time));
                    lst.add(getResources().getString(R.string.setting_delay_time5));
                    lst.add(getResources().getString(R.string.setting_delay_time10));
                    lst.add(getResources().getString(R.string.setting_delay_time30));
                    lst.add(getResources().getString(R.string.setting_delay_time1));
                    lst.add(getResources().getString(R.string.setting_delay_time0));
                    MainActivity.mainActivity.changeSettingInfomation(lst, "settingDelayTime");
                }
            });
            rlPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> lst = new ArrayList<String>();
                    lst.add(getResources().getString(R.string.setting_preview1));
                    lst.add(getResources().getString(R.string.setting_preview2));
                    MainActivity.mainActivity.changeSettingInfomation(lst,"settingPreview");
                }
            });
            // Stores the chosen label under "settingUserInfo". The credential handling in
            // setTextItem and FragmentSignIn reads the separate integer key "settingUserInfoi"
            // instead.
            rlUserInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> lst = new ArrayList<String>();
                    lst.add(getResources().getString(R.string.setting_user_info1));
                    lst.add(getResources().getString(R.string.setting_user_info2));
                    lst.add(getResources().getString(R.string.setting_user_info3));
                    MainActivity.mainActivity.changeSettingInfomation(lst,"settingUserInfo");
                }
            });
            // The key "settingKeepsScreenOn" must match exactly the key that setTextItem reads, or
            // the shown value will stay at its default.
            rlKeepScreenOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> lst = new ArrayList<String>();
                    lst.add("C\u00f3");
                    lst.add("Kh\u00f4ng");
                    MainActivity.mainActivity.changeSettingInfomation(lst,"settingKeepsScreenOn");
                }
            });
        }
        catch (Exception E)
        {
        }
        return root;
    }
    /**
     * Colours alternate between colorCell1 and colorCell2 down the rows. If this is called before
     * onCreateView the fields are still null, and the exception is caught so nothing changes.
     */
    public void loadLayoutColor()
    {
        try {
            rlLanguage.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            rlDelayTime.setBackgroundColor(MainActivity.mainActivity.colorCell2);
            rlPreview.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            rlUserInfo.setBackgroundColor(MainActivity.mainActivity.colorCell2);
            rlKeepScreenOn.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            rlNotification.setBackgroundColor(MainActivity.mainActivity.colorCell2);
            rlSetting.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        }catch (Exception e){}
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a transition to visible sends a hit. The screen name is the activity's current
        // title text, and any failure, such as a missing tracker, is ignored.
        if (isVisibleToUser) {
            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();

                // Set screen name.
                String screenName = MainActivity.mainActivity.mTitle.getText().toString();
                t.setScreenName(screenName);

                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception e)
            {
            }

        }
    }
    /**
     * Shows the stored choice for each setting, falling back to a default when a key is unset. It
     * then reacts to a changed "settingUserInfoi" value. It needs root, so it only works after
     * onCreateView.
     */
    public void setTextItem()
    {
        TextView txtSettingLanguageChosse = (TextView) root.findViewById(R.id.txtSettingLanguageChosse);
        TextView txtSettingDelayTimeChosse = (TextView) root.findViewById(R.id.txtSettingDelayTimeChosse);
        TextView txtSettingPreviewChosse = (TextView) root.findViewById(R.id.txtSettingPreviewChosse);
        TextView txtSettingUserInfoChosse = (TextView) root.findViewById(R.id.txtSettingUserInfoChosse);
        TextView txtKeepScreenOnChosse = (TextView) root.findViewById(R.id.txtKeepScreenOnChosse);
        try {
            SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
            String defaultLanguage = getResources().getString(R.string.setting_language1);
            String defaultDelayTime = getResources().getString(R.string.setting_delay_real_time);
            // These two defaults are literals rather than resources, so unlike the others they do
            // not change with the app's locale.
            String defaultPreview = "Xanh";
            String defaultKeepScreenOn = "C\u00f3";
            String defaultUserInfo = getResources().getString(R.string.setting_user_info2);
            String strLanguage = pref.getString("settingLanguage", defaultLanguage);
            String strngDelayTime = pref.getString("settingDelayTime", defaultDelayTime);
            String strPreview = pref.getString("settingPreview", defaultPreview);
            String strKeepScreenOn = pref.getString("settingKeepsScreenOn", defaultKeepScreenOn);
            String strUserInfo = pref.getString("settingUserInfo", defaultUserInfo);
            txtSettingLanguageChosse.setText(strLanguage);
            txtSettingDelayTimeChosse.setText(strngDelayTime);
            txtSettingPreviewChosse.setText(strPreview);
            txtSettingUserInfoChosse.setText(strUserInfo);
            txtKeepScreenOnChosse.setText(strKeepScreenOn);
            // Example: the value was 1 when the screen was built and is now 2. The password is
            // removed because 2 differs from 1, then the username is removed as well, and the
            // baseline becomes 2. A change to 0 removes only the password.
            int nUserInfo = pref.getInt("settingUserInfoi", 1);
            // When the value is unchanged nothing is removed, so calling this repeatedly does no
            // harm.
            if(iUserInfo != nUserInfo) {
                iUserInfo = nUserInfo;
                if (iUserInfo != 1) {
                    pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("password");
                    editor.commit();
                }
                if(iUserInfo == 2)
                {
                    pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("username");
                    editor.commit();
                }
            }

        } catch (Exception e) {
            // Errors, such as text views that are missing from the layout, are only logged. Text
            // views already set keep their new text.
            Log.d("", e.toString());
        }
    }
}
