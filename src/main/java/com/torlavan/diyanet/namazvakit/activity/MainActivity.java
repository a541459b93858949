/*
 * Hosts the app's single-frame navigation: a drawer menu, a toolbar and a content frame that holds
 * one screen fragment at a time. Drawer selections, home-screen shortcuts and the back button all
 * set targetFragment and pass it to openFragment, which swaps the frame content with a fade.
 * targetFragment is the shared record of the chosen screen, and back presses exit only when it is
 * HomeFragment. Permission results and one activity result are forwarded to whichever fragment is
 * showing, so it can resume work that needed the permission.
 */
package com.torlavan.diyanet.namazvakit.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.about.AboutFragment;
import com.torlavan.diyanet.namazvakit.apps.AppsFragment;
import com.torlavan.diyanet.namazvakit.baseclass.BaseMainActivityNoAction;
import com.torlavan.diyanet.namazvakit.compass.CompassFragment;
import com.torlavan.diyanet.namazvakit.compass.CompassFragmentV2;
import com.torlavan.diyanet.namazvakit.editlocation.EditLocationFragment;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.HomeFragment;
import com.torlavan.diyanet.namazvakit.home.helper.ScreenBgHelper;
import com.torlavan.diyanet.namazvakit.home.interfaces.ShortCutClickListener;
import com.torlavan.diyanet.namazvakit.mosque.FindMosqueFragment;
import com.torlavan.diyanet.namazvakit.praylisten.PrayListenFragment;
import com.torlavan.diyanet.namazvakit.praytime.PrayTimesFragment;
import com.torlavan.diyanet.namazvakit.religiousdays.ReligiousDaysFragment;
import com.torlavan.diyanet.namazvakit.reminder.ReminderSettingsFragment;
import com.torlavan.diyanet.namazvakit.settings.SettingsFragment;
import com.torlavan.diyanet.namazvakit.util.AppUtil;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends BaseMainActivityNoAction
        implements NavigationView.OnNavigationItemSelectedListener, ShortCutClickListener {

    @Bind(R.id.drawer_layout) DrawerLayout drawer;
    @Bind(R.id.nav_view) NavigationView navigationView;
    @Bind(R.id.coordLayout) CoordinatorLayout coordinatorLayout;
    /**
     * Static, so other classes can reach it without an instance; each onCreate overwrites it with
     * the new activity's content frame.
     */
    public static FrameLayout frame;
    /**
     * Stays null on tablets, since it is looked up only when isTablet is false.
     */
    AppBarLayout appBar;

    /**
     * Last screen requested. It is null after Send feedback, in which case a back press is treated
     * as being off the home screen and opens HomeFragment.
     */
    Fragment targetFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is registered with Fabric before the layout is set.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);
        // ButterKnife binding has to follow setContentView so the drawer, navigation view and
        // coordinator layout can be found.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(!isTablet){ appBar = (AppBarLayout) findViewById(R.id.appBar); }

        frame = (FrameLayout) findViewById(R.id.frame_content);

        setSupportActionBar(toolbar);

        // The two zeros are the open and close description string ids.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // A new HomeFragment is opened on every onCreate, whether or not a saved state was passed
        // in.
        targetFragment = new HomeFragment();
        openFragment(targetFragment);
    }

    /**
     * The parameter shadows the field of the same name; callers set the field first and then pass
     * it in.
     */
    private void openFragment(final Fragment targetFragment) {

        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        Fragment current = getFragmentManager().findFragmentById(R.id.frame_content);

        // Before the home screen is shown, ScreenBgHelper's list is shuffled for the stored theme
        // type and its selector is cleared.
        if(targetFragment instanceof HomeFragment){
            ScreenBgHelper.shuffleList(PrefManager.getThemeType(this));
            ScreenBgHelper.clearSelector();
        }

        // With an empty frame, as on the first call from onCreate, the fragment is placed at once
        // with no delay.
        if(current == null) {
            ft.replace(R.id.frame_content, targetFragment).commit();
        } else {
            // The old fragment is removed at once, and the new one is added 300 ms later so the
            // fade-out can play first. The state may already be saved by then, so the commit
            // allows state loss rather than leave the frame empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ft.replace(R.id.frame_content, targetFragment).commitAllowingStateLoss();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 300);

            // This removal is committed right away, so it runs ahead of the delayed replace posted
            // above even though it comes later in the code.
            getFragmentManager().beginTransaction().remove(current).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns to the home screen from any other screen,
        // and leaves the activity only from the home screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(targetFragment instanceof HomeFragment) {
                super.onBackPressed();
            } else {
                targetFragment = new HomeFragment();
                // Checks the first menu item, which assumes the home entry is first in the drawer
                // menu.
                navigationView.getMenu().getItem(0).setChecked(true);
                openFragment(targetFragment);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // Each case rechecks the permission through PermissionUtil instead of reading
        // grantResults, and does nothing when it was refused.
        switch (requestCode) {
            case PermissionUtil.PERMISSION_FINE_LOCATION: {
                if (PermissionUtil.with(this).isLocationPermissionGranted()){
                    // Only the fragment now in the frame is told; for any fragment type not
                    // listed, the grant is ignored.
                    Fragment current = getFragmentManager().findFragmentById(R.id.frame_content);
                    if(current instanceof HomeFragment) {
                        ((HomeFragment) current).setLocationListener();
                    }
                    else if(current instanceof FindMosqueFragment) {
                        ((FindMosqueFragment) current).setLocationListener();
                    }
                    else if(current instanceof CompassFragment) ((CompassFragment) current).getLocation();
                    else if(current instanceof CompassFragmentV2) ((CompassFragmentV2) current).getLocation();
                }
                break;
            }
            case PermissionUtil.PERMISSION_READ_WRITE_STORAGE: {
                if (PermissionUtil.with(this).isWritePermissionGranted()){
                    Fragment current = getFragmentManager().findFragmentById(R.id.frame_content);
                    // A fresh ReminderSettingsFragment replaces the current one so the screen is
                    // rebuilt now that storage access is granted.
                    if(current instanceof ReminderSettingsFragment)
                        openFragment(new ReminderSettingsFragment());
                }
                break;
            }
            case PermissionUtil.PERMISSION_CAMERA: {
                if (PermissionUtil.with(this).isCameraPermissionGranted()){
                    Fragment current = getFragmentManager().findFragmentById(R.id.frame_content);
                    // The camera grant calls goArActivity only if FindMosqueFragment is still the
                    // fragment showing.
                    if(current instanceof FindMosqueFragment)
                        ((FindMosqueFragment)current).goArActivity();
                }
                break;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch(id) {
            case R.id.nav_namaz:
                targetFragment = new HomeFragment();
                break;
            case R.id.nav_location:
                targetFragment = new EditLocationFragment();
                break;
            case R.id.nav_reminder:
                targetFragment = new ReminderSettingsFragment();
                break;
            case R.id.nav_find_mosque:
                targetFragment = new FindMosqueFragment();
                break;
            case R.id.nav_compass:
                // The compass screen depends on the available sensors. An orientation sensor
                // selects CompassFragment; otherwise an accelerometer plus a magnetic field sensor
                // select CompassFragmentV2. Otherwise a dialog says the compass is unavailable and
                // targetFragment is left as it was.
                SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                Sensor accelerometerSensor= sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD );
                Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION );

                if(orientationSensor != null) {
                    targetFragment = new CompassFragment();
                } else if(accelerometerSensor != null && magneticFieldSensor != null) {
                    targetFragment = new CompassFragmentV2();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.title_activity_compass))
                            .setMessage(getString(R.string.compass_not_available))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }

                break;
            case R.id.nav_monthly_times:
                targetFragment = new PrayTimesFragment();
                break;
            case R.id.nav_religious_days:
                targetFragment = new ReligiousDaysFragment();
                break;
            case R.id.nav_listen:
                targetFragment = new PrayListenFragment();
                break;
            case R.id.nav_apps:
                targetFragment = new AppsFragment();
                break;
            case R.id.nav_feedback:
                // Feedback opens an email chooser instead of a screen, so targetFragment is
                // cleared to skip openFragment below.
                targetFragment = null;
                sendFeedback();
                break;
            case R.id.nav_settings:
                targetFragment = new SettingsFragment();
                break;
            case R.id.nav_about:
                targetFragment = new AboutFragment();
                break;
        }

        if(targetFragment != null) {
            openFragment(targetFragment);
        }

        // On phones the app bar is expanded so the new screen starts with the toolbar fully shown.
        if(!isTablet) {expandToolbar();}

        // Returning true marks the tapped item as the selected one in the drawer.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only for request code 3000 with RESULT_OK, and only while the screen last chosen is
        // SettingsFragment, whose Google API client is then connected.
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            if(targetFragment instanceof SettingsFragment) {
                ((SettingsFragment) targetFragment).getGoogleApiClient().connect();
            }
        }
    }

    @Override
    public void onShortcutClicked(Fragment fragment) {
        // Shortcuts set targetFragment too, so back from the opened screen returns to the home
        // screen.
        targetFragment = fragment;
        openFragment(targetFragment);
    }

    /**
     * appBar must be non-null, so this is called only when isTablet is false. Expansion is
     * requested only when the app bar's layout params carry a behavior.
     */
    public void expandToolbar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            // Expand the AppBar
            appBar.setExpanded(true);
        }
    }

    /**
     * Builds the same email intent as AboutFragment's feedback handlers, with this activity as the
     * context for the app version.
     */
    private void sendFeedback(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_mail_subject) + getString(R.string.about_feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\nOS Version : " + android.os.Build.VERSION.RELEASE
                + "\nApp Version : " + AppUtil.getAppVersion(this)
                + "\nDevice : " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.about_send_mail)));
    }
}
