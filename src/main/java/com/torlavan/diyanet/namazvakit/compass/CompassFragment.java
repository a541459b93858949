/*
 * Shows a qibla compass. The orientation sensor drives a rotating compass rose and a degree
 * readout, and fused location updates give the bearing from the current fix to a fixed
 * kaabaLocation, which rotates kaabaLayer. onCreateView binds the views and runs init, which sets
 * up the sensor manager, the Google API client and a 15 s fallback. onResume and onPause register
 * and unregister the sensor listener, and onDestroy disconnects the client. Tilting the phone far
 * enough shows a KenBurnsView panorama whose window a custom transition generator moves from the
 * heading and bearing, and the panorama button locks or unlocks that tilt behaviour.
 */
package com.torlavan.diyanet.namazvakit.compass;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.flaviofaria.kenburnsview.TransitionGenerator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

/**
 * Receives the sensor and fused-location callbacks itself. Both are registered from the main
 * thread, so they touch the bound views directly.
 */
public class CompassFragment extends BaseFragment implements SensorEventListener, LocationListener {
    private static final int TITLE = R.string.title_activity_compass;

    /**
     * currentDegree holds the end angle of the last compass animation. normalizeDegree is 0 in
     * portrait and 90 in landscape and is added to each azimuth reading.
     */
    private float currentDegree = 0f, normalizeDegree = 0;
    /**
     * Bearing in degrees from the latest fix to kaabaLocation as returned by Location.bearingTo,
     * in the range -180 to 180. It stays 0 until the first fix, and both the readout and the
     * panorama use it.
     */
    float mBearing;
    private Location mLastLocation;
    private Location kaabaLocation;
    private SensorManager mSensorManager;
    @Bind(R.id.kabeRotate) RelativeLayout kaabaLayer;
    @Bind(R.id.rotate) RelativeLayout kuzey;
    @Bind(R.id.loadingLayout) RelativeLayout loadingLayout;
    @Bind(R.id.compass_textview_degree) TextView mTextViewDegree;
    @Bind(R.id.imageView1) ImageView imageView1;
    @Bind(R.id.imageView2) ImageView imageView2;
    @Bind(R.id.arrow) ImageView arrow;
    @Bind(R.id.compassPanel) RelativeLayout compassPanel;
    @Bind(R.id.degreeLayout) LinearLayout degreeLayout;
    @Bind(R.id.wifiView) LinearLayout wifiView;
    @Bind(R.id.rotateImg) KenBurnsView rotateImg;
    @Bind(R.id.panoramaBtn) ImageButton panoramaBtn;
    private ProgressDialog progressDialog;
    private CompassBarListener mCompassBarListener;
    private Interpolator mTransitionInterpolator;
    /**
     * Duration in ms of each panorama transition. KenBurnsView asks the generator for the next
     * transition when one finishes, so at 50 ms the window is recomputed from the heading many
     * times a second.
     */
    private long mTransitionDuration = 50;
    /**
     * mLastDrawableBounds and mLastGenTrans hold the generator's previous call, so one
     * transition's end can become the next one's start.
     */
    private RectF mLastDrawableBounds;
    private View view;
    private Transition mLastGenTrans;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private AppCompatActivity activity;
    /**
     * When true, tilting no longer shows or hides the panorama, and only onPanoramaClick changes
     * this flag.
     */
    private boolean isLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_compass, container, false);
        // Binding must come before init, which reads and changes the bound views.
        ButterKnife.bind(this, view);

        // initToolbar assumes the host is an AppCompatActivity with a support action bar; any
        // other host fails on the cast or on the null bar.
        initToolbar();
        init();

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // TYPE_ORIENTATION reports azimuth in values[0] and pitch in values[1], both in degrees.
        // mSensorManager is set by init in onCreateView, which runs before onResume.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override public void onPause() {
        super.onPause();
        // Stops heading updates and rose animations while the fragment is paused.
        mSensorManager.unregisterListener(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The client is connected in onCreateView and disconnected here (or when a recreated view
        // replaces it); location updates are never removed explicitly.
        mGoogleApiClient.disconnect();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds tabletLayout's params on each configuration change: a fixed width from
        // resources, full height, centred horizontally.
        RelativeLayout tabletLayout = (RelativeLayout) view.findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width),
                RelativeLayout.LayoutParams.MATCH_PARENT);//this is layout height
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);

        // Orientation is read from the current resources, not from newConfig. Any value other than
        // portrait or landscape keeps the previous offset.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalizeDegree = 0.0f;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            normalizeDegree = 90.0f;
        }
    }

    public void getLocation() {
        // Updates start only once permission is granted; after a request MainActivity calls this
        // again when the permission is granted.
        if (PermissionUtil.with(getActivity()).isLocationPermissionGranted()) {
            // Updates arrive in onLocationChanged at the 10 s interval set in init. The GPS check
            // only chooses the view: with GPS off the connection-problem view is shown, but
            // updates stay requested.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            if (!DeviceUtil.isGpsActive(getActivity())) {
                showConnectionProblemView();
            }
        } else {
            PermissionUtil.with(getActivity()).requestPermissionForLocation(arrow);
        }
    }

    private void calculateRotation(Location loc) {
        // bearingTo gives the initial great-circle bearing east of true north, for example 135
        // when the target lies to the south-east of the fix.
        mBearing = loc.bearingTo(kaabaLocation);
        kaabaLayer.setRotation(mBearing);

        // A fix switches from the loading state to the compass, whatever state the timeout or the
        // GPS check left: the panel, the readout and the panorama button become visible, and the
        // loading and connection-problem views are hidden.
        compassPanel.setVisibility(View.VISIBLE);
        degreeLayout.setVisibility(View.VISIBLE);
        panoramaBtn.setVisibility(View.VISIBLE);
        wifiView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.INVISIBLE);

        // The dialog may already be closed by the 15 s fallback or the GPS check, hence the test.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void init() {
        // Linear interpolation keeps the panorama moving at constant speed within each short
        // transition.
        mTransitionInterpolator = new LinearInterpolator();
        Glide.with(this).load(R.drawable.kabe360).crossFade().into(rotateImg);

        // Example: in landscape an azimuth of 10 later becomes a heading of 100.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalizeDegree = 0.0f;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            normalizeDegree = 90.0f;
        }

        // The generator chains transitions. The next start is the previous destination unless this
        // is the first call, the drawable bounds changed, or the viewport's aspect ratio no longer
        // matches that destination; in those cases it starts from the heading-independent rect.
        // The destination always follows the current heading and bearing.
        rotateImg.setTransitionGenerator(new TransitionGenerator() {
            @Override
            public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {
                boolean firstTransition = mLastGenTrans == null;

                boolean drawableBoundsChanged = false;
                boolean viewportRatioChanged = false;
                RectF srcRect = null;

                if (!firstTransition) {
                    srcRect = mLastGenTrans.getDestinyRect();
                    drawableBoundsChanged = !drawableBounds.equals(mLastDrawableBounds);
                    // Ratios are compared after rounding and within 0.01, so tiny float
                    // differences do not restart the chain.
                    viewportRatioChanged = !haveSameAspectRatio(srcRect, viewport);
                }
                if ((srcRect == null) || drawableBoundsChanged || viewportRatioChanged) {
                    srcRect = generateRandomRect(drawableBounds, viewport, true);
                }
                RectF dstRect = generateRandomRect(drawableBounds,viewport,false);
                mLastGenTrans = new Transition(srcRect, dstRect, mTransitionDuration, mTransitionInterpolator);
                // Copied, so later changes to the rect passed in cannot alter the stored bounds.
                mLastDrawableBounds = new RectF(drawableBounds);
                return mLastGenTrans;
            }
        });

        Glide.with(getActivity()).load(R.drawable.pusulabg).crossFade().into(imageView1);
        Glide.with(getActivity()).load(R.drawable.pusulakd).crossFade().into(imageView2);
        Glide.with(getActivity()).load(R.drawable.arrowgreen).crossFade().into(arrow);

        // Both onSensorChanged and generateRandomRect call calculate on this, so it must exist
        // before onResume registers the sensor.
        mCompassBarListener = new CompassBarListener();

        mSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);

        // The compass parts stay hidden until calculateRotation handles the first fix.
        compassPanel.setVisibility(View.GONE);
        degreeLayout.setVisibility(View.GONE);
        panoramaBtn.setVisibility(View.GONE);
        wifiView.setVisibility(View.GONE);

        // The fixed target of every bearing calculation; the provider string passed to Location is
        // only a label.
        kaabaLocation = new Location("Kabaa");
        kaabaLocation.setLatitude(21.422492);
        kaabaLocation.setLongitude(39.826178);

        progressDialog = new ProgressDialog(getActivity());
        // Not cancellable, so it closes only through calculateRotation, showConnectionProblemView
        // or the timeout.
        progressDialog.setCancelable(false);

        // Both intervals are 10 s at balanced power accuracy, so fixes arrive no more often than
        // every 10 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        progressDialog.setMessage(getString(R.string.location_find));
        progressDialog.show();

        loadingLayout.setVisibility(View.VISIBLE);

        // A recreated view builds a new client, so the one of the earlier view is let go first.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        // onConnected calls getLocation, so updates start only after the client connects. A
        // suspended connection triggers nothing.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override public void onConnected(Bundle bundle) {
                        getLocation();
                    }

                    @Override public void onConnectionSuspended(int i) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // The Handler takes the looper of the thread running onCreateView, the main thread, so the
        // runnable may change views.
        Handler handler = new Handler();
        // After 15 s without a fix, the dialog is dismissed but the loading layout stays shown,
        // unless the GPS message is up. This is not cancelled if the view is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // Skipped once any fix has arrived or the GPS message is showing.
                if (mLastLocation == null && wifiView.getVisibility() != View.VISIBLE) {
                    compassPanel.setVisibility(View.GONE);
                    degreeLayout.setVisibility(View.GONE);
                    panoramaBtn.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    wifiView.setVisibility(View.GONE);

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, 15000);
    }

    private void initToolbar() {
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(TITLE);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
        // Clearing first drops items that other menus added, so only the compass menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_compass, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Only the info item is handled here. Other ids go to the superclass, whose answer
            // tells whether the item was consumed.
            case R.id.item_info:
                actionInfo();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void actionInfo() {
        Dialog dialog;

        // A new dialog is built on each call, so repeated calls, such as several low-accuracy
        // reports, stack dialogs.
        dialog = new Dialog(getActivity());
        dialog.setTitle(getString(R.string.title_compass_info));
        dialog.setContentView(R.layout.dialog_compass);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        ImageView gifView = (ImageView) dialog.findViewById(R.id.gifView);
        // The animated guide loads with memory and disk caching both off, so it is decoded again
        // each time the dialog opens.
        Glide.with(getActivity()).load(R.raw.compass_gif).asGif().skipMemoryCache(true).diskCacheStrategy(
                DiskCacheStrategy.NONE).into(gifView);

        dialog.show();
    }

    @Override public void onSensorChanged(SensorEvent event) {
        // The azimuth is rounded to a whole degree before the orientation offset is added.
        // Example: landscape with azimuth 10.4 gives 10 + 90 = 100.
        float degree = Math.round(event.values[0]) + normalizeDegree;

        // The readout is calculate's whole-number result for the heading and mBearing, followed by
        // a degree sign. mBearing is still 0 before the first fix.
        mTextViewDegree.setText(String.format("%d\u00b0", mCompassBarListener.calculate(degree, mBearing)));

        // Animates from the previous target to the new one around the view centre; fillAfter keeps
        // the final angle, since the view itself is never rotated. The target is moved by whole
        // turns to within 180 degrees of the previous one, so crossing north is a small step.
        float target = currentDegree + ((-degree - currentDegree) % 360 + 540) % 360 - 180;
        // Example: with a previous target of -350 and a heading of 10, (340 % 360 + 540) % 360 -
        // 180 is -20, so the target is -370 and the rose turns 20 degrees rather than 340.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                target,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        // SENSOR_DELAY_GAME delivers events faster than this 210 ms animation, so a new animation
        // starting from the previous target usually replaces one that is still running.
        ra.setDuration(210);
        ra.setFillAfter(true);

        kuzey.startAnimation(ra);
        // Stored as the animation's target (the heading negated, give or take whole turns), so the
        // next animation starts where this one ended.
        currentDegree = target;

        // Pitch below -50 degrees shows the panorama, and anything else hides it. Each branch acts
        // only when the visibility actually changes, so the button background is not reset on
        // every event.
        if (!isLocked) {
            if (event.values[1] < -50) {
                if (rotateImg.getVisibility() != View.VISIBLE) {
                    rotateImg.setVisibility(View.VISIBLE);
                    panoramaBtn.setBackgroundResource(R.drawable.kabe_pusula_2);
                }
            } else {
                if (rotateImg.getVisibility() != View.GONE) {
                    rotateImg.setVisibility(View.GONE);
                    panoramaBtn.setBackgroundResource(R.drawable.kabe_pusula_1);
                }
            }
        }
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Low or medium accuracy opens the info dialog, while high and unreliable readings do not.
        // Each such report opens another dialog.
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            actionInfo();
        }
    }

    private void showConnectionProblemView() {
        // Used when GPS is off. Only the connection-problem view stays visible, and a later fix in
        // calculateRotation hides it again.
        compassPanel.setVisibility(View.GONE);
        degreeLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        panoramaBtn.setVisibility(View.GONE);
        wifiView.setVisibility(View.VISIBLE);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override public void onLocationChanged(Location location) {
        // The bearing is applied before mLastLocation is stored; the fallback runnable only tests
        // mLastLocation for null.
        calculateRotation(location);
        mLastLocation = location;
    }

    @SuppressWarnings("WeakerAccess")
    @OnClick(R.id.panoramaBtn) void onPanoramaClick() {
        // If the panorama is visible, a click hides it and locks, dimming the button. If it is
        // hidden and locked, a click unlocks at full opacity; if it is hidden and unlocked, a
        // click locks and dims. While locked, onSensorChanged leaves the panorama as it is.
        if (rotateImg.getVisibility() == View.VISIBLE) {
            rotateImg.setVisibility(View.GONE);
            panoramaBtn.setBackgroundResource(R.drawable.kabe_pusula_1);
            isLocked = true;
            panoramaBtn.setAlpha(0.3f);
        } else {
            if (isLocked) {
                panoramaBtn.setAlpha(1f);
                isLocked = false;
            } else {
                panoramaBtn.setAlpha(0.3f);
                isLocked = true;
            }
        }
    }

    /**
     * The result has no randomness. It takes the largest window with the viewport's aspect ratio
     * that fits in the drawable, places it horizontally from the heading when isFirst is false or
     * at a fixed offset when true, and always bottom-aligns it.
     */
    private RectF generateRandomRect(RectF drawableBounds, RectF viewportRect, boolean isFirst) {
        RectF maxCrop;
        float ratioDrawable = getRectRatio(drawableBounds);
        float ratioViewport = getRectRatio(viewportRect);

        // Example: a 2000x500 drawable and a 400x200 viewport give ratios 4 and 2, so newWidth is
        // 500/200*400 = 1000. That gives a 1000x500 crop with widthDifference 1000 and
        // heightDifference 0.
        if (ratioDrawable > ratioViewport) {
            // crop left and right
            float newWidth = (drawableBounds.height() / viewportRect.height()) * viewportRect.width();
            maxCrop = new RectF(0, 0, newWidth, drawableBounds.height());
        } else {
            // crop top and bottom
            float newHeight = (drawableBounds.width() / viewportRect.width()) * viewportRect.height();
            maxCrop = new RectF(0, 0, drawableBounds.width(), newHeight);
        }
        float widthCrop = maxCrop.width();
        float heightCrop = maxCrop.height();

        // The free space is cast to int, dropping fractions. One of the two differences is 0 up to
        // rounding, depending on the branch taken.
        int widthDifference = (int) (drawableBounds.width() - widthCrop);
        int heightDifference = (int) (drawableBounds.height() - heightCrop);

        if (!isFirst) {
            // Uses the heading last applied to the rotation animation (currentDegree holds its
            // negation, give or take whole turns, which the wrap below absorbs) together with the
            // bearing to the Kaaba, so each panorama frame follows the compass.
            int degree = mCompassBarListener.calculate(-currentDegree, mBearing);

            // Spreads the free width over a full turn, in pixels per degree.
            float scale = widthDifference / 360f;
            // The window offset for a degree of 0: half the free width less a fixed 270.
            int alignWithKaba = (widthDifference / 2) - 270;

            int startValue;
            // Zero free width takes the other branch because an int remainder by zero throws
            // ArithmeticException; scale is then 0 as well.
            if (widthDifference != 0) {
                // The modulo keeps the start offset within 0..widthDifference, so the window wraps
                // around the panorama instead of drifting off it; adding widthDifference before the
                // second modulo turns Java's negative remainders into positive offsets.
                // Example: widthDifference 1440 gives scale 4 px per degree, so degree 90 shifts
                // the window 360 px.
                startValue = ((int) (alignWithKaba - (degree * scale)) % widthDifference + widthDifference) % widthDifference;
            } else {
                startValue = (int) (alignWithKaba - (degree * scale));
            }

            // Example: widthDifference 1440 and degree 135 give 450 - 540 = -90, which wraps to
            // 1350, so the window runs from 1350 to 1350 + widthCrop.
            return new RectF(startValue, heightDifference, widthCrop + startValue, heightCrop + heightDifference);
        } else {
            int alignWithKaba = (widthDifference / 2) - 270;

            // The chain's restart rect ignores heading and bearing, so the first frame sits at the
            // fixed offset until the transition moves it.
            return new RectF(alignWithKaba, heightDifference, widthCrop + alignWithKaba, heightCrop + heightDifference);
        }
    }

    public float truncate(float value, int precision) {
        // Rounds to the given number of decimals. Example: 1.77777 with precision 3 becomes
        // 1777.77, rounds to 1778 and returns 1.778.
        float scale = (float) Math.pow(10, precision);
        value = value * scale;
        return Math.round(value) / scale;
    }

    /**
     * Tells you if two RectF have the same aspect ratio
     */
    public boolean haveSameAspectRatio(RectF r1, RectF r2) {
        // Ratios are rounded to three decimals and then accepted within 0.01, so 1.778 and 1.770
        // count as equal.
        float a1 = truncate(getRectRatio(r1), 3);
        float a2 = truncate(getRectRatio(r2), 3);
        return (Math.abs(a1 - a2) <= 0.01f);
    }

    /**
     * Returns the aspect ratio of a RectF
     */
    public float getRectRatio(RectF rect) {
        // Float division, so a zero-height rect yields infinity or NaN instead of throwing.
        return rect.width() / rect.height();
    }
}
