/*
 * Shows one location's prayer-time screen: a reorderable list of the current day's entries, a live
 * countdown to the next target time, and a background image chosen per target. loadViews finds
 * today's index in the screen's day list, builds ScreenAdapter behind a drag-and-drop wrapper, and
 * calls initModule, which creates a TimeListener and a Handler loop that onResume starts. Each
 * tick in onTimeTick recomputes the day index and updates the countdown. It then either lets the
 * listener keep listening or rebuilds the module when the day or target changes. TimeListener
 * calls the onTarget* methods, which all lead into setTargetBackground with an index from 0 to 6.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.adapter.ScreenAdapter;
import com.torlavan.diyanet.namazvakit.home.helper.ScreenBgHelper;
import com.torlavan.diyanet.namazvakit.home.helper.TimeListener;
import com.torlavan.diyanet.namazvakit.home.interfaces.EditClickListener;
import com.torlavan.diyanet.namazvakit.home.interfaces.EditPositionActivity;
import com.torlavan.diyanet.namazvakit.home.interfaces.ShortcutEditClickListener;
import com.torlavan.diyanet.namazvakit.home.interfaces.TimeInterface;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.eldenix.scrolling.MaterialScrollingLayout;
import jp.eldenix.scrolling.behavior.ParallaxBehavior;

public class ScreenFragment extends BaseFragment implements TimeInterface, EditClickListener, ShortcutEditClickListener {

    private Screen screen;
    private DBHelper dbHelper;
    private AppCompatActivity activity;

    @Bind(R.id.recyclerView)
    CustomRecyclerView recyclerView;

    @Bind(R.id.countDownTxt)
    TextView countDownTxt;

    @Bind(R.id.countDownTitle)
    TextView countDownTitle;

    @Bind(R.id.countDownLayout)
    RelativeLayout countDownLayout;

    @Bind(R.id.materialScrollingLayout)
    MaterialScrollingLayout materialScrollingLayout;

    @Bind(R.id.image)
    ImageView imageViewBackground;

    private View view;
    private Handler mHandler;
    /**
     * Read from arguments; when true, loadViews dismisses HomeFragment.progressDialog after
     * building the views.
     */
    private boolean isLast = false;
    private Runnable mRunnable;
    /**
     * Starts outside the 0–6 range that setTargetBackground receives, so the first target always
     * counts as a change.
     */
    private int lastTarget = 99;
    private ScreenAdapter adapter;
    private int indexCurrentDay;
    private TimeListener mListener;
    /**
     * Day index seen on the previous tick; onTimeTick compares it with a freshly computed
     * indexCurrentDay to notice a new day.
     */
    private int lastIndexCurrentDay;
    /**
     * Resource id of the background currently shown; starts at 0 and is reloaded into
     * imageViewBackground on configuration changes.
     */
    private int lastImgId;
    private int lastImgColor = Color.BLACK;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Integer> order;

    /**
     * Arguments go in a Bundle so the framework can recreate the fragment with the same Screen and
     * isLast; onCreateView reads them back.
     */
    public static ScreenFragment newInstance(Screen screen, boolean isLast) {
        ScreenFragment fragment = new ScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("screen", screen);
        args.putBoolean("isLast", isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_screen, container, false);
        activity = (AppCompatActivity) getActivity();
        // Views must be bound before init and loadViews use recyclerView and the countdown views.
        ButterKnife.bind(this, view);

        screen = (Screen) getArguments().getSerializable("screen");
        isLast = getArguments().getBoolean("isLast", false);
        init();
        loadViews();

        return view;
    }

    private void loadViews() {
        // The key is "City_County", the same string onEditClick passes as screenName, so an edited
        // order is read back here. Example: a saved list [1, 2, 3] becomes [9, 7, 1, 2, 3, 10]
        // after the three inserts below, because 9 is inserted at 0 after 7.
        order = PrefManager.getOrderList(getActivity().getApplicationContext(), screen.getCountyInfo().getCityName() + "_" + screen.getCountyInfo().getCountyName());
        order.add(0, 7);
         order.add(0, 9);
         order.add(10);
        initVariables();
        // Seeds the previous-day index so the first tick does not look like a day change.
        lastIndexCurrentDay = indexCurrentDay;
        // An index at or past the list size means today has no entry; then no list or timer is
        // built and only a toast is shown.
        if (indexCurrentDay < screen.getListDays().size()) {
            // A rebuild on return from the reorder screen first releases the previous drag manager
            // and wrapped adapter, in the order onDestroyView uses.
            if (mRecyclerViewDragDropManager != null) {
                mRecyclerViewDragDropManager.release();
                recyclerView.setAdapter(null);
                WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            }
            mLayoutManager = new LinearLayoutManager(getActivity());
            adapter = new ScreenAdapter(getActivity(), screen, indexCurrentDay, order,this);
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
            // Drags start only on long press, so ordinary swipes still scroll the list.
            mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
            GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mWrappedAdapter);
            recyclerView.setItemAnimator(animator);

            // Attached after the wrapped adapter and layout manager are set on the RecyclerView.
            mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);

            // The countdown header scrolls with a parallax factor of 2.5 relative to the list.
            materialScrollingLayout.addBehavior(countDownLayout, new ParallaxBehavior(2.5f));

            initModule();
        } else {
            Toast.makeText(getActivity(),getString(R.string.toast_date_error), Toast.LENGTH_LONG).show();
        }
        if (isLast && HomeFragment.progressDialog != null && HomeFragment.progressDialog.isShowing())
            HomeFragment.progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Teardown releases the drag manager first, then detaches the animator and adapter, then
        // releases the wrapper chain; the fields are nulled so the fragment does not keep the
        // destroyed views and adapters alive.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;

        super.onDestroyView();
    }

    private void init() {
        activity = (AppCompatActivity) getActivity();
        dbHelper = new DBHelper(getActivity());

        if (PrefManager.getThemeLight(getActivity()))
            lastImgColor = -12232092;
        else
            lastImgColor = -12434878;
    }

    private void initVariables() {
        // Recomputed from the current time on every call, which is how onTimeTick notices that the
        // day has changed.
        indexCurrentDay = DateHelper.findItemPosition(screen.getListDays(), new Date(System.currentTimeMillis()));
    }

    private void initModule() {
        try {
            // A fresh TimeListener that reports back to this fragment; init primes it with one
            // day's times.
            mListener = new TimeListener(this);
            if (indexCurrentDay < screen.getListDays().size())
                mListener.init(screen.getListDays().get(indexCurrentDay));
            else {
                try {
                    // Falls back to the first day and warns when today is outside the list; an
                    // empty list throws here and is only logged.
                    indexCurrentDay = 0;
                    mListener.init(screen.getListDays().get(indexCurrentDay));
                    Toast.makeText(getActivity(), getString(R.string.toast_date_error), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHandler = new Handler();
        // The outer Runnable is the one onResume posts and onPause removes. It returns at once
        // when the fragment has no activity; otherwise it switches to the UI thread, where the
        // inner Runnable runs one tick and reposts the outer one every 1000 ms.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimeTick();
                        mHandler.postDelayed(mRunnable, 1000);
                    }
                });
            }
        };
    }

    public void onTimeTick() {
        String targetDate;
        String targetTime;

        // Target indices 0–5 read that slot from today's times list; 6 and above count down to the
        // next day's fasting time. Example: target 3 on day 10 uses day 10's times.get(3), while
        // target 6 uses day 11's getFasting().
        if (mListener.getTargetIndex() < TimeListener.TIME_NEXT_FASTING) {
            targetDate = screen.getListDays().get(indexCurrentDay).getChristianEraDateShort();
            targetTime = screen.getListDays().get(indexCurrentDay).getTimes().get(mListener.getTargetIndex());
        } else if (indexCurrentDay + 1 < screen.getListDays().size()) {
            targetDate = screen.getListDays().get(indexCurrentDay + 1).getChristianEraDateShort();
            targetTime = screen.getListDays().get(indexCurrentDay + 1).getFasting();
        } else {
            // No day is stored after the last one, so its own fasting time on the next date
            // stands in for the next day's.
            targetDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
            targetTime = screen.getListDays().get(indexCurrentDay).getFasting();
        }

        try {
            // diff is computed before initVariables, so it belongs to the day index from the
            // previous tick.
            String diff = DateHelper.formatCountdown(targetTime, targetDate);
            initVariables();

            // A day index of 30 restarts the app at SplashActivity in a new task and clears the
            // current one.
            if (indexCurrentDay == 30) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            } else {
                // The normal path is the same day and a countdown without '-': show it, then let
                // the listener look for the next target, or re-init the listener if the adapter
                // has no target yet. Otherwise the timer module is rebuilt and the list refreshed.
                if (lastIndexCurrentDay == indexCurrentDay && !diff.contains("-")) {
                    countDownTxt.setText(diff);
                    if (adapter.isTargetSet())
                        mListener.listen(screen.getListDays().get(indexCurrentDay));
                    else
                        mListener.init(screen.getListDays().get(indexCurrentDay));
                } else {
                    initModule();
                    adapter.setIndexCurrentDay(indexCurrentDay);
                    adapter.notifyDataSetChanged();
                    mListener.init(screen.getListDays().get(indexCurrentDay));
                }
            }

            // Stored after either branch so the next tick compares against this tick's day.
            lastIndexCurrentDay = indexCurrentDay;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Reloads the last background into the view for the new configuration; any Glide
            // failure is only logged.
            Glide.with(getActivity())
                    .load(lastImgId)
                    .crossFade()
                    .into(imageViewBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetFasting() {
        // isAdded guards the getActivity() calls inside setTargetBackground while the fragment is
        // not attached.
        if (isAdded())
            setTargetBackground(0);
    }

    @Override
    public void onTargetSun() {
        if (isAdded())
            setTargetBackground(1);
    }

    @Override
    public void onTargetMidday() {
        if (isAdded())
            setTargetBackground(2);
    }

    @Override
    public void onTargetMidafternoon() {
        if (isAdded())
            setTargetBackground(3);
    }

    @Override
    public void onTargetNight() {
        if (isAdded())
            setTargetBackground(4);
    }

    @Override
    public void onTargetIsha() {
        if (isAdded())
            setTargetBackground(5);
    }

    @Override
    public void onTargetNextFasting() {
        // Index 6 shares the background of index 0 through target % 6 in setTargetBackground.
        if (isAdded())
            setTargetBackground(6);
    }

    @Override
    public void onDayChanged() {
        // The two steps have separate try blocks, so a failed listener re-init still refreshes the
        // adapter.
        try {
            indexCurrentDay = DateHelper.findItemPosition(screen.getListDays(), new Date(System.currentTimeMillis()));
            if (indexCurrentDay < screen.getListDays().size())
                mListener.init(screen.getListDays().get(indexCurrentDay));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adapter.setIndexCurrentDay(indexCurrentDay);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the background only when the target changes and the image for target % 6 differs
     * from the one shown. Example: moving from 0 to 6 keeps lastImgId, since both ask for
     * background 0, but still records lastTarget = 6. Theme type 0 also passes the image's mosque
     * name to the adapter; other themes pass false and an empty name.
     */
    private void setTargetBackground(int target) {
        int themeType = PrefManager.getThemeType(getActivity());
        if (lastTarget != target) {
            final int currentImgId = ScreenBgHelper.getBg(getActivity(), target % 6);
            if (currentImgId != lastImgId) {
                Log.e("ScreenFragment", "target: " + target + ", currentImg: " + currentImgId + ", lastImg: " + lastImgId);
                lastImgId = currentImgId;
                if (isAdded())
                    Glide.with(getActivity())
                            .load(lastImgId)
                            .crossFade()
                            .into(imageViewBackground);
                if (themeType == 0)
                    adapter.setTargetBackground(target, true, ScreenBgHelper.getMosqueName(getActivity(), lastImgId));
                else
                    adapter.setTargetBackground(target, false, "");
            }
            lastTarget = target;
        }

        // Even without a target change, a fresh adapter, such as one rebuilt by loadViews, still
        // gets the current target here.
        if (!adapter.isTargetSet()) {
            if (themeType == 0)
                adapter.setTargetBackground(target, true, ScreenBgHelper.getMosqueName(getActivity(), lastImgId));
            else
                adapter.setTargetBackground(target, false, "");
        }
    }

    @Override
    public void onPause() {
        try {
            // Removes the posted outer Runnable and cancels any drag in progress; before
            // initModule has run these fields are null, and the exception is caught.
            mHandler.removeCallbacks(mRunnable);
            mRecyclerViewDragDropManager.cancelDrag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHandler stays null when loadViews skipped initModule; otherwise the first tick runs at
        // once.
        if (mHandler != null)
            mHandler.postDelayed(mRunnable, 0);
    }

    @Override
    public void onDestroy() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            // Back from the shortcut editor: the shortcuts card is rebound in the saved order.
            adapter.notifyDataSetChanged();
        } else if (requestCode == 5000) {
            // 5000 is the request code onEditClick uses; coming back from the reorder screen
            // scrolls to the top and rebuilds the list with the re-read order.
            recyclerView.smoothScrollToPosition(0);
            loadViews();

        }
    }

    @Override
    public void onEditClick() {
        Intent intent = new Intent(getActivity(), EditPositionActivity.class);
        // Same "City_County" key that loadViews uses to load the order list.
        intent.putExtra("screenName",screen.getCountyInfo().getCityName() + "_" + screen.getCountyInfo().getCountyName());
        startActivityForResult(intent, 5000);
    }

    @Override
    public void onShortcutEditClicked() {
        startActivityForResult(new Intent(getActivity(), ShortcutEditActivity.class), 2000);
    }

    private void setListeners() {
        if (!isTablet) {}
    }
}
