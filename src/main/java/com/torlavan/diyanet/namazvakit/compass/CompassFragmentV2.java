/*
 * Drives a direction compass screen: fused location fixes give the bearing to a fixed coordinate,
 * and sensor callbacks turn a dial and show a degree text relative to that bearing. onCreateView
 * binds the views, then init loads images, shows the loading state and connects a Google API
 * client whose onConnected calls getLocation to request updates. Each fix passes through
 * onLocationChanged to calculateRotation, which stores mBearing and swaps the loading views for
 * the compass; a 15-second timer and a GPS check choose the other two states. onSensorChanged
 * shares currentDegree, mBearing and normalizeDegree with generateRandomRect, which the
 * KenBurnsView transition generator calls to pan a panorama by heading while the device is tilted.
 * isLocked, toggled by the panorama button, stops tilt from showing or hiding that panorama.
 */
package com.torlavan.diyanet.namazvakit.compass;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.RectF;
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

public class CompassFragmentV2 extends BaseFragment implements LocationListener, SensorChangedListener {

    private static final int TITLE = R.string.title_activity_compass;
    private View view;
    private AppCompatActivity activity;

    private CompassBarListener mCompassBarListener;

    /**
     * End angle of the last dial animation, kept unwrapped; each new animation starts from it and
     * generateRandomRect reads it negated as the heading.
     */
    private float currentDegree = 0f;
    /**
     * Added to every sensor heading: 0 in portrait, 90 in landscape; any other orientation keeps
     * the previous value.
     */
    private float normalizeDegree = 0f;

    private ProgressDialog progressDialog;
    /**
     * Bearing from the latest fix to kaabaLocation; 0 until the first fix arrives.
     */
    float mBearing;
    private Location mLastLocation;
    private Location kaabaLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    @Bind(R.id.wifiView)
    LinearLayout wifiView;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.kabeRotate)
    RelativeLayout kaabaLayer;
    @Bind(R.id.rotate)
    RelativeLayout kuzey;
    @Bind(R.id.compass_textview_degree)
    TextView mTextViewDegree;
    @Bind(R.id.compassPanel)
    RelativeLayout compassPanel;
    @Bind(R.id.rotateImg)
    KenBurnsView rotateImg;
    @Bind(R.id.degreeLayout)
    LinearLayout degreeLayout;
    @Bind(R.id.panoramaBtn)
    ImageButton panoramaBtn;
    @Bind(R.id.imageView1)
    ImageView imageView1;
    @Bind(R.id.imageView2)
    ImageView imageView2;
    @Bind(R.id.arrow)
    ImageView arrow;

    private CompassSensorManager compassSensorManager;

    // KenBurns
    private Transition mLastGenTrans;
    private RectF mLastDrawableBounds;
    /**
     * Milliseconds per panorama transition, so rectangles that track the heading are generated in
     * quick succession.
     */
    private long mTransitionDuration = 50;
    private Interpolator mTransitionInterpolator;

    /**
     * True once the user has fixed the panorama state with panoramaBtn; tilt then no longer shows
     * or hides it.
     */
    private boolean isLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_compass, container, false);
        // Must run before init, which reads the bound views; binding goes through the generated
        // ViewBinder.
        ButterKnife.bind(this, view);

        // The fragment passes itself as the listener, so readings arrive in onSensorChanged.
        compassSensorManager = new CompassSensorManager(getActivity(), this);

        initToolbar();
        init();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sensor listening follows the visible lifetime, while the location client is only
        // disconnected in onDestroy.
        compassSensorManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        compassSensorManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the tablet container is resized: its width is reset to the layout_width dimension
        // of the new configuration, centred and full height.
        RelativeLayout tabletLayout = (RelativeLayout) view.findViewById(R.id.tabletLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.layout_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);

        // Same mapping as in init, so landscape headings keep getting 90 added after a rotation.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalizeDegree = 0;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            normalizeDegree = 90;
        }
    }

    /**
     * Requires mGoogleApiClient to be connected, so it is called from onConnected, and again by
     * MainActivity once a requested permission is granted. Without permission it asks for it and
     * requests no updates.
     */
    public void getLocation() {

        if (PermissionUtil.with(getActivity()).isLocationPermissionGranted()) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            // With GPS off, updates are still requested but the GPS message replaces the loading
            // view; a later fix hides it again in calculateRotation.
            if (!DeviceUtil.isGpsActive(getActivity())) {
                showConnectionProblemView();
            }
        } else {
            PermissionUtil.with(getActivity()).requestPermissionForLocation(arrow);
        }
    }

    private void calculateRotation(Location location) {
        // bearingTo gives the initial bearing in degrees east of true north, from -180 to 180;
        // onSensorChanged and generateRandomRect reuse the stored value.
        mBearing = location.bearingTo(kaabaLocation);
        kaabaLayer.setRotation(mBearing);

        // Every fix, including one after the timeout or the GPS message, switches to the compass
        // state.
        compassPanel.setVisibility(View.VISIBLE);
        degreeLayout.setVisibility(View.VISIBLE);
        panoramaBtn.setVisibility(View.VISIBLE);
        wifiView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.INVISIBLE);

        // progressDialog is created in init, so this needs init to have run; later fixes find it
        // already dismissed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void init() {
        mTransitionInterpolator = new LinearInterpolator();

        Glide.with(this).load(R.drawable.kabe360).crossFade().into(rotateImg);

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalizeDegree = 0;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            normalizeDegree = 90;
        }
        rotateImg.setTransitionGenerator(new TransitionGenerator() {
            @Override
            public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {
                RectF srcRect = null;

                boolean firstTransition = (mLastGenTrans == null);
                boolean drawableBoundsChanged = true;
                boolean viewportRatioChanged = true;
                RectF dstRect = null;

                if (!firstTransition) {
                    dstRect = mLastGenTrans.getDestinyRect();
                    drawableBoundsChanged = !drawableBounds.equals(mLastDrawableBounds);
                    // The viewport is compared with the last destination, which was cut to the
                    // earlier viewport's ratio.
                    viewportRatioChanged = !haveSameAspectRatio(dstRect, viewport);
                }

                // A fresh start uses the heading-independent isFirst rectangle; otherwise the pan
                // continues from the last destination so consecutive transitions join without a
                // jump.
                if (firstTransition || drawableBoundsChanged || viewportRatioChanged) {
                    srcRect = generateRandomRect(drawableBounds, viewport, true);
                } else {
                    srcRect = dstRect;
                }

                // The destination always follows the current heading.
                dstRect = generateRandomRect(drawableBounds, viewport, false);
                mLastGenTrans = new Transition(srcRect, dstRect, mTransitionDuration,
                        mTransitionInterpolator);
                // Copied so the next call compares against the bounds seen now.
                mLastDrawableBounds = new RectF(drawableBounds);

                return mLastGenTrans;
            }
        });

        Glide.with(getActivity()).load(R.drawable.pusulabg).crossFade().into(imageView1);
        Glide.with(getActivity()).load(R.drawable.pusulakd).crossFade().into(imageView2);
        Glide.with(getActivity()).load(R.drawable.arrowgreen).crossFade().into(arrow);

        mCompassBarListener = new CompassBarListener();

        // Start state: only the loading layout and the dialog show until a fix, the GPS message or
        // the timeout changes it.
        compassPanel.setVisibility(View.GONE);
        degreeLayout.setVisibility(View.GONE);
        panoramaBtn.setVisibility(View.GONE);
        wifiView.setVisibility(View.GONE);

        kaabaLocation = new Location("Kabaa");
        kaabaLocation.setLatitude(21.422492);
        kaabaLocation.setLongitude(39.826178);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // Updates are wanted every 10 s and never faster.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        progressDialog.setMessage(getString(R.string.location_find));
        progressDialog.show();
        loadingLayout.setVisibility(View.VISIBLE);

        // A recreated view builds a new client, so the one of the earlier view is let go first.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        // Location için builder yaptık.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        getLocation();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // After 15 s without a fix, the dialog is dropped but the loading layout stays visible,
        // unless the GPS message is up. Updates keep running, so a later fix still shows the
        // compass.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A visible wifiView means getLocation already showed the GPS message, which is
                // left in place.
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
        // Requires an AppCompatActivity host that has a support action bar.
        activity.getSupportActionBar().setTitle(TITLE);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host put in this menu, so only the compass menu items
        // show.
        menu.clear();
        inflater.inflate(R.menu.menu_compass, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case R.id.item_info:
                actionInfo();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    private void actionInfo() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(getString(R.string.title_compass_info));
        dialog.setContentView(R.layout.dialog_compass);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final ImageView gifView = (ImageView) dialog.findViewById(R.id.gifView);
        // Both caches are skipped, so the GIF is decoded from the raw resource each time the
        // dialog opens.
        Glide.with(getActivity()).load(R.raw.compass_gif).asGif().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(gifView);
        dialog.show();
    }

    private void showConnectionProblemView() {
        // Leaves only the GPS message visible; a later fix undoes this in calculateRotation.
        compassPanel.setVisibility(View.GONE);
        degreeLayout.setVisibility(View.GONE);
        panoramaBtn.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        wifiView.setVisibility(View.VISIBLE);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // mLastLocation is set after the views switch; the 15 s timer only checks it for null.
        calculateRotation(location);
        mLastLocation = location;
    }

    @Override
    public void onSensorChanged(float degree, float verticalDegree) {
        // Example: a landscape heading of 30 becomes 120 before the text and the dial use it.
        degree += normalizeDegree;
        // The text shows the whole-degree result of CompassBarListener.calculate for the adjusted
        // heading and mBearing.
        mTextViewDegree.setText(String.format("%d°", mCompassBarListener.calculate(degree, mBearing)));
        // The dial turns opposite to the heading around its own centre, so north stays fixed on
        // screen; fillAfter keeps the final angle. The target is moved by whole turns to within
        // 180 degrees of the previous one, so crossing north is a small step.
        float target = currentDegree + ((-degree - currentDegree) % 360 + 540) % 360 - 180;
        // Example: currentDegree 350, heading 5: (-5 - 350) % 360 = -355, +540 = 185, % 360 = 185,
        // -180 = 5, so target is 355, a 5-degree turn instead of 355.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                target,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(210);
        ra.setFillAfter(true);
        kuzey.startAnimation(ra);
        // Stored unwrapped, so after several full turns it can lie outside -360 to 360.
        currentDegree = target;

        if (!isLocked) {
            // Pitch below -50 shows the panorama, anything else hides it; the visibility checks
            // avoid resetting the background on every reading.
            if (verticalDegree < -50) {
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

    @OnClick(R.id.panoramaBtn)
    void onPanoramaClick() {
        // A tap on a visible panorama hides it and locks; otherwise the tap toggles the lock,
        // dimmed to 0.3 alpha while locked, and unlocking lets tilt decide again from the next
        // reading.
        if (rotateImg.getVisibility() == View.VISIBLE) {
            rotateImg.setVisibility(View.GONE);
            panoramaBtn.setBackgroundResource(R.drawable.kabe_pusula_1);
            isLocked = true;
            panoramaBtn.setAlpha(0.3f);
        } else {
            if (isLocked) {
                panoramaBtn.setAlpha(1.0f);
                isLocked = false;
            } else {
                panoramaBtn.setAlpha(0.3f);
                isLocked = true;
            }
        }

    }


    private RectF generateRandomRect(RectF drawableBounds, RectF viewportRect, boolean isFirst) {

        RectF maxCrop;

        float drawableRatio = getRectRatio(drawableBounds);
        float viewportRectRatio = getRectRatio(viewportRect);

        // maxCrop is the largest rectangle of the viewport's shape inside the drawable. Example:
        // drawable 2000x500, viewport 400x400: ratio 4 > 1, so the crop is 500x500.
        if (drawableRatio > viewportRectRatio) {
            maxCrop = new RectF(0, 0, (viewportRect.width() / viewportRect.height()) * drawableBounds.height(),
                    drawableBounds.height());
        } else {
            maxCrop = new RectF(0, 0, drawableBounds.width(),
                    (viewportRect.height() / viewportRect.width()) * drawableBounds.width());
        }

        float cropWidth = maxCrop.width();
        float cropHeight = maxCrop.height();

        // Slack left for panning: 1500 across and 0 down in the example.
        int widthDiff = (int) (drawableBounds.width() - cropWidth);
        int heightDiff = (int) (drawableBounds.height() - cropHeight);

        // Heading relative to mBearing, taken from the dial angle, which is negated because the
        // dial turns opposite to the heading.
        int degree = mCompassBarListener.calculate(-currentDegree, mBearing);

        // The whole horizontal slack spans 360 degrees: about 4.17 px per degree in the example.
        float pixelPerDegree = widthDiff / 360.0f;
        // Top equals the full vertical slack, so the crop sits at the drawable's bottom edge when
        // the bounds start at zero.
        int topCoordinate = heightDiff;

        int offset = -270;
        // Reference start, 750 - 270 = 480 in the example; isFirst rectangles always start here.
        int leftCoordinateRight = (widthDiff / 2) + offset;

        int leftCoordinateLeft;

        // Skipping the modulo without slack avoids an int division by zero; pixelPerDegree is then
        // 0, so the start equals leftCoordinateRight. Example: degree 90 gives 480 - 375 = 105;
        // degree 180 gives -270, wrapped to 1230.
        if (widthDiff != 0) {
            // Java's % keeps the sign, so widthDiff is added before a second modulo to wrap a
            // negative start to the far side.
            leftCoordinateLeft = (((int) (leftCoordinateRight - (degree * pixelPerDegree))) % widthDiff + widthDiff) % widthDiff;
        } else {
            leftCoordinateLeft = (int) (leftCoordinateRight - (degree * pixelPerDegree));
        }

        // Both rectangles keep the crop size; only the left edge differs.
        return (isFirst ? new RectF(leftCoordinateRight, topCoordinate, leftCoordinateRight + cropWidth, topCoordinate + cropHeight) :
                new RectF(leftCoordinateLeft, topCoordinate, leftCoordinateLeft + cropWidth, topCoordinate + cropHeight)
        );
    }

    /**
     * Rounds rather than cuts: 1.23456 at precision 3 gives round(1234.56) = 1235, then 1.235.
     */
    public float truncate(float number, int precision) {
        float prec = (float) Math.pow(10, precision);
        return Math.round(number * prec) / prec;
    }

    public boolean haveSameAspectRatio(RectF srcRect, RectF dstRect) {
        // Ratios are rounded to three decimals, then may differ by up to 0.01, so 1.777 and 1.786
        // count as equal.
        float srcRectRatio = truncate(getRectRatio(srcRect), 3);
        float dstRectRatio = truncate(getRectRatio(dstRect), 3);

        boolean haveSameRatio = Math.abs(srcRectRatio - dstRectRatio) <= 0.01f;
        return haveSameRatio;
    }

    public float getRectRatio(RectF rect) {
        // A zero-height rectangle gives infinity or NaN under float division.
        return rect.width() / rect.height();
    }

}
