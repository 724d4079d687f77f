/*
 * Hosts the signed-in main screen: a toolbar plus a navigation drawer whose items swap fragments
 * into one container, with an unread-notification badge drawn on both the toolbar menu and the
 * drawer. onCreate fills the drawer header from AppSettings, wires the drawer, opens the first
 * drawer item, registers two broadcast receivers that recount or zero the badge, and creates the
 * notification channel. onResume compares the app version with the server's, reloads the unread
 * count and the shift reminder, and sends the user to LoginActivity when no user id is stored or
 * the server reports the account locked or expired. The badge is drawn only once both mMenu and
 * mDrawer exist, so counts that arrive before the options menu is created have no effect. Play
 * Core methods can show an update icon, start a flexible update and offer a restart once it has
 * downloaded.
 */
package vn.torderix.xworkerbee.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.BuildConfig;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.Network;
import vn.torderix.xworkerbee.common.NetworkResponse;
import vn.torderix.xworkerbee.common.NotificationService;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.common.Utils;
import vn.torderix.xworkerbee.fragment.ChamCongFragment;
import vn.torderix.xworkerbee.fragment.DoiMatKhauFragment;
import vn.torderix.xworkerbee.fragment.LateFragment;
import vn.torderix.xworkerbee.fragment.NotificationFragment;
import vn.torderix.xworkerbee.fragment.ReportFragment;
import vn.torderix.xworkerbee.fragment.XinNghiPhepFragment;
import vn.torderix.xworkerbee.fragment.salary.SalaryFragment;
import vn.torderix.xworkerbee.model.NotificationModel1;
import vn.torderix.xworkerbee.model.NotificationReminder;
import vn.torderix.xworkerbee.model.UserStatusModel;
import vn.torderix.xworkerbee.model.VersionModel;

/**
 * Serves as the listener for several fragments, for bottom and drawer navigation, and for Play
 * Core install-state updates.
 */
public class MainActivity extends BaseActivity
        implements ChamCongFragment.OnFragmentInteractionListener,
        XinNghiPhepFragment.OnFragmentInteractionListener,
        LateFragment.OnFragmentInteractionListener,
        DoiMatKhauFragment.OnFragmentInteractionListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener,
        NotificationFragment.OnFragmentInteractionListener,
        InstallStateUpdatedListener {

    private DrawerLayout drawer;
    private NavigationView navView;

    /**
     * Drawer menu, set in onCreate; updateNotiUnread looks up nav_notify in it.
     */
    private Menu mDrawer;
    /**
     * Toolbar options menu; stays null until onCreateOptionsMenu runs, and updateNotiUnread does
     * nothing while it is null.
     */
    private Menu mMenu;

    private TextView tvFullname;
    private TextView tvUserCode;
    private TextView tvJobTitle;
    private TextView tvTitle;
    private ImageView imgAvatar;
    private ImageView imgCloseMenu;
    /**
     * Update icon in the app bar, made visible by checkVersion or initUpdateApp.
     */
    ImageView ivUpdate;
    private ImageView imgHeader;
    private FirebaseAnalytics mFirebaseAnalytics;

    private NotificationReminder notificationReminder;

    Dialog mDialogNetworkDisconnect;

    /**
     * Assigned only in initUpdateApp; requestUpdateApp and the restart action in notifyUpdateApp
     * both depend on it.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Values compared with NotificationModel1.getIsRead when counting unread items.
     */
    public static int READ = 1;
    public static int NOT_READ = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the font scale has been
        // adjusted.
        Utils.adjustFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Window window = this.getWindow();

        // setStatusBarColor exists only from API 21 (Lollipop), hence the guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        imgHeader = findViewById(R.id.app_bar_main_img_header);
        ViewGroup.LayoutParams params = imgHeader.getLayoutParams();
        // LayoutParams sizes are raw pixels, not dp, so the header's physical size changes with
        // screen density.
        params.height = 56;
        params.width = 329;
        imgHeader.setLayoutParams(params);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Caches images in memory and on disk and shows the same placeholder while loading, on
        // failure and for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.mipmap.ic_no_image) // resource or drawable
                .showImageOnFail(R.mipmap.ic_no_image) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_no_image) // resource or drawable
                .build();
        // Initializes the shared ImageLoader singleton with default settings; this has to happen
        // before displayImage is called on the avatar below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.this));

        navView = findViewById(R.id.nav_view);
        // A null tint list draws the drawer icons in their own colors instead of a uniform tint.
        navView.setItemIconTintList(null);
        View headerView = navView.getHeaderView(0);
        mDrawer = navView.getMenu();

        tvFullname = headerView.findViewById(R.id.nav_header_tv_fullname);
        tvUserCode = headerView.findViewById(R.id.nav_header_tv_usercode);
        tvJobTitle = headerView.findViewById(R.id.nav_header_tv_jobtitle);
        imgAvatar = headerView.findViewById(R.id.nav_header_img_avatar);

        ivUpdate = findViewById(R.id.app_bar_main_iv_update);

        // The header is filled only when a user id is stored; without one, onResume redirects to
        // LoginActivity.
        if (AppSettings.getInstance().getUserId() != null) {
            tvFullname.setText(AppSettings.getInstance().getUserFullName());
            tvUserCode.setText("Mã NV: " + AppSettings.getInstance().getUserCode());
            tvJobTitle.setText("Chức vụ: " + AppSettings.getInstance().getUserJobTitle());
            imageLoader.displayImage(AppSettings.getInstance().getUserAvatar(), imgAvatar, options);
        }

        imgCloseMenu = headerView.findViewById(R.id.nav_header_img_close_menu);
        imgCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawer is assigned further down in onCreate; this works because the listener
                // only reads it later, when the close icon is clicked.
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }
            }
        });

        setViewNoNetwork();

        drawer = findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content visible and undimmed behind the open drawer.
        drawer.setScrimColor(getResources().getColor(android.R.color.transparent));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState();

        navView.setNavigationItemSelectedListener(this);
        // Opens the first drawer item's screen at startup; this path also refreshes the badge and
        // the reminder and closes the drawer.
        onNavigationItemSelected(navView.getMenu().getItem(0));

        // Both receivers stay registered from onCreate until onDestroy.
        registerReceiver(receivedNotificationReceiver,
                new IntentFilter(NotificationService.RECEIVED_NOTIFICATION_ACTION));
        registerReceiver(resetNotificationCount,
                new IntentFilter(NotificationFragment.ALL_NOTIFICATIONS_READ));

        createNotificationChannel();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets super.onDestroy still run.
        try {
            unregisterReceiver(receivedNotificationReceiver);
            unregisterReceiver(resetNotificationCount);
        } catch (IllegalArgumentException ex) {
        }
        super.onDestroy();
    }

    /**
     * Fires when NotificationService broadcasts a received notification and recounts unread items
     * from the server.
     */
    BroadcastReceiver receivedNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotificationNumber();
        }
    };

    /**
     * Sets the badge to 0 directly when NotificationFragment reports that everything has been
     * read, without a network call.
     */
    BroadcastReceiver resetNotificationCount = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotiUnread(0);
        }
    };

    /**
     * Fetches the user's whole notification list and counts unread entries, for example isRead
     * values 0, 1, 0 give a badge of 2. On failure the badge keeps its previous value.
     */
    private void loadNotificationNumber() {
        Call<List<NotificationModel1>> callRequest = Network.getInstance()
                .createService(this, RequestInterface.class)
                .getNotificationList(AppSettings.getInstance().getUserId());

        Network.getInstance().request(callRequest, new NetworkResponse<List<NotificationModel1>>() {
            @Override
            public void onSuccess(List<NotificationModel1> notificationModels) {
                int num = 0;
                for (NotificationModel1 model : notificationModels) {
                    if (model.getIsRead() == NOT_READ) {
                        num++;
                    }
                }
                updateNotiUnread(num);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Writes the same count to both the toolbar and the drawer icons. Both icons must be
     * LayerDrawables that contain badge_notification_item, because of the casts. A count of zero
     * is passed on as the text "0".
     */
    private void updateNotiUnread(int num) {
        if (mMenu != null && mDrawer != null) {
            MenuItem itemMenu = mMenu.findItem(R.id.action_notify);
            MenuItem itemDrawer = mDrawer.findItem(R.id.nav_notify);
            Utils.setBadgeCount(this,
                    (LayerDrawable) itemMenu.getIcon(),
                    R.id.badge_notification_item,
                    String.valueOf(num));

            Utils.setBadgeCount(this,
                    (LayerDrawable) itemDrawer.getIcon(),
                    R.id.badge_notification_item,
                    String.valueOf(num));
        }
    }

    /**
     * Back toggles the drawer and never calls super, so this key does not leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Compares versions by removing the dots and parsing the rest as an integer, for example local
     * "1.2.3" becomes 123 and server "1.3.0" becomes 130, so the update icon is shown. Both
     * strings must contain only digits and dots, or parseInt throws.
     */
    public void checkVersion() {
        int currentAppVersionInt = Integer.parseInt(BuildConfig.VERSION_NAME.replace(".", ""));
        RequestManager.getRequestManagerInstance(this)
                .create(RequestInterface.class)
                .getVersion()
                .enqueue(new Callback<VersionModel>() {
                    @Override
                    public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {
                        // A null body leaves the update icon unchanged.
                        if (response.body() != null) {
                            int serverAppVersionInt = Integer.parseInt(response.body().getAndroid().replace(".", ""));
                            if (currentAppVersionInt < serverAppVersionInt) {
                                ivUpdate.setVisibility(View.VISIBLE);
                                ivUpdate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The market scheme opens this package's store listing.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                    }
                                });
                            } else {
                                ivUpdate.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Network failures are ignored and the icon keeps its current state.
                    @Override
                    public void onFailure(Call<VersionModel> call, Throwable t) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These three requests are issued before the user-id check below, so they also go out when
        // no user is stored.
        checkVersion();

        loadNotificationNumber();
        getNotificationReminder();

        // With no stored user, the activity hands off to login and closes.
        if (AppSettings.getInstance().getUserId() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            RequestManager.getRequestManagerInstance(MainActivity.this)
                    .create(RequestInterface.class)
                    .getUserStatus(AppSettings.getInstance().getUserId())
                    .enqueue(new Callback<UserStatusModel>() {
                        @Override
                        public void onResponse(Call<UserStatusModel> call, Response<UserStatusModel> response) {
                            if (response.body() != null) {
                                // A locked or expired account is logged out and sent to login. On
                                // an empty body or a failed request the user stays on this screen.
                                if (response.body().getLock() == Constant.USER_STATUS_BLOCK) {
                                    AppSettings.getInstance().logout();
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (response.body().getExtend() == Constant.USER_STATUS_EXPIRE) {
                                    AppSettings.getInstance().logout();
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserStatusModel> call, Throwable t) {

                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // mMenu is stored and the count reloaded here because the badge can only be drawn once
        // this menu exists.
        mMenu = menu;
        loadNotificationNumber();
        return true;
    }

    /**
     * Maps pager positions 0 to 3 to four fragments and returns null for any other position.
     * getCount returns the tab count given to the constructor.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        int numberOfTabs;

        public SectionsPagerAdapter(FragmentManager fm, int numberOfTabs) {
            super(fm);
            this.numberOfTabs = numberOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new ChamCongFragment();
                case 1:
                    return new XinNghiPhepFragment();
                case 2:
                    return new ReportFragment();
                case 3:
                    return new DoiMatKhauFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return numberOfTabs;
        }
    }

    /**
     * Shared interaction callback from the fragments; it has no effect here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notification action is handled; it swaps in NotificationFragment but does not
        // reload the badge. Every item is still passed on to super.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_notify:
                displayItemSelected(new NotificationFragment());
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returning true marks the item as selected; the drawer closes after each choice.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.

        setupItemSelected(menuItem.getItemId());
        drawer.closeDrawer(Gravity.LEFT);
        return true;
    }

    /**
     * Builds the fragment for a drawer id. Logout returns early, so it shows a confirmation dialog
     * and skips the fragment swap and the refreshes below.
     */
    private void setupItemSelected(int id) {
        Fragment fragment = null;

        switch (id) {
            case R.id.nav_checkinout:
                fragment = new ChamCongFragment();
                break;

            case R.id.nav_dayoff:
                fragment = new XinNghiPhepFragment();
                break;

            case R.id.nav_late:
                fragment = new LateFragment();
                break;

            case R.id.nav_salary:
                fragment = SalaryFragment.newInstance();
                break;

            case R.id.nav_report:
                fragment = new ReportFragment();
                break;

            case R.id.nav_changepass:
                fragment = new DoiMatKhauFragment();
                break;

            case R.id.nav_notify:
                fragment = new NotificationFragment();
                break;

            case R.id.nav_logout:
                logout();
                return;
        }
        // After every screen change the badge and the shift reminder are reloaded from the server.
        displayItemSelected(fragment);
        loadNotificationNumber();
        getNotificationReminder();
    }

    /**
     * Replaces whatever is in frame_container and logs a select-content analytics event named
     * after the fragment class.
     */
    private void displayItemSelected(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.frame_container, fragment);
        // Allows the commit even after the activity state has been saved, at the cost that the
        // change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        Bundle bundle = new Bundle();
        // Every screen uses the same item id; ITEM_NAME tells them apart.
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 1001);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "fragment");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fragment.getClass().getSimpleName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Asks the server for the next shift reminder and schedules it, unless it is the one already
     * stored.
     */
    private void getNotificationReminder() {
        Call<NotificationReminder> callRequest = Network.getInstance()
                .createService(this, RequestInterface.class)
                .getNotificationReminder(AppSettings.getInstance().getUserId());

        Network.getInstance().request(callRequest, new NetworkResponse<NotificationReminder>() {
            @Override
            public void onSuccess(NotificationReminder reminder) {
                // Converts the server's date-time text, in the pattern dd/MM/yyyy HH:mm, to
                // milliseconds before the comparison and the scheduling.
                reminder.setTime(Utils.getMilliSecondsFromString(reminder.getHour(), "dd/MM/yyyy HH:mm"));
                // Scheduling happens only when the reminder differs from the stored one, so
                // repeated resumes do not schedule it again; the new reminder is then stored for
                // the next comparison.
                if (!reminder.equals(AppSettings.getInstance().getNotificationReminder())) {
                    Utils.setNotificationScheduler(MainActivity.this, reminder);
                    AppSettings.getInstance().setNotificationReminder(reminder);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Play Core calls this as the flexible update progresses; once the download is complete the
     * user is offered a restart.
     */
    @Override
    public void onStateUpdate(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            notifyUpdateApp();
        }
    }

    /**
     * Creates the update manager, registers this activity for install-state callbacks, and asks
     * whether an update is available. If one is, it shows the same update icon that checkVersion
     * uses, with a click that starts the update flow.
     */
    private void initUpdateApp() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(this);

        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() ==
                        UpdateAvailability.UPDATE_AVAILABLE
                ) {
                    ImageView imgUpdateApp = findViewById(R.id.app_bar_main_iv_update);
                    imgUpdateApp.setVisibility(View.VISIBLE);
                    imgUpdateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestUpdateApp(appUpdateInfo);
                        }
                    });
                }
            }
        });
    }

    private void requestUpdateApp(AppUpdateInfo result) {
        try {
            // Request code RC_APP_UPDATE must match the check in onActivityResult. FLEXIBLE downloads in
            // the background while the app stays usable.
            appUpdateManager.startUpdateFlowForResult(
                    result,
                    AppUpdateType.FLEXIBLE,
                    this,
                    Constant.RC_APP_UPDATE
            );
        } catch (IntentSender.SendIntentException e) {
            // If the flow cannot start, the error is only logged and the icon stays visible.
            e.printStackTrace();
        }
    }

    /**
     * Shows a snackbar anchored to the drawer that stays until acted on. Its action installs the
     * downloaded update and unregisters this activity as the install-state listener.
     */
    private void notifyUpdateApp() {
        Snackbar snackbar =
                Snackbar.make(
                        drawer,
                        R.string.restart_to_update,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.restart_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appUpdateManager.completeUpdate();
                                appUpdateManager.unregisterListener(MainActivity.this);
                            }
                        });
        snackbar.setActionTextColor(
                ContextCompat.getColor(this, R.color.colorPrimary)
        );
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.RC_APP_UPDATE) {
            // Any result other than OK for the update request, including the user cancelling,
            // shows the failure toast.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, getString(R.string.update_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that back or an outside tap cannot dismiss. Confirming
     * logs out and opens login only if a user id is still stored; cancelling just closes the
     * dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Đăng xuất");
        builder.setMessage("Bạn có thật sự muốn đăng xuất?");

        builder.setCancelable(false);
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppSettings.getInstance().getUserId() != null) {
                    AppSettings.getInstance().logout();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });

        builder.setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = Constant.CHANNEL_ID;
            String myChannel = "myChannel";
            String description = "You gotta listen";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, myChannel, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists performs no new operation, so running
            // this on every onCreate does no harm.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A copy is passed, so whatever adjustFontScale changes on it leaves the framework's
        // configuration object untouched.
        Utils.adjustFontScale(new Configuration(configuration), this);
    }
}
