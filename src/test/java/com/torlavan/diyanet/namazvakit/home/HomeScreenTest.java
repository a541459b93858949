/*
 * Tests the home screen of MainActivity: one ViewPager page for each saved location, the cards on
 * each page, the card and shortcut edit screens, the Mecca map and device-location handling.
 * save() writes locations straight through DBHelper, with county data and monthly days from
 * ServiceHelper, and start() then builds MainActivity and idles the main looper. Each page's cards
 * sit in a RecyclerView, so card() lays it out at full height before every lookup. AsyncTasks run
 * inline, and Geocoder is replaced by PlaceGeocoder, which records the name asked for and answers
 * with one address.
 */
package com.torlavan.diyanet.namazvakit.home;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.addlocation.AddLocationActivity;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.adapter.ScreenAdapter;
import com.torlavan.diyanet.namazvakit.home.adapter.ScreenEditAdapter;
import com.torlavan.diyanet.namazvakit.home.adapter.ShortcutEditAdapter;
import com.torlavan.diyanet.namazvakit.home.helper.AssetHelper;
import com.torlavan.diyanet.namazvakit.home.helper.GoogleAddressService;
import com.torlavan.diyanet.namazvakit.home.helper.ScreenEditHelper;
import com.torlavan.diyanet.namazvakit.home.interfaces.EditPositionActivity;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.model.ShortCut;
import com.torlavan.diyanet.namazvakit.praytime.PrayTimesFragment;
import com.torlavan.diyanet.namazvakit.service.ServiceHelper;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenTest.PlaceGeocoder.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Called only for its effect; the returned instance is not kept.
        StubServer.shared();
        // AsyncTask work runs inline, so page loads are done once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrefManager.setWizardShown(app, true);
    }

    @Test
    public void pagesFollowSavedLocationsAndAnAddedOneAppears() throws Exception {
        save(9541, 0);
        save(9206, 1);
        MainActivity main = start();
        // Two saved screens give two pages, and the action bar title is "province - county" of the
        // current page.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("İSTANBUL - FATİH", main.getSupportActionBar().getTitle());
        pager().setCurrentItem(1);
        assertEquals("ANKARA - ÇANKAYA", main.getSupportActionBar().getTitle());

        addThroughMenu(main, "TÜRKİYE", "İSTANBUL", "ÜSKÜDAR");
        assertEquals(3, pager().getAdapter().getCount());
        // Two more locations saved directly bring the saved count to five before the second add.
        save(9543, 3);
        save(9544, 4);
        // The list filled up meanwhile: the location screen adds nothing and returns no screen.
        addThroughMenu(main, "TÜRKİYE", "İZMİR", "KONAK");
        assertEquals(3, pager().getAdapter().getCount());
    }

    /** Also the GPS id rule: the county id plus 100000. */
    @Test
    public void deviceLocationBecomesTheFirstPageAndALaterOneReplacesIt() {
        save(9206, 0);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A location in Fatih arrives before the activity starts. It becomes page one with id 9541
        // + 100000 = 109541, next to the saved 9206, so there are two pages.
        shadowOf(manager).simulateLocation(location(41.0186, 28.9398));
        MainActivity main = start();
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("İSTANBUL - FATİH", main.getSupportActionBar().getTitle());
        assertEquals(109541, new DBHelper(app).getScreens().get(0).getObjId());

        // A later location in Üsküdar replaces the device page instead of adding one: the count
        // stays 2 and the first id becomes 109542.
        shadowOf(manager).simulateLocation(location(41.0226, 29.0153));
        idle(500);
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("İSTANBUL - ÜSKÜDAR", main.getSupportActionBar().getTitle());
        assertEquals(109542, new DBHelper(app).getScreens().get(0).getObjId());
    }

    /** Also which prayer is next: it is marked, and when its time passes the mark moves on. */
    @Test
    public void pageShowsTodayAndItsCardsAndTicksUntilPaused() throws InterruptedException {
        while (new SimpleDateFormat("HH:mm").format(new Date()).compareTo("23:58") > 0) Thread.sleep(1000);
        // The loop above keeps the test clear of midnight, since today's times are set to the
        // day's last second and the day must not roll over during the test.
        Screen screen = save(9541, 0);
        // Index of today's entry among the month's days.
        int index = DateHelper.findItemPosition(screen.getListDays(), new Date());
        Day today = screen.getListDays().get(index);
        today.setFasting("00:00:00");
        today.setSun("23:59:59");
        today.setMidday("23:59:59");
        today.setMidafternoon("23:59:59");
        today.setNight("23:59:59");
        today.setIsha("23:59:59");
        // Stored before start() so the page loads these times: fasting at 00:00:00 has passed and
        // every later time is at 23:59:59.
        new DBHelper(app).updateScreen(screen);
        start();
        TableRow row = (TableRow) card(R.id.dayOneRow);
        assertEquals(DateHelper.formatTime(today.getMidday()), ((TextView) row.getChildAt(3)).getText());
        // Fasting has passed, so sun, target 1 in cell 2, is the marked next prayer.
        assertMarked(row, 1);
        assertTrue(text(R.id.verseTxt).startsWith("Verse of the day "));
        assertTrue(text(R.id.hadithTxt).startsWith("Hadith of the day "));
        assertTrue(text(R.id.invocationTxt).startsWith("Invocation of the day "));
        assertEquals(screen.getCountyInfo().getGeoCompassDegree() + "°", text(R.id.meccaDegreeTxt));
        assertEquals(today.getSunrise().substring(0, 5), text(R.id.sunriseTxt));
        TextView countDown = (TextView) page().getView().findViewById(R.id.countDownTxt);
        assertTrue(countDown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // Edits the day in the page's own arguments, not the database. Sun is now one second in
        // the past, so after a one-second tick the mark moves on to midday, target 2.
        days().get(index).setSun(new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000)));
        idle(1000);
        assertMarked(row, 2);

        // After pause the ticker must stop: text cleared by hand stays empty through three
        // seconds.
        controller.pause();
        countDown.setText("");
        idle(3000);
        assertEquals("", countDown.getText().toString());
    }

    @Test
    public void cardsFollowTheDayIndexWhenItMoves() {
        save(9541, 0);
        start();
        String today = days().get(DateHelper.findItemPosition(days(), new Date())).getChristianEraDateShort();
        // Inserting a copy of day 29 at the front moves today's index up by one; the date card
        // must follow and still show today.
        days().add(0, days().get(29));
        idle(1000);
        assertEquals(DateHelper.formatDate(today), text(R.id.christianDateTxt));
    }

    /** The handle of a lower card starts a drag; the new order is kept for the location. */
    @Test
    public void aCardIsDraggedByItsHandleAndItsPlaceIsKept() {
        save(9541, 0);
        start();
        View handle = card(R.id.invocationDragHandler);
        ScreenAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), ScreenAdapter.class);
        RecyclerView.ViewHolder holder = list().findContainingViewHolder(handle);
        // card() has laid the list out, so the handle has a position; the drag check is asked one
        // pixel inside the handle at adapter position 4.
        assertTrue(adapter.onCheckCanStartDrag((ScreenAdapter.MyViewHolder) holder, 4, handle.getLeft() + 1, handle.getTop() + 1));
        // The stored order is indexed two below the adapter position: moving 4 to 3 swaps entries
        // 2 and 1, and moving 2 to 5 carries the entry at index 0 to index 3, shifting the three
        // after it forward.
        adapter.onMoveItem(4, 3);
        assertEquals("[0, 2, 1, 4, 5, 6]", PrefManager.getOrderList(app, "İSTANBUL_FATİH").toString());
        adapter.onMoveItem(2, 5);
        assertEquals("[2, 1, 4, 0, 5, 6]", PrefManager.getOrderList(app, "İSTANBUL_FATİH").toString());
    }

    @Test
    public void countdownCardShowsTheCountdown() {
        save(9541, 0);
        // A custom order list is stored for this location before start(), so the page built there
        // shows the countdown card.
        PrefManager.setOrderListFromAdapter(app, new ArrayList<>(Arrays.asList(9, 7, 8, 10)), "İSTANBUL_FATİH");
        start();
        card(R.id.countDownTxt);
        // Setting the text on the unwrapped adapter updates the card directly.
        WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), ScreenAdapter.class).setCountDownTxt("01:02:03");
        assertEquals("01:02:03", text(R.id.countDownTxt));
    }

    @Test
    public void locationPermissionIsAskedOnTheScreenShown() {
        save(9206, 0);
        start();
        MainActivity main = start();
        // The activity built by the second start() is expected to ask for fine location with
        // PermissionUtil's request code.
        assertEquals(PermissionUtil.PERMISSION_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deviceLocationIsAddedWithNoSavedLocation() {
        // With no saved location, addScreen still returns a screen for a point in Fatih.
        assertNotNull(new GoogleAddressService(app).addScreen(location(41.0186, 28.9398)));
    }

    @Test
    public void editedCardsAreShownOnReturn() {
        save(9541, 0);
        MainActivity main = start();
        card(R.id.editTxt).performClick();
        // The edit card starts an activity for a result, and its intent is used here to build
        // EditPositionActivity.
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        Activity editing = Robolectric.buildActivity(EditPositionActivity.class, edit.intent).setup().get();
        idle(100);
        RecyclerView shown = (RecyclerView) editing.findViewById(R.id.recyclerView1);
        shown.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        idle(100);
        RecyclerView hidden = (RecyclerView) editing.findViewById(R.id.recyclerView2);
        hidden.getChildAt(0).findViewById(R.id.addBtn).performClick();
        // After deleting the first shown card and adding the first hidden one, the result is
        // returned with no data; the reloaded page lacks the verse card and has the shortcuts
        // grid.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        idle(100);
        assertNull(card(R.id.verseTxt));
        assertNotNull(card(R.id.shortcutsGrid));
    }

    /** A long move shifts the cards between; delete takes the row where it is shown. */
    @Test
    public void editedCardsMoveAndDeleteAsShown() {
        save(9541, 0);
        MainActivity main = start();
        card(R.id.editTxt).performClick();
        Activity editing = Robolectric.buildActivity(EditPositionActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle(100);
        RecyclerView shown = (RecyclerView) editing.findViewById(R.id.recyclerView1);
        // Moving 0 to 2 shifts the two cards between up by one. The new layout rebinds the
        // holders, so the delete at position 0 hits the card now shown first, leaving [2, 0, 4, 5,
        // 6].
        WrapperAdapterUtils.findWrappedAdapter(shown.getAdapter(), ScreenEditAdapter.class).onMoveItem(0, 2);
        shown.layout(0, 0, shown.getWidth(), shown.getHeight());
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteBtn).performClick();
        assertEquals("[2, 0, 4, 5, 6]", PrefManager.getOrderList(app, "İSTANBUL_FATİH").toString());
    }

    @Test
    public void shortcutsOpenTheirScreenOrStorePageAndKeepTheEditedOrder() {
        save(9541, 0);
        PrefManager.setOrderList(app, new ArrayList<>(Collections.singletonList(ScreenEditHelper.getScreen(app, 3))), "İSTANBUL_FATİH");
        MainActivity main = start();
        GridView grid = (GridView) card(R.id.shortcutsGrid);
        // The grid lists six shortcuts, and with no app installed the first one opens its store
        // page.
        assertEquals(6, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("market://details?id=com.torlavan.diyanetkuran", shadowOf(main).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.torlavan.diyanetkuran";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // A browser now handles the web store page and activity checks are on, so the next click
        // falls back to the https address because the market one has no handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
        String first = ((ShortCut) grid.getAdapter().getItem(0)).getTitle();

        card(R.id.shortcutsEditTxt).performClick();
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        Activity editing = Robolectric.buildActivity(ShortcutEditActivity.class, edit.intent).setup().get();
        RecyclerView list = (RecyclerView) editing.findViewById(R.id.recyclerView);
        // Moves shortcut 9 to the top and then returns CANCELED; the grid still shows the edited
        // order, with the old first shortcut at index 1.
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ShortcutEditAdapter.class).onMoveItem(9, 0);
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        idle(100);
        grid = (GridView) card(R.id.shortcutsGrid);
        assertEquals(first, ((ShortCut) grid.getAdapter().getItem(1)).getTitle());
        grid.getAdapter().getView(0, null, grid).performClick();
        idle(500);
        // The moved shortcut opens PrayTimesFragment in the main content frame.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_content) instanceof PrayTimesFragment);
    }

    @Test
    public void meccaMapLinksTheLocationWithTheKaaba() {
        save(9541, 0);
        MainActivity main = start();
        card(R.id.showMapTxt).performClick();
        Activity map = Robolectric.buildActivity(MeccaMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(100);
        MapView view = (MapView) map.findViewById(R.id.map);
        // The polyline runs from the PlaceGeocoder address at 41.0, 29.0 to the Kaaba coordinate,
        // with one marker at each end.
        assertEquals(Arrays.asList(new LatLng(41.0, 29.0), new LatLng(21.422492, 39.826178)),
                view.getMap().getPolylines().get(0).getPoints());
        assertEquals(2, view.getMap().getMarkers().size());
        // The geocoder is asked with county, province and country, joined by commas.
        assertEquals("FATİH, İSTANBUL, TÜRKİYE", PlaceGeocoder.asked);
    }

    @Test
    public void shareSendsTheCardText() {
        save(9541, 0);
        MainActivity main = start();
        String hadith = text(R.id.hadithTxt);
        card(R.id.hadithShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share intent is a chooser that wraps the send intent in EXTRA_INTENT, and its text
        // equals the hadith card's text.
        assertEquals(hadith, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Ids run through the year: 365 hadiths and invocations, 162 verses. */
    @Test
    public void dayOfYearPicksTheDailyTexts() {
        // The day string maps to the day of the year. Day 200 of a common year gives hadith 200,
        // and verses wrap at 162, so 200 − 162 = 38. The last day of a leap year, 366, wraps to
        // invocation 1.
        assertEquals("Verse of the day 38", AssetHelper.getVerseOfDay(app, "19.07.2023").title);
        assertEquals("Hadith of the day 200", AssetHelper.getHadithOfDay(app, "19.07.2023").hadis);
        assertEquals("Invocation of the day 1", AssetHelper.getInvocationOfDay(app, "31.12.2024").pray);
    }

    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static String asked;

        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener listener) {
            asked = name;
            Address address = new Address(null);
            address.setLatitude(41.0);
            address.setLongitude(29.0);
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    /** Saves a location as the location screen does, from the stand-in service. */
    private Screen save(int county, int order) {
        Screen screen = new Screen();
        screen.setObjId(county);
        screen.setOrder(order);
        // The order argument sets the page position, and 0 comes first.
        screen.setCountyInfo(ServiceHelper.getCountyInfo(county));
        screen.setListDays(ServiceHelper.getNamazTimesByMonthly(county));
        new DBHelper(app).insertScreen(screen);
        return screen;
    }

    private MainActivity start() {
        // Each call replaces controller, so pager(), page() and pause() act on the latest
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        // Activities started during startup are cleared, so getNextStartedActivity later sees only
        // what the test's clicks start.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    /** Adds a location from the menu, choosing the places in turn, and hands its result back. */
    private void addThroughMenu(MainActivity main, String... places) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_add);
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // The add screen must be told it was opened from home.
        assertTrue(add.intent.getBooleanExtra("fromHome", false));
        Activity adding = Robolectric.buildActivity(AddLocationActivity.class, add.intent).setup().get();
        ListView list = (ListView) adding.findViewById(R.id.locationadd_listview_location);
        for (String place : places) {
            idle(100);
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // Item types differ at each level, so getName is called by reflection. The idle
                // before each place lets the next level's list load before it is searched.
                if (place.equals(item.getClass().getMethod("getName").invoke(item))) shadowOf(list).performItemClick(i);
            }
        }
        idle(100);
        // Hands the add screen's own result code and intent back to MainActivity.
        shadowOf(main).receiveResult(add.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        idle(500);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private ViewPager pager() {
        return (ViewPager) controller.get().findViewById(R.id.viewPager);
    }

    private ScreenFragment page() {
        // instantiateItem returns the fragment the adapter holds for the current item.
        return (ScreenFragment) pager().getAdapter().instantiateItem(pager(), pager().getCurrentItem());
    }

    private ArrayList<Day> days() {
        // Days are read from the page's arguments, so edits to them change what the running page
        // uses.
        return ((Screen) page().getArguments().getSerializable("screen")).getListDays();
    }

    private RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.recyclerView);
    }

    /** Lays all cards of the current page out and finds a view in them. */
    private View card(int id) {
        RecyclerView list = list();
        // Exact width 1080 and unbounded height lay out every card, so findViewById also reaches
        // cards below the fold; a card missing from the order gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) card(id)).getText().toString();
    }

    private void assertMarked(TableRow row, int target) {
        // Only the target prayer's cell among the six uses the accent color. Cells start at child
        // 1, after the row's first child.
        int accent = app.getResources().getColor(R.color.colorAccent);
        for (int i = 0; i < 6; i++) {
            assertEquals(i == target, ((TextView) row.getChildAt(i + 1)).getCurrentTextColor() == accent);
        }
    }
}
