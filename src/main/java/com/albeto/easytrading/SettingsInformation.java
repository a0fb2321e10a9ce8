/*
 * Shows a single-choice list of the titles in m_ItemTitles and saves the picked row to the default
 * shared preferences. The style field names the setting: the chosen title is stored under style
 * and its index under style plus "i", and the saved index marks the checked row when the view is
 * built. Callers must set m_ItemTitles and style before the view is created, because setupView
 * reads both only once; with no titles the list stays empty. After a pick, the fragment waits 300
 * ms, refreshes the theme when style is "settingPreview", and then returns to the settings page.
 */
package com.albeto.easytrading;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SettingsInformation extends ThemeFragment {

    public ArrayList<String> m_ItemTitles;
    private ListView m_ListView;
    private ArrayAdapter m_Adapter;
    private View root;
    private String mStr = "Medium";

    LinearLayout rlSettingsInfomatiom;

    public String style = "settingLanguage";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            root = inflater.inflate(R.layout.settings_delay_time, container, false);
            setupView();
            // An empty click listener makes the root clickable, so taps on blank space are
            // consumed here instead of reaching views underneath.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }catch (Exception ex){}
        return root;
    }
    /**
     * Both point at the same default preferences: editor writes and app_preferences reads, and
     * setupView creates both before any click can use them.
     */
    SharedPreferences.Editor editor;
    SharedPreferences app_preferences;

    @Override
    public void loadLayoutColor() {
        // Uses the two views found in setupView, so it must run only after they have been
        // assigned.
        rlSettingsInfomatiom.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        m_ListView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
    }

    public void setupView() {
        try {
            editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity).edit();
            app_preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);

            rlSettingsInfomatiom = (LinearLayout)root.findViewById(R.id.rlSettingsInfomatiom);

            m_ListView = (ListView) root.findViewById(R.id.listviewSettingsDelayTime);

            // Runs after both views are looked up; calling it earlier would use null fields.
            loadLayoutColor();
            if(m_ItemTitles != null){
                int defaultItem = 0;
                // The default checked row is 0, or 1 for the "settingUserInfo" style, and it is
                // used only when no index has been saved yet.
                if(style.equals("settingUserInfo"))
                    defaultItem = 1;
                int currentItem =  app_preferences.getInt(style+"i",defaultItem);
                m_Adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, m_ItemTitles) {
                    @Override
                    public View getView(final int position, View convertView, final ViewGroup parent) {
                        // Rows come from the stock single-choice layout, whose root is a
                        // CheckedTextView, so the cast holds; this override only restyles the row.
                        View view = super.getView(position, convertView, parent);
                        final CheckedTextView textView = (CheckedTextView) view;
                        textView.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorText));
                        textView.setTypeface(MainActivity.mtypeFace);

                        // The first state set that matches wins, but every entry gets the same
                        // colour value, so the check mark tint looks the same in every state.
                        int[][] states = new int[][] {
                                new int[] { android.R.attr.state_enabled}, // enabled
                                new int[] {-android.R.attr.state_enabled}, // disabled
                                new int[] {android.R.attr.state_checked}, // checked
                                new int[] { android.R.attr.state_pressed}  // pressed
                        };

                        int[] colors = new int[] {-1,-1 ,-1,-1};

                        textView.setCheckMarkTintList(new ColorStateList(states, colors));
                        // Even rows get colorCell1 and odd rows get colorCell2.
                        if(position%2 ==0) {
                            textView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                        } else {
                            textView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                        }
                        return view;
                    }
                };
                m_ListView.setAdapter(m_Adapter);
                m_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Restores the saved index as the checked row before any tap.
                m_ListView.setItemChecked(currentItem, true);
                m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        try {
                            // For the preview style, tapping the row that is already saved writes
                            // nothing and skips updateTheme; every other style writes on every
                            // tap.
                            if(style.compareTo("settingPreview") == 0){
                                if(position != app_preferences.getInt(style+"i",0)) {
                                    editor.putString(style,m_ItemTitles.get(position));
                                    editor.putInt(style+"i",position);
                                    // commit writes synchronously, so updateTheme on the next line
                                    // already sees the new values.
                                    editor.commit();
                                    MainActivity.mainActivity.updateTheme();
                                }
                            }else {
                                editor.putString(style,m_ItemTitles.get(position));
                                editor.putInt(style+"i",position);
                                editor.commit();
                            }
                            // The Handler is bound to the thread that handles the tap, so the
                            // Runnable runs on that same thread 300 ms later.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(style.equals("settingPreview"))
                                    {
                                        // For the preview style, theme colours are reloaded,
                                        // layout colours are applied again and the theme is
                                        // updated, in that order, before the page changes.
                                        MainActivity.mainActivity.initThemeColor();
                                        MainActivity.mainActivity.loadLayoutColor();
                                        MainActivity.mainActivity.updateTheme();
                                    }
                                    MainActivity.mainActivity.changePage(MainActivity.PAGE_SETTINGS);
                                }
                            }, 300);
                        }catch (Exception ex){}
                    }
                });
            }
        }catch (Exception ex){}
    }
}
