package com.torlavan.diyanet.namazvakit.editlocation;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.view.dragsort.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditLocationFragmentTest {

    private AppCompatActivity activity;
    private DragSortListView list;

    @Before
    public void open() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        SavedScreens.save(activity, 9541, "Kadikoy", 0, 3);
        SavedScreens.save(activity, 9206, "Cankaya", 1, 3);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.setup();
        EditLocationFragment fragment = new EditLocationFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        list = (DragSortListView) fragment.getView().findViewById(R.id.locationedit_listview_location);
    }

    @Test
    public void draggingFirstRowBelowSecondStoresNewOrder() {
        View second = list.getChildAt(1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, second.getTop() + 1, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, second.getTop() + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9206, new DBHelper(activity).getScreens().get(0).getObjId());
    }

    @Test
    public void checkedRowIsDeleted() {
        list.getChildAt(1).findViewById(R.id.locationCheck).performClick();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_remove));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, new DBHelper(activity).getScreens().size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
