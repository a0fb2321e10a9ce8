/*
 * Runs the app from one activity. onCreate creates the API client, font and theme, wires the
 * toolbar, its segment controls and the side menu, and builds 44 pages at the fixed pager
 * positions the PAGE_ constants and the two article arrays name. changePage shows a page and fits
 * the toolbar to it, openMenuPage also tells the page to load, and setupUserInfo rebuilds the menu
 * from the user's roles. Pages reach the activity through the static mainActivity and one another
 * through adapter.getItem, passing selections in public fields. It also keeps favourites in
 * preferences, polls the Smart lists and drives their status dialogs.
 */
package com.albeto.easytrading;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albeto.easytrading.priceboard.StockDataItem;
import com.microsoft.windowsazure.messaging.NotificationHub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's only activity: a side menu, a toolbar and a pager that holds every page, all kept alive.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set at the start of onCreate and read by pages and helpers, so it refers to the most
     * recently created activity.
     */
    public static MainActivity mainActivity;
    /**
     * Cached by getTypeFace on first use and then shared by every caller, since it is static.
     */
    public static Typeface mtypeFace;
    private static Typeface mtypeFaceBol;

    /**
     * Created in onCreate; its login state and roles feed setupUserInfo, the post type chosen in
     * the article editors and the push tags.
     */
    public EasyTradingApi asyncT;
    public ViewPagerAdapter adapter;
    public ViewPager viewPager;
    public TextView mTitle;
    /**
     * Shared by every page: changePage hides it and, on a real page change, clears its listener,
     * and then the page shown or updateToolbar puts it back.
     */
    public Button mRightToolbarButton;
    public View mUsersMangementSegment;
    public RadioButton btnHSX, btnHNX, btnUPCOM, btnFr, btnCS;

    /**
     * Filled by initThemeColor; pages such as the article editor read them when they repaint in
     * loadLayoutColor.
     */
    public int colorBackgroundContent, colorBackgroundContent2, colorBackgroundSideMenu;
    public int colorBackgroundTitle, colorBackgroundTitleHigh;
    public int colorCell1, colorCell2, colorHighCell1, colorHighCell2, colorProgress;
    public Drawable colorButton;

    /**
     * Set by the search box watcher, which then asks the price board or a folder's list to
     * refresh.
     */
    public String filterPriceBoard;
    public String preferedStockID = "";
    public String preferedStocksFormStockList = "";
    /**
     * Also used as the title of the group members page, not only of a folder's list; callers set
     * it before changePage.
     */
    public String preferedStocksFolderName = "";
    /**
     * Title of the stock detail and profit chart pages, set by callers before changePage.
     */
    public String stock_detail_info_id = "";
    /**
     * Set by changePage to the type of the article list being shown; any other page leaves it as
     * it was.
     */
    public int typeMarketOverView = 0;
    /**
     * Page to return to after signing in; starts at the price board and is replaced when the
     * sign-in prompt of a 511 reply is accepted.
     */
    public int login_target = 2;
    /**
     * True when the search page was opened from the price board, false when opened from a folder's
     * list.
     */
    public boolean bPriceBoartd = true;
    /**
     * The launch intent's notification extra, or null when the intent has none.
     */
    public String strResultNotification;

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    View priceBoardSegment, worldMarketsSegment;
    EditText priceBoardFilter;
    LinearLayout sideMenu;
    ListView menuList;
    TextView menuUserName, menuUserRole;
    ImageView menuAvatar;
    /**
     * The sign-in prompt shown last; displayAPIErrorMessage checks it so that prompts do not
     * stack.
     */
    AlertDialog loginDialog;
    /**
     * Runs parallel to the menu's title list: row i opens page menuPages.get(i), and -1 marks the
     * sign-out row.
     */
    final List<Integer> menuPages = new ArrayList<>();
    public NotificationHub hub;

    /**
     * Pager positions; the gaps 1, 9, 21, 22, 24, 25 and 36 to 39 are the article pages listed in
     * the two arrays below, so together they cover 0 to 43.
     */
    static final int PAGE_SIGN_IN = 0, PAGE_PRICE_BOARD = 2, PAGE_FUTURES = 3, PAGE_WORLD_MARKETS = 4,
            PAGE_SETTINGS = 5, PAGE_MY_INFO = 6, PAGE_INVESTING = 7, PAGE_SMART_T60 = 8,
            PAGE_SMART_T365 = 10, PAGE_SMART_FTPLUS = 11, PAGE_SIGN_UP = 12, PAGE_SMART_VN30 = 13,
            PAGE_USER_INFO = 14, PAGE_USERS = 15, PAGE_ADD_T60 = 16, PAGE_ADD_T365 = 17, PAGE_ADD_FTPLUS = 18,
            PAGE_SEND_NOTIFICATION = 19, PAGE_NOTIFICATIONS = 20, PAGE_STOCK_DETAIL = 23, PAGE_SEARCH = 26,
            PAGE_LIST_INVESTING = 27, PAGE_FEEDBACK = 28, PAGE_READ_FEEDBACK = 29, PAGE_FEEDBACK_INFO = 30,
            PAGE_HELP = 31, PAGE_RECEIVER_GROUPS = 32, PAGE_GROUP_USERS = 33, PAGE_PROFIT_CHART = 34,
            PAGE_ABOUT = 35, PAGE_PAYMENT = 40, PAGE_SETTING_ITEMS = 41, PAGE_ADD_VN30 = 42,
            PAGE_SETTING_NOTIFICATION = 43;
    /** Pages of the six article lists, by typeMarketOverView, and of the four editors, by type. */
    static final int[] PAGES_MARKET_OVERVIEW = {1, 21, 24, 36, 38, 39};
    /**
     * Only types 0 to 3 have an editor; types 4 and 5, the lists on pages 38 and 39, have none.
     */
    static final int[] PAGES_ADD_MARKET_OVERVIEW = {9, 22, 25, 37};
    /** Push topics of the settings page, in its order, and the tag each one registers. */
    static final String[] NOTIFICATION_TOPIC_TAGS = {"marketoverview", "analysis", "discuss", "system",
            "vipcorner", "smartt30", "smartt365", "SmartFTPlus", "smartvn30"};
    /**
     * Parallel to NOTIFICATION_TOPIC_TAGS: the same index gives a topic's name, which is part of
     * its preference key, and its tag; both hold nine entries.
     */
    static final String[] NOTIFICATION_TOPICS = {"Tin tức thị trường", "Góc phân tích",
            "Tản mạn đầu tư", "Thông báo từ quản trị hệ thống",
            "VIP Corner", "SmartT60", "SmartT365", "SmartFT+", "SmartVN30"};
    /**
     * Indexed by page; changePage overwrites the four runtime titles before showing them.
     */
    String[] pageTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any page is created, because the pages reach the activity through this
        // static.
        mainActivity = this;
        asyncT = new EasyTradingApi();
        getTypeFace(this);
        // The colours must exist before loadLayoutColor runs below; updateTheme reads the setting
        // again.
        initThemeColor();
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title stays off because mTitle shows the page titles and is hidden on
        // the segment pages.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mRightToolbarButton = (Button) findViewById(R.id.toolbar_right_button);
        mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightToolbarButton();
            }
        });
        // Must follow the toolbar setup: the search box is looked up inside the toolbar.
        setupSegments();

        sideMenu = (LinearLayout) findViewById(R.id.side_menu);
        menuList = (ListView) findViewById(R.id.menu_list);
        menuUserName = (TextView) findViewById(R.id.menu_user_name);
        menuUserRole = (TextView) findViewById(R.id.menu_user_role);
        menuAvatar = (ImageView) findViewById(R.id.menu_avatar);
        // A tap closes the drawer first, then acts on the page stored at the row's position.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                int page = menuPages.get(position);
                // A negative page is the sign-out row that setupUserInfo adds last.
                if (page < 0) {
                    signOut();
                } else {
                    openMenuPage(page);
                }
            }
        });

        // Titles come before the pages and the menu, since setupUserInfo and changePage index into
        // them.
        pageTitles = getPageTitles();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        addPages();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With the limit equal to the page count no page is torn down, which keeps the fields and
        // views that other code reaches through adapter.getItem.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // A swipe or setCurrentItem refits the toolbar, and the poll restarts, so a Smart
                // list shown now first reloads five seconds later.
                updateToolbar(page);
                smartListPoll.removeCallbacks(smartListPollTick);
                smartListPoll.postDelayed(smartListPollTick, SMART_LIST_POLL_MS);
            }
        });

        strResultNotification = getIntent().getStringExtra("notification");
        // The menu, the bars and every page's colours are set up once the pages exist.
        setupUserInfo();
        updateTheme();
        loadLayoutColor();
        // The app always opens on the sign-in page.
        changePage(PAGE_SIGN_IN);
    }

    /**
     * Creates every page once, at the index the rest of the code expects it.
     */
    void addPages() {
        // All 44 slots are filled below, so a page's pager position equals its constant.
        Fragment[] pages = new Fragment[44];
        pages[PAGE_SIGN_IN] = new FragmentSignIn();
        pages[PAGE_PRICE_BOARD] = new FragmentPriceBoard();
        pages[PAGE_FUTURES] = new FragmentPriceBoardFuture();
        pages[PAGE_WORLD_MARKETS] = new FragmentWorldMarkets();
        pages[PAGE_SETTINGS] = new FragmentSettings();
        pages[PAGE_MY_INFO] = new FragmentMyInfo();
        pages[PAGE_INVESTING] = new FragmentInvesting();
        pages[PAGE_SMART_T60] = new FragmentSmartTPlus();
        pages[PAGE_SMART_T365] = new FragmentSmartT365();
        pages[PAGE_SMART_FTPLUS] = new FragmentSmartFTPlus();
        pages[PAGE_SIGN_UP] = new FragmentSignUp();
        pages[PAGE_SMART_VN30] = new FragmentSmartVN30();
        pages[PAGE_USER_INFO] = new FragmentUserInfo();
        pages[PAGE_USERS] = new FragmentUsersManagement();
        pages[PAGE_ADD_T60] = new FragmentAddSmartTPlus();
        pages[PAGE_ADD_T365] = new FragmentAddSmartT365();
        pages[PAGE_ADD_FTPLUS] = new FragmentAddSmartFTPlus();
        pages[PAGE_SEND_NOTIFICATION] = new FragmentNotification();
        pages[PAGE_NOTIFICATIONS] = new FragmentNotificationInfo();
        pages[PAGE_STOCK_DETAIL] = new FragmentStockDetailInfo();
        pages[PAGE_SEARCH] = new FragmentSearchListPriceBoard();
        FragmentListInvesting listInvesting = new FragmentListInvesting();
        listInvesting.mMarketIndex = 3; // a folder's stocks, like a favourites category: rows merge by name, "+" shown
        pages[PAGE_LIST_INVESTING] = listInvesting;
        pages[PAGE_FEEDBACK] = new FragmentFeedBack();
        pages[PAGE_READ_FEEDBACK] = new FragmentAdFeedBackView();
        pages[PAGE_FEEDBACK_INFO] = new FragmentFeedBackInfo();
        pages[PAGE_HELP] = new FragmentHelp();
        pages[PAGE_RECEIVER_GROUPS] = new FragmentReceiverGroup();
        pages[PAGE_GROUP_USERS] = new FragmentListUserReceiverGroup();
        pages[PAGE_PROFIT_CHART] = new FragmentStockProfitChart();
        pages[PAGE_ABOUT] = new FragmentAbout();
        pages[PAGE_PAYMENT] = new FragmentPayment();
        pages[PAGE_SETTING_ITEMS] = new SettingsInformation();
        pages[PAGE_ADD_VN30] = new FragmentAddSmartVN30();
        pages[PAGE_SETTING_NOTIFICATION] = new SettingsNotification();
        // Six lists, types 0 to 5; for example type 4 lands on page 38.
        for (int type = 0; type < PAGES_MARKET_OVERVIEW.length; type++) {
            FragmentMarketOverview page = new FragmentMarketOverview();
            // The type is set on the page before it goes into the adapter.
            page.typeMarketOverView = type;
            pages[PAGES_MARKET_OVERVIEW[type]] = page;
        }
        for (int type = 0; type < PAGES_ADD_MARKET_OVERVIEW.length; type++) {
            FragmentAddMarketOverview page = new FragmentAddMarketOverview();
            // Editors get types 0 to 3, the same index each editor uses to pick its list page when
            // a post succeeds.
            page.typeMarketOverView = type;
            pages[PAGES_ADD_MARKET_OVERVIEW[type]] = page;
        }
        // Adding in array order is what makes adapter.getItem(PAGE_X) return page X.
        for (Fragment page : pages) {
            adapter.addFragment(page);
        }
    }

    String[] getPageTitles() {
        // Same 44 slots as addPages; the numeric slots are the article pages, titled from string
        // resources.
        String[] titles = new String[44];
        titles[PAGE_SIGN_IN] = "Đăng nhập";
        titles[1] = getString(R.string.nav_market_over_view);
        titles[PAGE_PRICE_BOARD] = "Bảng giá";
        titles[PAGE_FUTURES] = "Phái sinh VN30";
        titles[PAGE_WORLD_MARKETS] = "Thị trường thế giới";
        titles[PAGE_SETTINGS] = "Cài đặt";
        titles[PAGE_MY_INFO] = "Thông tin cá nhân";
        titles[PAGE_INVESTING] = "Danh mục đầu tư";
        titles[PAGE_SMART_T60] = "Smart T60";
        titles[9] = getString(R.string.nav_edit_edit_market_over_view);
        titles[PAGE_SMART_T365] = "Smart T365";
        titles[PAGE_SMART_FTPLUS] = "SmartFT+";
        titles[PAGE_SIGN_UP] = "Đăng ký";
        titles[PAGE_SMART_VN30] = "SmartVN30";
        titles[PAGE_USER_INFO] = "Thông tin người dùng";
        titles[PAGE_USERS] = getString(R.string.nav_users_management);
        titles[PAGE_ADD_T60] = "Thêm Smart T60";
        titles[PAGE_ADD_T365] = "Thêm Smart T365";
        titles[PAGE_ADD_FTPLUS] = "Thêm SmartFT+";
        titles[PAGE_SEND_NOTIFICATION] = "Gửi thông báo";
        titles[PAGE_NOTIFICATIONS] = "Thông báo";
        titles[21] = getString(R.string.nav_analysis);
        titles[22] = getString(R.string.nav_edit_market_analysis);
        // This and the other empty titles (27, 33, 34) are filled by changePage from the
        // activity's fields when the page is shown.
        titles[PAGE_STOCK_DETAIL] = "";
        titles[24] = getString(R.string.nav_vip_corner);
        titles[25] = getString(R.string.nav_edit_vip_corner);
        titles[PAGE_SEARCH] = "Tìm mã cổ phiếu";
        titles[PAGE_LIST_INVESTING] = "";
        titles[PAGE_FEEDBACK] = getString(R.string.nav_feddback);
        titles[PAGE_READ_FEEDBACK] = getString(R.string.ad_feedback);
        titles[PAGE_FEEDBACK_INFO] = getString(R.string.ad_feedback);
        titles[PAGE_HELP] = "Hướng dẫn";
        titles[PAGE_RECEIVER_GROUPS] = "Nhóm nhận thông báo";
        titles[PAGE_GROUP_USERS] = "";
        titles[PAGE_PROFIT_CHART] = "";
        titles[PAGE_ABOUT] = "Giới thiệu";
        titles[36] = getString(R.string.nav_discuss);
        titles[37] = getString(R.string.nav_edit_discuss);
        titles[38] = getString(R.string.nav_approve_discuss);
        titles[39] = getString(R.string.nav_approve_discuss_reply);
        titles[PAGE_PAYMENT] = "Thanh toán";
        titles[PAGE_SETTING_ITEMS] = "Cài đặt";
        titles[PAGE_ADD_VN30] = "Thêm SmartVN30";
        titles[PAGE_SETTING_NOTIFICATION] = "Thông báo";
        return titles;
    }

    /**
     * Holds every page once and hands back the live instance, views and all.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in addPages; the activity also calls this directly to
            // reach a page's fields and methods.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Only used while addPages runs; the position is the order of adding.
         */
        void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    void setupSegments() {
        priceBoardSegment = findViewById(R.id.segment_price_board);
        btnHSX = (RadioButton) findViewById(R.id.btnHSX);
        btnHNX = (RadioButton) findViewById(R.id.btnHNX);
        btnUPCOM = (RadioButton) findViewById(R.id.btnUPCOM);
        btnFr = (RadioButton) findViewById(R.id.btnFr);
        // A button's position here is the market index passed to the price board, HSX 0 to Fr 3,
        // always with category 0.
        final RadioButton[] markets = {btnHSX, btnHNX, btnUPCOM, btnFr};
        for (int i = 0; i < markets.length; i++) {
            // Copied to a final so each listener keeps its own loop index.
            final int market = i;
            markets[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentPriceBoard) adapter.getItem(PAGE_PRICE_BOARD)).onSelectMarket(market, 0);
                }
            });
        }

        worldMarketsSegment = findViewById(R.id.segment_world_markets);
        btnCS = (RadioButton) findViewById(R.id.btnCS);
        // The stored status is this array's index, and openMenuPage checks the segment's child at
        // that index, so the layout's button order must match this array.
        final int[] worldButtons = {R.id.btnCS, R.id.btnWorldFutures, R.id.btnWorldBonds, R.id.btnWorldEtfs};
        for (int i = 0; i < worldButtons.length; i++) {
            final int status = i;
            findViewById(worldButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the stored choice is in place before the
                    // page reloads.
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putInt("preferedStatusWorldMarkets", status).commit();
                    ((FragmentWorldMarkets) adapter.getItem(PAGE_WORLD_MARKETS)).onSelectMarket(status);
                }
            });
        }

        priceBoardFilter = (EditText) toolbar.findViewById(R.id.search);
        priceBoardFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example " vnm " becomes VNM; an empty box becomes null, meaning no filter.
                String codes = s.toString().trim().toUpperCase();
                filterPriceBoard = codes.isEmpty() ? null : codes;
                int page = viewPager.getCurrentItem();
                // Only the two pages that show the box refresh; updateToolbar hides the box on
                // every other page.
                if (page == PAGE_PRICE_BOARD) {
                    ((FragmentPriceBoard) adapter.getItem(page)).setItemDataListShow(true);
                } else if (page == PAGE_LIST_INVESTING) {
                    ((FragmentListInvesting) adapter.getItem(page)).setItemDataListShow(true);
                }
            }
        });

        mUsersMangementSegment = findViewById(R.id.segment_users_management);
        // The button's index, 0 to 5, is stored before the users page reloads.
        final int[] userButtons = {R.id.btnUsersAdmin, R.id.btnUsersVip, R.id.btnUsersRegistered,
                R.id.btnUsersLast7Days, R.id.btnUsersGuest, R.id.btnUsersAll};
        for (int i = 0; i < userButtons.length; i++) {
            final int kind = i;
            findViewById(userButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putInt("preferedUsersManagement", kind).commit();
                    ((FragmentUsersManagement) adapter.getItem(PAGE_USERS)).loadData();
                }
            });
        }
    }

    /**
     * Shows a page and its title, and the toolbar parts that belong to it.
     */
    public void changePage(int page) {
        // Only article lists change the type; for example page 24 sets 2, and a page outside the
        // array leaves it unchanged.
        for (int type = 0; type < PAGES_MARKET_OVERVIEW.length; type++) {
            if (PAGES_MARKET_OVERVIEW[type] == page) {
                typeMarketOverView = type;
            }
        }
        // Callers set these fields before calling, because the title is copied from them here.
        if (page == PAGE_LIST_INVESTING) {
            pageTitles[page] = preferedStocksFolderName;
        } else if (page == PAGE_GROUP_USERS) {
            pageTitles[page] = preferedStocksFolderName;
        } else if (page == PAGE_STOCK_DETAIL || page == PAGE_PROFIT_CHART) {
            pageTitles[page] = stock_detail_info_id;
        }
        mTitle.setText(pageTitles[page]);
        // The shared right-hand button is hidden, and on a page change loses the last page's
        // listener, until the page shown puts it up again.
        mRightToolbarButton.setVisibility(View.INVISIBLE);
        // Re-showing the page already on screen keeps the listener it set.
        if (viewPager.getCurrentItem() != page) {
            mRightToolbarButton.setOnClickListener(null);
        }
        // Set without animation; updateToolbar is also called directly because the pager reports
        // no selection when the page does not change.
        viewPager.setCurrentItem(page, false);
        updateToolbar(page);
        if (page == PAGE_SETTINGS) {
            // The stored choices, also when a settings list goes back here after a choice.
            ((FragmentSettings) adapter.getItem(page)).setTextItem();
        }
    }

    /**
     * Menu entries open their page; the pages that load on request are asked to.
     */
    void openMenuPage(int page) {
        // The page is shown first, then each kind of page is told to load or set up its view.
        changePage(page);
        Fragment fragment = adapter.getItem(page);
        if (fragment instanceof FragmentMarketOverview) {
            // Its colours, and the list adapter of its type (comments on page 39), are set here: the
            // start-up loadLayoutColor ran before the pages had views.
            ((FragmentMarketOverview) fragment).loadLayoutColor();
            ((FragmentMarketOverview) fragment).loadDataListView();
        } else if (fragment instanceof FragmentHelp) {
            ((FragmentHelp) fragment).loadWebView();
        } else if (fragment instanceof FragmentAbout) {
            ((FragmentAbout) fragment).loadWebView();
        } else if (fragment instanceof FragmentPayment) {
            ((FragmentPayment) fragment).loadWebView();
        } else if (fragment instanceof FragmentNotification) {
            ((FragmentNotification) fragment).setView();
        } else if (fragment instanceof FragmentNotificationInfo) {
            ((FragmentNotificationInfo) fragment).loadData();
        } else if (fragment instanceof FragmentUsersManagement) {
            ((FragmentUsersManagement) fragment).bCheckReceiverGroupFragment = false;
            ((FragmentUsersManagement) fragment).loadData();
        } else if (fragment instanceof FragmentMyInfo) {
            ((FragmentMyInfo) fragment).loadDataView();
        } else if (fragment instanceof FragmentSmartTPlus) {
            ((FragmentSmartTPlus) fragment).loadData(true);
        } else if (fragment instanceof FragmentSmartT365) {
            ((FragmentSmartT365) fragment).loadData(true);
        } else if (fragment instanceof FragmentSmartFTPlus) {
            ((FragmentSmartFTPlus) fragment).loadData(true);
        } else if (fragment instanceof FragmentSmartVN30) {
            ((FragmentSmartVN30) fragment).loadData(true);
        } else if (fragment instanceof FragmentAddSmartTPlus) {
            ((FragmentAddSmartTPlus) fragment).loadData();
        } else if (fragment instanceof FragmentAddSmartT365) {
            ((FragmentAddSmartT365) fragment).loadData();
        } else if (fragment instanceof FragmentAddSmartFTPlus) {
            ((FragmentAddSmartFTPlus) fragment).loadData();
        } else if (fragment instanceof FragmentAddSmartVN30) {
            // the queue first: loadData sets the flag on which loadDataMyQueue returns early
            ((FragmentAddSmartVN30) fragment).loadDataMyQueue();
            ((FragmentAddSmartVN30) fragment).loadData();
        } else if (fragment instanceof FragmentWorldMarkets) {
            // The saved status decides which button is checked: with status 2 the segment's third
            // child is checked and the page loads world market 2; btnCS is cleared first, for when
            // another index is stored.
            btnCS.setChecked(false);
            int status = PreferenceManager.getDefaultSharedPreferences(this).getInt("preferedStatusWorldMarkets", 0);
            ((RadioButton) ((ViewGroup) worldMarketsSegment).getChildAt(status)).setChecked(true);
            ((FragmentWorldMarkets) fragment).onSelectMarket(status);
        }
    }

    void updateToolbar(int page) {
        // Each segment appears only on its own page and replaces the title there.
        priceBoardSegment.setVisibility(page == PAGE_PRICE_BOARD ? View.VISIBLE : View.GONE);
        worldMarketsSegment.setVisibility(page == PAGE_WORLD_MARKETS ? View.VISIBLE : View.GONE);
        mUsersMangementSegment.setVisibility(page == PAGE_USERS ? View.VISIBLE : View.GONE);
        // The search box shows on the price board and on a folder's list, the two pages its
        // watcher refreshes.
        priceBoardFilter.setVisibility(page == PAGE_PRICE_BOARD || page == PAGE_LIST_INVESTING ? View.VISIBLE : View.GONE);
        boolean segment = page == PAGE_PRICE_BOARD || page == PAGE_WORLD_MARKETS || page == PAGE_USERS;
        mTitle.setVisibility(segment ? View.GONE : View.VISIBLE);
        if (page == PAGE_INVESTING || page == PAGE_RECEIVER_GROUPS || page == PAGE_GROUP_USERS) {
            // The folders and receiver-group pages set the "+"'s listener themselves (a group's
            // members page uses the activity's, below) but not the button.
            mRightToolbarButton.setVisibility(View.VISIBLE);
            mRightToolbarButton.setText("+");
            mRightToolbarButton.setBackground(null);
        }
        if (page == PAGE_PRICE_BOARD || page == PAGE_LIST_INVESTING || page == PAGE_GROUP_USERS) {
            // Other pages put their own listener on the shared button; these use the activity's.
            mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightToolbarButton();
                }
            });
        }
    }

    /**
     * The pages that show the right-hand toolbar button without a listener of their own.
     */
    void onRightToolbarButton() {
        // Acts on the page on screen when the button is tapped.
        int page = viewPager.getCurrentItem();
        if (page == PAGE_PRICE_BOARD || page == PAGE_LIST_INVESTING) {
            // Records which list the search came from before the search page opens.
            bPriceBoartd = page == PAGE_PRICE_BOARD;
            // setButtonRight runs after changePage, which hides the shared button and clears its
            // listener; the other order would undo the search page's setup.
            changePage(PAGE_SEARCH);
            ((FragmentSearchListPriceBoard) adapter.getItem(PAGE_SEARCH)).setButtonRight();
        } else if (page == PAGE_GROUP_USERS) {
            FragmentUsersManagement users = (FragmentUsersManagement) adapter.getItem(PAGE_USERS);
            // changePage is used rather than openMenuPage, which would reset this receiver-group
            // flag to false; the flag is set before the reload.
            users.bCheckReceiverGroupFragment = true;
            changePage(PAGE_USERS);
            users.loadData();
        }
    }

    /**
     * Refreshes the menu header with the signed-in user, and the menu entries that the roles allow.
     */
    public void setupUserInfo() {
        // Titles and menuPages are rebuilt together, and menuPages is cleared first so repeated
        // calls do not add rows.
        List<String> titles = new ArrayList<>();
        menuPages.clear();
        boolean login = asyncT.isLogin();
        if (login) {
            menuUserName.setText(asyncT.username);
            menuUserRole.setText(asyncT.getRoles());
            // No stored avatar, or one that decodes to null, shows the default icon.
            Bitmap avatar = asyncT.avatar != null ? asyncT.getBitmapAvatar(asyncT.avatar) : null;
            if (avatar != null) {
                menuAvatar.setImageBitmap(avatar);
            } else {
                menuAvatar.setImageResource(R.drawable.icn_name_avatar);
            }
        } else {
            menuUserName.setText("Đăng nhập");
            menuUserRole.setText("");
            menuAvatar.setImageResource(R.drawable.icn_name_avatar);
        }
        // A signed-out user gets 18 rows: sign-in, four article lists, price board, futures, world
        // markets, folders, four Smart lists, notifications, settings, payment, help and about.
        if (!login) {
            addMenu(titles, pageTitles[PAGE_SIGN_IN], PAGE_SIGN_IN);
        }
        addMenu(titles, pageTitles[1], 1);
        addMenu(titles, pageTitles[21], 21);
        addMenu(titles, pageTitles[24], 24);
        addMenu(titles, pageTitles[36], 36);
        addMenu(titles, pageTitles[PAGE_PRICE_BOARD], PAGE_PRICE_BOARD);
        addMenu(titles, pageTitles[PAGE_FUTURES], PAGE_FUTURES);
        addMenu(titles, pageTitles[PAGE_WORLD_MARKETS], PAGE_WORLD_MARKETS);
        addMenu(titles, pageTitles[PAGE_INVESTING], PAGE_INVESTING);
        addMenu(titles, pageTitles[PAGE_SMART_T60], PAGE_SMART_T60);
        addMenu(titles, pageTitles[PAGE_SMART_T365], PAGE_SMART_T365);
        addMenu(titles, pageTitles[PAGE_SMART_FTPLUS], PAGE_SMART_FTPLUS);
        addMenu(titles, pageTitles[PAGE_SMART_VN30], PAGE_SMART_VN30);
        addMenu(titles, pageTitles[PAGE_NOTIFICATIONS], PAGE_NOTIFICATIONS);
        // Expert1 and admin get all four editors, the discussion editor 37 among them, and both
        // approval lists 38 and 39.
        if (login && (asyncT.isExpert1() || asyncT.isAdmin())) {
            for (int page : PAGES_ADD_MARKET_OVERVIEW) {
                addMenu(titles, pageTitles[page], page);
            }
            addMenu(titles, pageTitles[38], 38);
            addMenu(titles, pageTitles[39], 39);
        } else if (login) {
            // Readers write discussion posts too; theirs wait for approval (page 38).
            addMenu(titles, pageTitles[37], 37);
        }
        // The Smart editors follow separate expert roles, and a super admin gets all of them.
        if (login && (asyncT.isExpert2() || asyncT.isSuperAdmin())) {
            addMenu(titles, pageTitles[PAGE_ADD_T60], PAGE_ADD_T60);
        }
        if (login && (asyncT.isExpert3() || asyncT.isSuperAdmin())) {
            addMenu(titles, pageTitles[PAGE_ADD_T365], PAGE_ADD_T365);
            addMenu(titles, pageTitles[PAGE_ADD_FTPLUS], PAGE_ADD_FTPLUS);
            addMenu(titles, pageTitles[PAGE_ADD_VN30], PAGE_ADD_VN30);
        }
        // These four rows depend on isAdmin alone.
        if (login && asyncT.isAdmin()) {
            addMenu(titles, pageTitles[PAGE_USERS], PAGE_USERS);
            addMenu(titles, pageTitles[PAGE_SEND_NOTIFICATION], PAGE_SEND_NOTIFICATION);
            addMenu(titles, pageTitles[PAGE_RECEIVER_GROUPS], PAGE_RECEIVER_GROUPS);
            addMenu(titles, pageTitles[PAGE_READ_FEEDBACK], PAGE_READ_FEEDBACK);
        }
        if (login) {
            addMenu(titles, pageTitles[PAGE_MY_INFO], PAGE_MY_INFO);
            addMenu(titles, pageTitles[PAGE_FEEDBACK], PAGE_FEEDBACK);
        }
        addMenu(titles, pageTitles[PAGE_SETTINGS], PAGE_SETTINGS);
        addMenu(titles, pageTitles[PAGE_PAYMENT], PAGE_PAYMENT);
        addMenu(titles, pageTitles[PAGE_HELP], PAGE_HELP);
        addMenu(titles, pageTitles[PAGE_ABOUT], PAGE_ABOUT);
        if (login) {
            // Its page value -1 makes the click listener sign out instead of opening a page.
            addMenu(titles, "Đăng xuất", -1);
        }
        // A new adapter each time, so the list shows the rebuilt rows.
        menuList.setAdapter(new ArrayAdapter<String>(this, R.layout.cell_side_menu, titles));
    }

    private void addMenu(List<String> titles, String title, int page) {
        // Both lists grow together, which keeps row positions and pages aligned.
        titles.add(title);
        menuPages.add(page);
    }

    void signOut() {
        // Logs out first so that setupUserInfo rebuilds the signed-out menu.
        asyncT.logOut();
        setupUserInfo();
        changePage(PAGE_SIGN_IN);
    }

    /**
     * 511 means that the page needs a signed-in user: it is remembered as the page to return to and
     * the sign-in page is offered. 888 carries a message to show as it is.
     */
    public void displayAPIErrorMessage(String title, int code, String message) {
        if (code == 511) {
            // While a sign-in prompt is up, further 511 replies are ignored.
            if (loginDialog != null && loginDialog.isShowing()) {
                return;
            }
            // The page is captured when the dialog is built, not when the button is pressed.
            final int target = viewPager.getCurrentItem();
            loginDialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage("Bạn cần đăng nhập để sử dụng chức năng này.")
                    .setPositiveButton("Đăng nhập", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            // Sign-in and sign-up are never stored as the target, so the earlier
                            // target stays.
                            if (target != PAGE_SIGN_IN && target != PAGE_SIGN_UP) {
                                login_target = target;
                            }
                            changePage(PAGE_SIGN_IN);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (code == 888) {
            displayErrorMessage(title, message);
        } else {
            // For example code 500 with message x shows the code line, a line break and x; a null
            // message shows only the code line.
            displayErrorMessage(title, "Mã lỗi: " + code + (message != null ? "\n" + message : ""));
        }
    }

    public void displayErrorMessage(String title, String message) {
        // A plain dialog whose one OK button only closes it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens without the input service or a view.
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Whole days from a to b: 0 on the same day, positive when b is later.
     */
    public long printDifference(Date a, Date b) {
        // Counts whole 86,400,000 ms spans, cut toward zero: 36 hours later gives 1, 23 hours
        // later gives 0 even across midnight, and 36 hours earlier gives -1.
        return (b.getTime() - a.getTime()) / (24L * 60 * 60 * 1000);
    }

    /**
     * Days from start to done, positive when done is later.
     */
    public long daysBetween(Date done, Date start) {
        // Swaps the order: done is the later date here, so start is passed first.
        return printDifference(start, done);
    }

    public static Typeface getTypeFace(Context context) {
        // Loaded once; a failed load falls back to the default face, which is then cached so the
        // asset is not tried again, and a null context with nothing cached returns null.
        if (mtypeFace == null && context != null) {
            try {
                mtypeFace = Typeface.createFromAsset(context.getAssets(), "help/UTM Swiss Condensed.ttf");
            } catch (Exception e) {
                mtypeFace = Typeface.DEFAULT;
            }
        }
        return mtypeFace;
    }

    public static Typeface getTypeFaceBol(Context context) {
        // Same caching and fallback as getTypeFace, with the bold file and the bold default.
        if (mtypeFaceBol == null && context != null) {
            try {
                mtypeFaceBol = Typeface.createFromAsset(context.getAssets(), "help/UTM Swiss Condensed Bold.ttf");
            } catch (Exception e) {
                mtypeFaceBol = Typeface.DEFAULT_BOLD;
            }
        }
        return mtypeFaceBol;
    }

    public static void setFontForContainer(ViewGroup container, Context context) {
        // A null context falls back to the static activity.
        setFont(container, getTypeFace(context != null ? context : mainActivity));
    }

    public static void setFontBolForContainer(ViewGroup container, Context context) {
        setFont(container, getTypeFaceBol(context != null ? context : mainActivity));
    }

    private static void setFont(ViewGroup container, Typeface typeface) {
        // A null container or face does nothing.
        if (container == null || typeface == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Buttons and EditTexts are TextView subclasses, so they get the face too; other view
            // groups are walked depth-first.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, typeface);
            }
        }
    }

    /**
     * Theme colours from the setting settingPreviewi: 0 blue (the default), 1 dark.
     */
    public void initThemeColor() {
        // Any stored value other than 1, including the unset default 0, gives the blue theme.
        int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("settingPreviewi", 0);
        if (theme == 1) {
            colorBackgroundContent = Color.parseColor("#000000");
            colorBackgroundContent2 = Color.parseColor("#181818");
            colorBackgroundSideMenu = Color.parseColor("#202020");
            colorBackgroundTitle = Color.parseColor("#303030");
            colorBackgroundTitleHigh = Color.parseColor("#505050");
            colorCell1 = Color.parseColor("#101010");
            colorCell2 = Color.parseColor("#202020");
            colorHighCell1 = Color.parseColor("#2A2A2A");
            colorHighCell2 = Color.parseColor("#383838");
            colorProgress = Color.parseColor("#80000000");
            colorButton = buttonBackground("#505050", "#707070");
        } else {
            colorBackgroundContent = Color.parseColor("#001A30");
            colorBackgroundContent2 = Color.parseColor("#00304F");
            colorBackgroundSideMenu = Color.parseColor("#00213B");
            colorBackgroundTitle = Color.parseColor("#003A66");
            colorBackgroundTitleHigh = Color.parseColor("#005A99");
            colorCell1 = Color.parseColor("#002540");
            colorCell2 = Color.parseColor("#001530");
            colorHighCell1 = Color.parseColor("#003355");
            colorHighCell2 = Color.parseColor("#002245");
            colorProgress = Color.parseColor("#80001A30");
            colorButton = buttonBackground("#0077CC", "#33A0FF");
        }
    }

    /**
     * A StateListDrawable uses the first state set that matches, so pressed is checked before
     * disabled and the empty set comes last as the catch-all; put first, it would match every
     * state.
     */
    private static Drawable buttonBackground(String normal, String pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(pressed)));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.GRAY));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(normal)));
        return drawable;
    }

    /**
     * Applies the chosen theme to the activity's own bars.
     */
    public void updateTheme() {
        // Reads the setting again so a newly saved theme applies; the pages repaint only through
        // loadLayoutColor.
        initThemeColor();
        toolbar.setBackgroundColor(colorBackgroundTitle);
        getWindow().setStatusBarColor(colorBackgroundTitle);
    }

    /**
     * Repaints the activity's own parts, then every page.
     */
    public void loadLayoutColor() {
        sideMenu.setBackgroundColor(colorBackgroundSideMenu);
        viewPager.setBackgroundColor(colorBackgroundContent);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each page is repainted in its own try, so a page without views yet, or one that is
            // not a ThemeFragment, is skipped and the rest still repaint.
            try {
                ((ThemeFragment) adapter.getItem(i)).loadLayoutColor();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The window flag and the toolbar go together: fullscreen also hides the toolbar.
     */
    public void toggleFullscreen(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void changeSettingInfomation(ArrayList<String> items, String prefKey) {
        SettingsInformation page = (SettingsInformation) adapter.getItem(PAGE_SETTING_ITEMS);
        // The items and key are set before setupView builds the list from them, and the page is
        // shown last.
        page.m_ItemTitles = items;
        page.style = prefKey;
        page.setupView();
        changePage(PAGE_SETTING_ITEMS);
    }

    /**
     * Same order as changeSettingInfomation, for the notification topics page.
     */
    public void changeSettingNotification(ArrayList<String> items, String prefKey) {
        SettingsNotification page = (SettingsNotification) adapter.getItem(PAGE_SETTING_NOTIFICATION);
        page.m_ItemTitles = items;
        page.style = prefKey;
        page.setupView();
        changePage(PAGE_SETTING_NOTIFICATION);
    }

    /**
     * Registers with the push service the tags of the topics switched on in the settings, the
     * user's paid package, and the user's login.
     */
    public void registerWithNotificationHubs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < NOTIFICATION_TOPICS.length; i++) {
            // A topic never set in preferences counts as on; with all defaults and no login the
            // nine topic tags are sent.
            if (pref.getBoolean("settingNotification" + NOTIFICATION_TOPICS[i], true)) {
                tags.add(NOTIFICATION_TOPIC_TAGS[i]);
            }
        }
        if (asyncT.isLogin()) {
            // Exactly one package tag, tested from super VIP down, so a super VIP is never also
            // tagged vip; the login name follows when present.
            tags.add(asyncT.isSuperVip() ? "supervip" : asyncT.isVip() ? "vip" : asyncT.isUser() ? "customer" : "guest");
            if (asyncT.loginName != null) {
                tags.add(asyncT.loginName);
            }
        }
        // The hub is built once and reused by later registrations.
        if (hub == null) {
            hub = new NotificationHub(com.albeto.notification.NotificationSettings.HubName,
                    com.albeto.notification.NotificationSettings.HubFullAccess, this);
        }
        hub.register(asyncT.loginName, tags.toArray(new String[0]));
    }

    /**
     * Posts a text to the subscribers of a tag.
     */
    public void sendNotification(String text, String tag) {
        // The reply is ignored: a failed send shows no error.
        asyncT.postNotification(text, tag, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int httpCode, String result, String errorMsg) {
            }
        });
    }

    /**
     * Opens the page that a notification refers to: the Smart list whose tag it names, else the
     * notifications page.
     */
    public void showPagerFormNotification(String notificationJson) {
        String content = notificationJson;
        // If the text is not JSON, the raw text is searched instead.
        try {
            JSONObject json = new JSONObject(notificationJson);
            // The tag, content and title are joined with spaces; a missing field adds an empty
            // string, so the search below sees all three.
            content = json.optString("tag", "") + " " + json.optString("content", "") + " " + json.optString("title", "");
        } catch (Exception e) {
        }
        // Lower-cased so mixed-case tags such as SmartFT+ still match.
        String text = content.toLowerCase();
        int page = PAGE_NOTIFICATIONS;
        // Order matters: T365 is tested before T60, and smartt30, the tag the SmartT60 topic
        // registers, also opens T60; for example a tag of SmartFT+ lower-cases to smartft+ and
        // opens page 11, and text naming none opens the notifications page.
        if (text.contains("smartt365") || text.contains("smart t365")) {
            page = PAGE_SMART_T365;
        } else if (text.contains("smartt60") || text.contains("smart t60") || text.contains("smartt30")) {
            page = PAGE_SMART_T60;
        } else if (text.contains("smartft") || text.contains("smart ft")) {
            page = PAGE_SMART_FTPLUS;
        } else if (text.contains("smartvn30") || text.contains("smart vn30")) {
            page = PAGE_SMART_VN30;
        }
        // openMenuPage rather than changePage, so a Smart list also loads.
        openMenuPage(page);
    }

    private JSONArray favourites() {
        try {
            // Favourites live in preferences as a JSON array of objects with name and stocks;
            // unset means "[]", and text that does not parse means an empty array, which the next
            // save writes back.
            return new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("preferedStocks", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private List<String> favouriteStocks(JSONArray categories, int category) {
        List<String> stocks = new ArrayList<>();
        // A missing category or stocks field gives an empty list; empty pieces are dropped, so
        // "VNM,,FPT" gives VNM and FPT.
        String list = categories.optJSONObject(category) != null ? categories.optJSONObject(category).optString("stocks", "") : "";
        for (String stock : list.split(",")) {
            if (!stock.isEmpty()) {
                stocks.add(stock);
            }
        }
        return stocks;
    }

    private void saveFavouriteStocks(JSONArray categories, int category, List<String> stocks) {
        try {
            JSONObject object = categories.optJSONObject(category);
            // A category not yet stored is created with the default name; putting it at an index
            // past the end pads the array with nulls.
            if (object == null) {
                object = new JSONObject();
                object.put("name", "Danh mục yêu thích");
            }
            // Stocks are stored back as one comma-joined string, so VNM and FPT become VNM,FPT.
            object.put("stocks", android.text.TextUtils.join(",", stocks));
            categories.put(category, object);
            // Any JSON error skips the save without a message.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("preferedStocks", categories.toString()).commit();
        } catch (Exception e) {
        }
    }

    public void addStockToCurrentFavouritesCategory(String stockName) {
        JSONArray categories = favourites();
        // Always category 0; a stock already there is neither added again nor saved.
        List<String> stocks = favouriteStocks(categories, 0);
        if (!stocks.contains(stockName)) {
            stocks.add(stockName);
            saveFavouriteStocks(categories, 0, stocks);
        }
    }

    public void displayAddPreferedStocks(final StockDataItem s) {
        new AlertDialog.Builder(this)
                .setTitle(s.stock_name)
                .setMessage("Thêm " + s.stock_name + " vào danh mục yêu thích?")
                .setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        addStockToCurrentFavouritesCategory(s.stock_name);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void displayRemovePreferedStocks(String message, final StockDataItem s, final int marketIndex,
                                            final int categoryIndex, String action) {
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setMessage("Xoá " + s.stock_name + " khỏi danh mục yêu thích?")
                .setPositiveButton(action, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The list is read fresh from preferences when the button is pressed, not
                        // when the dialog opens.
                        JSONArray categories = favourites();
                        List<String> stocks = favouriteStocks(categories, categoryIndex);
                        // Removes the first match; a stock not in the list leaves it unchanged but
                        // it is still saved, then the price board reloads that market and
                        // category.
                        stocks.remove(s.stock_name);
                        saveFavouriteStocks(categories, categoryIndex, stocks);
                        ((FragmentPriceBoard) adapter.getItem(PAGE_PRICE_BOARD)).onSelectMarket(marketIndex, categoryIndex);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Five seconds between reloads of the Smart list on screen.
     */
    static final long SMART_LIST_POLL_MS = 5000;
    final Handler smartListPoll = new Handler(Looper.getMainLooper());
    /** Reloads the Smart list on screen, again and again while it stays there (a list skips a load while one runs). */
    final Runnable smartListPollTick = new Runnable() {
        @Override
        public void run() {
            // The tick acts on whatever page is on screen when it fires.
            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof FragmentSmartTPlus) {
                ((FragmentSmartTPlus) fragment).loadData(false);
            } else if (fragment instanceof FragmentSmartT365) {
                ((FragmentSmartT365) fragment).loadData(false);
            } else if (fragment instanceof FragmentSmartFTPlus) {
                ((FragmentSmartFTPlus) fragment).loadData(false);
            } else if (fragment instanceof FragmentSmartVN30) {
                ((FragmentSmartVN30) fragment).loadData(false);
            } else {
                // Any other page ends the chain; a page change or onResume starts it again.
                return;
            }
            // Reposted only after a Smart list was reloaded, so each tick schedules the next.
            smartListPoll.postDelayed(this, SMART_LIST_POLL_MS);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending tick; without it each resume would start another
        // chain.
        smartListPoll.removeCallbacks(smartListPollTick);
        smartListPoll.postDelayed(smartListPollTick, SMART_LIST_POLL_MS);
    }

    @Override
    protected void onPause() {
        // No polling while the activity is paused.
        smartListPoll.removeCallbacks(smartListPollTick);
        super.onPause();
    }

    private interface StatusChoice {
        void choose(int which);
    }

    private void showChoices(String title, String[] items, final StatusChoice choice) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // which is the tapped row's index into items.
                        choice.choose(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Reports a status change's failure, or reloads the lists that show the item.
     */
    private EasyTradingApiCallback reloadAfter(final String title, final int... pages) {
        // The work is posted to the main looper since it shows dialogs and reloads views.
        return new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpCode, String result, final String errorMsg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Same failure test as the article editor: any error text or a status
                        // other than 200; a 511 becomes the sign-in prompt.
                        if ((errorMsg != null && !errorMsg.isEmpty()) || httpCode != 200) {
                            displayAPIErrorMessage(title, httpCode, errorMsg);
                            return;
                        }
                        // Only editor pages among the listed ones reload; other page types are
                        // passed over.
                        for (int page : pages) {
                            Fragment fragment = adapter.getItem(page);
                            if (fragment instanceof FragmentAddSmartTPlus) ((FragmentAddSmartTPlus) fragment).loadData();
                            if (fragment instanceof FragmentAddSmartT365) ((FragmentAddSmartT365) fragment).loadData();
                            if (fragment instanceof FragmentAddSmartFTPlus) ((FragmentAddSmartFTPlus) fragment).loadData();
                            if (fragment instanceof FragmentAddSmartVN30) ((FragmentAddSmartVN30) fragment).loadData();
                        }
                    }
                });
            }
        };
    }

    /** The targets not reached yet and closing, with their bits, then the price edit. */
    private String[] targetChoices(int targetDoneBits, List<Integer> bits) {
        // bits is filled in step with the items and must start empty. For example with target 2
        // done (bits 2) the items are targets 1 and 3, close and price edit, and bits holds 1, 4
        // and 8, so the price edit sits at index bits.size().
        List<String> items = new ArrayList<>();
        for (int target = 0; target < 3; target++) {
            if ((targetDoneBits & (1 << target)) == 0) {
                items.add("Đạt mục tiêu " + (target + 1));
                bits.add(1 << target);
            }
        }
        items.add("Loại khỏi danh mục");
        // 8 is the close bit, one above the three target bits 1, 2 and 4.
        bits.add(8);
        items.add("Sửa giá");
        return items.toArray(new String[0]);
    }

    public void showDialogChangeStatusSmatTPlus(final SmartTPlusItem item) {
        showChoices(item.getStockID(), new String[]{getString(R.string.status2), getString(R.string.status3), "Sửa giá"}, new StatusChoice() {
            @Override
            public void choose(int which) {
                // Index 2 is the price edit, handed to the T60 editor; indexes 0 and 1 become
                // statuses 1 and 2.
                if (which == 2) {
                    ((FragmentAddSmartTPlus) adapter.getItem(PAGE_ADD_T60)).preStock(item);
                    return;
                }
                // The item itself is changed before the update is sent.
                item.setStatus(which + 1);
                asyncT.upDateSmartTPlus(item, reloadAfter("Lỗi cập nhật Smart T60", PAGE_ADD_T60));
            }
        });
    }

    public void showDialogChangeStatusSmatT365(final SmartT365Item item, final int targetDoneBits) {
        final List<Integer> bits = new ArrayList<>();
        showChoices(item.getStockID(), targetChoices(targetDoneBits, bits), new StatusChoice() {
            @Override
            public void choose(int which) {
                // Each choice builds its own callback, which reloads only the T365 editor.
                EasyTradingApiCallback reload = reloadAfter("Lỗi cập nhật Smart T365", PAGE_ADD_T365);
                // The last item, one past the bits, is the price edit; bit 8 closes the item;
                // otherwise the new bit is ORed in, so done bits 2 with target 1 gives 3.
                if (which == bits.size()) {
                    ((FragmentAddSmartT365) adapter.getItem(PAGE_ADD_T365)).preStock(item);
                } else if (bits.get(which) == 8) {
                    asyncT.closeSmartT365(item.getID(), reload);
                } else {
                    asyncT.upDateSmartT365(item.getID(), targetDoneBits | bits.get(which), reload);
                }
            }
        });
    }

    public void showDialogChangeStatusSmatFTPlus(final SmartFTPlusItem item, final int targetDoneBits) {
        final List<Integer> bits = new ArrayList<>();
        showChoices(item.getStockID(), targetChoices(targetDoneBits, bits), new StatusChoice() {
            @Override
            public void choose(int which) {
                EasyTradingApiCallback reload = reloadAfter("Lỗi cập nhật SmartFT+", PAGE_ADD_FTPLUS);
                // Same choice layout as Smart T365.
                if (which == bits.size()) {
                    ((FragmentAddSmartFTPlus) adapter.getItem(PAGE_ADD_FTPLUS)).preStock(item);
                } else if (bits.get(which) == 8) {
                    asyncT.closeSmartFTPlus(item.getID(), reload);
                } else {
                    asyncT.upDateSmartFTPlus(item.getID(), targetDoneBits | bits.get(which), reload);
                }
            }
        });
    }

    public void showDialogChangeStatusSmatVN30(final SmartVN30Item item, final int targetDoneBits) {
        final List<Integer> bits = new ArrayList<>();
        showChoices(item.getStockID(), targetChoices(targetDoneBits, bits), new StatusChoice() {
            @Override
            public void choose(int which) {
                EasyTradingApiCallback reload = reloadAfter("Lỗi cập nhật SmartVN", PAGE_ADD_VN30);
                if (which == bits.size()) {
                    ((FragmentAddSmartVN30) adapter.getItem(PAGE_ADD_VN30)).preStock(item);
                } else if (bits.get(which) == 8) {
                    asyncT.closeSmartVN30(item.getID(), reload);
                } else {
                    // The VN30 update also sends the item's current buy range and targets,
                    // unchanged, as floats.
                    asyncT.upDateSmartVN30(item.getID(), targetDoneBits | bits.get(which), (float) item.getPriceBuyLow(),
                            (float) item.getPriceBuy(), (float) item.getPriceBuyHigh(), (float) item.getTaget1(),
                            (float) item.getTaget2(), (float) item.getTaget3(), reload);
                }
            }
        });
    }

    public void checkCameraPermission() {
        String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // If either permission is missing both are requested under code 1888, and the camera
            // opens only once that result comes back granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1888);
                return;
            }
        }
        ((FragmentMyInfo) adapter.getItem(PAGE_MY_INFO)).showCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission must be granted; an empty result, as when the request is interrupted,
        // does nothing.
        if (requestCode == 1888 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            ((FragmentMyInfo) adapter.getItem(PAGE_MY_INFO)).showCamera();
        }
    }

    /**
     * The camera (1888) and album (2) pictures go to the my-info page's crop view, shown with its
     * crop button. load() decodes the picture anew each time (the camera always writes the same file)
     * and scales it down to the view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the page as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Results go to the my-info page, which owns the crop view.
        FragmentMyInfo myInfo = (FragmentMyInfo) adapter.getItem(PAGE_MY_INFO);
        Uri picture = null;
        if (requestCode == 1888) {
            // For the camera code the picture is read from a fixed file on external storage, not
            // from data.
            picture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatareasytrading.jpg"));
        } else if (requestCode == 2 && data != null && data.getData() != null) {
            picture = data.getData();
        }
        if (picture != null) {
            // The crop view and its button appear only when a picture URI was found.
            myInfo.cropView.setVisibility(View.VISIBLE);
            myInfo.crop_fab.setVisibility(View.VISIBLE);
            myInfo.cropView.extensions().load(picture);
        }
    }
}
