/*
 * Main screen activity. It hosts a toolbar and a start-side navigation drawer and shows one
 * fragment at a time, picked by index through NavIntents and FragmentNavigator. Launch intents and
 * new intents are tried in a fixed order: push notification, book launch, deep link, then share
 * link. Each of these routes may change which fragment index is shown. Event-bus subscriptions let
 * other parts of the app close the drawer, switch fragments, open a redeem code, set the title or
 * log out. A connectivity receiver shows or hides a bottom network banner and moves the drawer
 * layout to make room for it.
 */
package com.taldaro.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.media.DeepLinkHandler;
import com.taldaro.media.OnBackPressedListener;
import com.taldaro.media.OnToolbarClickListener;
import com.taldaro.m.model.ContentHolders.RefreshMingleMarker;
import com.taldaro.m.model.ViewSettings.CodeHolder;
import com.taldaro.m.model.ViewSettings.RouteHolder;
import com.taldaro.m.model.FragmentHolders;
import com.taldaro.m.model.FragmentHolders.MoveToReadMarker;
import com.taldaro.m.model.FragmentHolders.FragmentIndexHolder;
import com.taldaro.m.model.IntentHolders.ActivityResult;
import com.taldaro.m.model.StateHolders.DrawerOpenedMarker;
import com.taldaro.m.model.StateHolders.DrawerClosedMarker;
import com.taldaro.m.model.StateHolders.StateHolder;
import com.taldaro.m.model.UserHolders.LogoutMarker;
import com.taldaro.mingle.MingleConstants;
import com.taldaro.read.ReadFragment;
import com.taldaro.read.lib.BookLauncher;
import com.taldaro.user.UserPrefs;
import com.taldaro.vallooncard.ValloonCardHelper;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;
import com.taldaro.travalloon.R;

public class ContainerActivity extends TravalloonContainerActivity {
    private Toolbar toolbar;
    private View toolbarBackground;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View networkAlert;
    /**
     * A connected active network hides the banner; no active network, or one that is not
     * connected, shows it.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                ContainerActivity.this.hideNetworkAlert();
            } else {
                ContainerActivity.this.showNetworkAlert();
            }
        }
    };
    /**
     * -1 means no fragment is shown yet, so the first showFragment call for a real index always
     * goes through.
     */
    private int currentFragment = -1;

    private void registerNetworkReceiver() {
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void setupNavigation() {
        this.toolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(this.toolbar);

        this.toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A toolbar click reaches the current fragment only if that fragment implements
                // OnToolbarClickListener.
                Fragment fragment = FragmentNavigator.getFragment(ContainerActivity.this, ContainerActivity.this.currentFragment);
                if ((fragment != null) && ((fragment instanceof OnToolbarClickListener))) {
                    ((OnToolbarClickListener) fragment).onToolbarClick();
                }
            }
        });
        this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        // The toggle posts a bus marker on close, on open and on each state change, so subscribers
        // can follow the drawer.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout
                , this.toolbar
                , R.string.drawer_open
                , R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                EventBus.post(new DrawerClosedMarker());
            }

            public void onDrawerOpened(View view) {
                EventBus.post(new DrawerOpenedMarker());
            }

            public void onDrawerStateChanged(int newState) {
                EventBus.post(new StateHolder(newState));
            }
        };
        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public View getToolbarBackground() {
        return this.toolbarBackground;
    }

    public void moveToRead(Intent intent) {
        Fragment fragment = new ReadFragment();
        // The intent's extras become the ReadFragment arguments. Non-null arguments make
        // showFragment replace fragment 1 even when it is already current.
        fragment.setArguments(intent.getExtras());
        showFragment(1, fragment);
        EventBus.post(new MoveToReadMarker());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs first, so the purchase base class handles request code 10001 before the
        // result is reposted on the bus.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case MingleConstants.REQ_SHOW_QUESTION:
                // Only result code -1 is handled. A null intent counts as having no "vallooncard"
                // flag, so it refreshes instead of opening.
                if (-1 == resultCode) {
                    boolean code = intent != null ? intent.getBooleanExtra("vallooncard", false) : false;
                    if (true == code) {
                        moveToRead(intent);
                    } else {
                        EventBus.post(new RefreshMingleMarker());
                    }
                }
                break;
            case 10001:
                EventBus.post(new ActivityResult(requestCode, resultCode, intent));
        }
    }

    public void onBackPressed() {
        boolean handled = false;
        // The order is: close an open drawer, then offer back to the current fragment's own
        // handler, then fall back to the default behavior.
        Fragment fragment = FragmentNavigator.getFragment(this, this.currentFragment);
        // 8388611 is Gravity.START
        if (this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.closeDrawer(8388611);
            handled = true;
        }
        if ((!(handled)) && (fragment != null) && ((fragment instanceof OnBackPressedListener))) {
            handled = ((OnBackPressedListener) fragment).onBackPressed();
        }
        if (!(handled)) {
            super.onBackPressed();
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseNavigation(FragmentHolders.CloseNavigationMarker marker) {
        this.drawerLayout.closeDrawer(8388611);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ActionBarDrawerToggle needs both this call and syncState in onPostCreate to keep its
        // indicator matching the drawer.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupNavigation looks up the toolbar and the drawer.
        super.setContentView(R.layout.container);

        setupNavigation();

        // The default index holds unless a notification, deep link or share link below picks
        // another one; a book launch keeps it.
        int index = NavIntents.getDefaultFragment();

        this.toolbarBackground = findViewById(R.id.toolbar_background);
        this.networkAlert = findViewById(R.id.network_required);

        registerNetworkReceiver();
        UserPrefs.set(this, "app_version", AppConstants.getVersion(this));
        FcmRegistration.refreshDeviceId(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (NavIntents.isFCMNotification(intent)) {
                // The notification's "fragment" extra picks the tab, falling back to the default
                // index.
                index = intent.getIntExtra("fragment", index);

                NavIntents.startActivity(this, intent);
            } else if (isValidLaunchIntent(intent)) {
                openBookFromIntent(intent);
            } else if (isDeepLink(intent)) {
                // This yields 1, because isDeepLink has already found parseable data.
                index = handleUriIntent(intent);
            } else if (NavIntents.isKakaoLink(this, intent)) {
                // A share link with an unparseable categoryId returns the default index. Otherwise
                // moveToRead has already shown fragment 1 with arguments, and 1 is returned.
                index = openValloonCardFromLink(intent);
            }
        }
        showFragmentByIndex(index);

        CrashReporter.init(this);
        AnalyticsTracker.init(this);
        EventBus.register(this);
    }

    @com.squareup.otto.Subscribe
    public void onDestinationChanged(RouteHolder marker) {
        // A missing destination or an empty city name gives the plain dashboard title. Otherwise
        // the city is appended underlined and rendered through Html.fromHtml.
        String title = getString(R.string.navigation_dashboard);
        String destinationName = marker.destination != null ? marker.destination.cityName : null;
        if (TextUtils.isEmpty(destinationName)) {
            setTitle(title);
        } else {
            setTitle(Html.fromHtml(new StringBuilder().append(title).append(" <u>").append(destinationName).append("</u>").toString()));
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerNetworkReceiver call in onCreate.
        unregisterNetworkReceiver();
        CrashReporter.release(this);
        AnalyticsTracker.release(this);
        EventBus.unregister(this);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            if (NavIntents.isFCMNotification(intent)) {
                // A notification that arrives while the activity is already running defaults to
                // NavParams.READ instead of the default fragment.
                showFragmentByIndex(intent.getIntExtra("fragment", NavParams.READ));
                NavIntents.startActivity(this, intent);
            } else if (isValidLaunchIntent(intent)) {
                openBookFromIntent(intent);
            } else if (isDeepLink(intent)) {
                int index = handleUriIntent(intent);

                showFragmentByIndex(index);
            } else if (NavIntents.isKakaoLink(this, intent)) {
                // The returned index is ignored, because a successful parse has already shown
                // fragment 1 through moveToRead.
                openValloonCardFromLink(intent);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.drawerToggle.syncState();
    }

    @com.squareup.otto.Subscribe
    public void onRedeemCode(CodeHolder marker) {
        Fragment fragment = new ReadFragment();

        Bundle args = new Bundle();
        args.putString("redeem_code", marker.code);
        fragment.setArguments(args);
        showFragment(1, fragment);
        EventBus.post(new MoveToReadMarker());
    }

    @com.squareup.otto.Subscribe
    public void onRequestLogout(LogoutMarker marker) {
        finish();
    }

    @com.squareup.otto.Subscribe
    public void onSelectFragment(FragmentIndexHolder holder) {
        showFragmentByIndex(holder.fragmentIndex);
    }

    private void showFragment(int fragmentNo, Fragment fragment) {
        // A fragment with arguments (a card to open) replaces the tab even when it is the current one.
        if (fragment != null && (this.currentFragment != fragmentNo || fragment.getArguments() != null)) {
            this.currentFragment = fragmentNo;
            // Each switch closes the drawer, slides the toolbar back to zero offset and sets its
            // background to 0.6 alpha, and only then replaces the fragment.
            this.drawerLayout.closeDrawer(8388611);

            this.toolbar.animate().translationY(0.0F).setInterpolator(new DecelerateInterpolator()).start();
            this.toolbarBackground.setAlpha(0.6F);
            FragmentNavigator.replaceFragment(this, fragment, this.currentFragment);
        }
    }

    private void showFragmentByIndex(int fragmentNo) {
        // When NavIntents returns null, showFragment leaves the screen unchanged.
        Fragment fragment = NavIntents.getFragment(fragmentNo);
        showFragment(fragmentNo, fragment);
    }

    private void openBookFromIntent(Intent i) {
        int type = i.getIntExtra("type", 0);
        String xml = i.getStringExtra("xmlUrl");
        String bid = i.getStringExtra("bid");
        int storage = i.getIntExtra("storage", 0);

        // Book.C_TYPE opens through ValloonCardHelper. Other types open through BookLauncher at a
        // path built from storage, bid and XML URL. Missing "type" and "storage" extras both read
        // as 0.
        if (type == Book.C_TYPE) {
            ValloonCardHelper.start(this, bid, storage);
        } else {
            String path = AppConstants.getBookDir(storage, bid, xml);

            BookLauncher.start(this, bid, path);
        }
    }

    private int openValloonCardFromLink(Intent i) {
        Uri uri = i.getData();
        int categoryId;
        try {
            // Integer.parseInt throws NumberFormatException for a missing parameter as well as a
            // non-numeric one. For example "categoryId=12" gives 12, while "abc" or no value
            // returns the default index.
            categoryId = Integer.parseInt(uri.getQueryParameter("categoryId"));
        } catch (NumberFormatException e) {
            return NavIntents.getDefaultFragment();
        }
        Intent intent = NavIntents.getValloonCardData(uri.getQueryParameter("bid"), categoryId);

        moveToRead(intent);
        return 1;
    }

    private boolean isDeepLink(Intent intent) {
        // The same data is parsed again in handleUriIntent when this returns true.
        DeepLinkHandler.DeepLinkData data = DeepLinkHandler.parse(intent.getData());

        return data != null;
    }

    private void hideNetworkAlert() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.drawerLayout.getLayoutParams();
        // A zero bottom margin lets the drawer layout fill the area the banner used.
        lp.bottomMargin = 0;
        this.drawerLayout.setLayoutParams(lp);

        this.networkAlert.setVisibility(8);
    }

    private int handleUriIntent(Intent i) {
        int fragment = -1;
        DeepLinkHandler.DeepLinkData data = DeepLinkHandler.parse(i.getData());

        if (data != null) {
            DeepLinkHandler.handle(this, data);
            fragment = 1;
        }
        return fragment;
    }

    private void showNetworkAlert() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.drawerLayout.getLayoutParams();
        // The bottom margin equals the banner height, so the drawer layout ends where the banner
        // begins.
        lp.bottomMargin = ((int) getResources().getDimension(R.dimen.network_alert_height));
        this.drawerLayout.setLayoutParams(lp);

        this.networkAlert.setVisibility(View.VISIBLE);
    }
}
