/*
 * Lists notification options from m_ItemTitles, where each row is a label with a switch. Each
 * switch's state is stored in the default shared preferences under style plus the row title, and
 * it defaults to on. When the user is neither logged in nor VIP, rows after the third are shown
 * read-only. Tapping a switch saves the new value and asks MainActivity to register again with the
 * notification hubs. m_ItemTitles and style must be set before the view is created.
 */
package com.albeto.easytrading;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SettingsNotification extends ThemeFragment {

    public ArrayList<String> m_ItemTitles;
    private ListView m_ListView;
    private ArrayAdapter m_Adapter;
    private View root;

    public String style = "settingLanguage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            root = inflater.inflate(R.layout.settings_delay_time, container, false);
            setupView();
            // Makes the root clickable, so taps on blank areas stop at this fragment.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }catch (Exception ex){}
        return root;
    }
    SharedPreferences.Editor editor;
    SharedPreferences app_preferences;

    @Override
    public void loadLayoutColor() {
        m_ListView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        // Redraws all rows so they pick up the current cell colours; this needs m_Adapter, which
        // exists only when titles were set.
        m_Adapter.notifyDataSetChanged();
    }

    public void setupView() {
        try {
            editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity).edit();
            app_preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);

            m_ListView = (ListView) root.findViewById(R.id.listviewSettingsDelayTime);

            if(m_ItemTitles != null){
                m_Adapter = new ArrayAdapter(getActivity(), R.layout.cell_setting_notification, m_ItemTitles)
                {
                    @Override
                    public View getView (final int position, View convertView, ViewGroup parent){
                        // Inflating with a null parent means the cell root's layout attributes are
                        // not applied; rows handed back for reuse skip inflation.
                        if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_setting_notification, null);
                        final CustomFontTextView textView = (CustomFontTextView) convertView.findViewById(R.id.queues_item_text);
                        final Switch swich = (Switch) convertView.findViewById(R.id.queues_item_switch);
                        // getView runs on the UI thread, where runOnUiThread executes the Runnable
                        // at once, so the row is filled in before it is returned.
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    textView.setText(m_ItemTitles.get(position));

                                    // Locked case: from position 3 onward, a user who is neither
                                    // logged in nor VIP sees the stored value, cannot toggle the
                                    // switch and gets the dimmer time colour; the listener is
                                    // cleared so a reused row drops any earlier one.
                                    if(!MainActivity.mainActivity.asyncT.isLogin() && !MainActivity.mainActivity.asyncT.isVip() && position > 2){
                                        swich.setOnClickListener(null);
                                        swich.setChecked(app_preferences.getBoolean(style + m_ItemTitles.get(position), true));
                                        swich.setClickable(false);
                                        textView.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));
                                    }else{
                                        // Unlocked rows turn clicking back on, because a reused
                                        // row may have been locked before.
                                        swich.setClickable(true);
                                        textView.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorText));
                                        boolean isChecked = app_preferences.getBoolean(style + m_ItemTitles.get(position), true);
                                        swich.setChecked(isChecked);
                                        swich.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The switch has already toggled when onClick runs,
                                                // so isChecked returns the new value, and commit
                                                // saves it synchronously before
                                                // registerWithNotificationHubs is called.
                                                editor.putBoolean(style + m_ItemTitles.get(position), swich.isChecked());
                                                editor.commit();

                                                MainActivity.mainActivity.registerWithNotificationHubs();
                                            }
                                        });
                                    }
                                }catch (Exception ex) {
                                    Log.e("SettingsNotification",ex.toString());
                                }

                            }
                        });


                        // Even rows get colorCell1 and odd rows get colorCell2, read on every
                        // bind.
                        if(position%2 == 0) {
                            convertView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                        } else {
                            convertView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                        }
                        return convertView;
                    }
                };
                m_ListView.setAdapter(m_Adapter);
            }
        }catch (Exception ex){
            Log.e("SettingsNotification", ex.toString(), ex);
        }
    }
}
