/*
 * Shows one year's religious days as a month calendar above a list, both built from the models
 * passed in through newInstance. onCreateView binds the views, init reads the arguments, and
 * loadViews turns each model's date text into calendar days, sets up the calendar and fills the
 * list. Marked days get an orange circle and today a plain circle. Choosing a marked date scrolls
 * the page to the first matching list row and highlights it through the adapter. Tapping a row
 * opens a detail screen for that model.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;
import com.torlavan.diyanet.namazvakit.view.recyclerview.DividerItemDecoration;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ReligiousDaysDeepFragment extends BaseFragment implements OnItemClickListener {
    /**
     * The models in list order. The date listener and onItemClick use indexes into this list as
     * adapter positions.
     */
    private ArrayList<ReligiousDayModel> religiousDays;
    /**
     * Every date that has a religious day, with months counted from 1. Widget dates must have 1
     * added to their month before they are looked up here.
     */
    private List<CalendarDay> calendarDays;
    private ReligiousDaysAdapter adapter;
    private Calendar calendar;
    private AppCompatActivity activity;
    /**
     * The year the calendar is limited to, read from the arguments.
     */
    private int year;

    /**
     * Stores the list and year under the keys model and year, which init reads back. A fragment
     * created any other way has no arguments for init to read.
     */
    public static ReligiousDaysDeepFragment newInstance(ArrayList<ReligiousDayModel> model, int year) {
        ReligiousDaysDeepFragment tempFragment = new ReligiousDaysDeepFragment();
        Bundle tempBundle = new Bundle();
        tempBundle.putSerializable("model", model);
        tempBundle.putInt("year", year);
        tempFragment.setArguments(tempBundle);
        return tempFragment;
    }

    @Bind(R.id.recyclerView) CustomRecyclerView recyclerView;
    @Bind(R.id.calendarView) MaterialCalendarView calendarView;
    @Bind(R.id.nestedScrollView) NestedScrollView nestedScrollView;
    @Bind(R.id.calendarLayout) RelativeLayout calendarLayout;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_religious_days_deep, container, false);
        ButterKnife.bind(this, view);

        // The calendar container starts hidden; getCalendarLayout hands out this same layout.
        calendarLayout.setVisibility(View.GONE);

        // init must run before loadViews, which uses the list, year and calendarDays that init
        // sets up.
        init();
        loadViews();

        return view;
    }

    /**
     * Returns the bound layout, which is hidden at creation. It is null once onDestroyView has
     * unbound the views.
     */
    public RelativeLayout getCalendarLayout() {
        return calendarLayout;
    }

    private void init() {
        calendarDays = new ArrayList<>();
        religiousDays = (ArrayList<ReligiousDayModel>) getArguments().getSerializable("model");
        year = getArguments().getInt("year");
        // The current date, used in setupCalendar only for its year.
        calendar = Calendar.getInstance();
    }

    /**
     * Rebuilds calendarDays from the models' date text. The text before the first space holds one
     * day or several days joined by dashes, and the word after it names the month, so 12-13 Mart
     * yields days 12 and 13 of month 3. The year comes from islamicYear parsed as a number. A
     * non-numeric value, or text without a space, throws.
     */
    private void setCalendarDays(ArrayList<ReligiousDayModel> models) {
        calendarDays.clear();

        for (int i = 0; i < models.size(); i++) {
            ReligiousDayModel item = models.get(i);

            String[] daySplitted = item.gregorianDate.split(" ")[0].split("-");
            String month = item.gregorianDate.split(" ")[1];
            String year = item.islamicYear;

            // Several days make one CalendarDay each; a single day takes the else branch.
            if (daySplitted.length > 1) {
                for (int j = 0; j < daySplitted.length; j++) {
                    calendarDays.add(new CalendarDay(Integer.parseInt(year), getMonthOfYear(month), Integer.parseInt(daySplitted[j])));
                }
            } else {
                calendarDays.add(new CalendarDay(Integer.parseInt(year), getMonthOfYear(month), Integer.parseInt(daySplitted[0])));
            }
        }
    }

    /**
     * Maps Turkish month names, ignoring case, to 1 through 12. Any name not listed, including
     * December's, yields 12.
     */
    private int getMonthOfYear(String month) {
        return (month.equalsIgnoreCase("ocak") ? 1 :
                month.equalsIgnoreCase("şubat") ? 2 :
                        month.equalsIgnoreCase("mart") ? 3 :
                                month.equalsIgnoreCase("nisan") ? 4 :
                                        month.equalsIgnoreCase("mayıs") ? 5 :
                                                month.equalsIgnoreCase("haziran") ? 6 :
                                                        month.equalsIgnoreCase("temmuz") ? 7 :
                                                                month.equalsIgnoreCase("ağustos") ? 8 :
                                                                        month.equalsIgnoreCase("eylül") ? 9 :
                                                                                month.equalsIgnoreCase("ekim") ? 10 :
                                                                                        month.equalsIgnoreCase("kasım") ? 11 : 12);
    }

    private void setupCalendar() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The widget's month is zero-based, so adding 1 makes it comparable with
                // calendarDays.
                CalendarDay actualDate = new CalendarDay(date.getYear(), date.getMonth() + 1, date.getDay());

                // Dates with no religious day are ignored and leave the scroll and selection as
                // they were.
                if (calendarDays.contains(actualDate)) {
                    for (int i = 0; i < religiousDays.size(); i++) {
                        ReligiousDayModel item = religiousDays.get(i);

                        // The day must be one of the item's dash-separated days and the month
                        // must match; the first item in list order that passes wins.
                        if (Arrays.asList(item.gregorianDate.split(" ")[0].split("-")).contains(actualDate.getDay() + "")) {
                            // The year check is a substring match against the islamicYear text,
                            // not a numeric comparison.
                            if (getMonthOfYear(item.gregorianDate.split(" ")[1]) == actualDate.getMonth()
                                    && item.islamicYear.contains(actualDate.getYear() + "")) {
                                // Scroll past the calendar to the matching list item
                                nestedScrollView.scrollTo(0, (int) getResources().getDimension(R.dimen.religious_calendar_height)
                                        + (int) getResources().getDimension(R.dimen.religious_item_height) * i);
                                // Marks the row as selected, and the full refresh redraws the rows
                                // so the highlight shows. The return stops the search at the first
                                // match.
                                adapter.setSelectedPos(i);
                                adapter.notifyDataSetChanged();

                                return;
                            }
                        }
                    }
                }
            }
        });

        // The widget's months are zero-based: the calendar spans January 1 to December 31 of year.
        CalendarDay minDate = new CalendarDay(year, 0, 1);
        CalendarDay maxDate = new CalendarDay(year, 11, 31);

        // Navigation and selection are restricted to the chosen year.
        calendarView.state().edit().setMinimumDate(minDate).setMaximumDate(maxDate).commit();

        int currentYear = calendar.get(Calendar.YEAR);

        // For a year other than the current one, the calendar opens on and selects January 1 of
        // that year.
        if(currentYear != year) {
            calendarView.setCurrentDate(new CalendarDay(year, 0, 1));
            calendarView.setSelectedDate(new CalendarDay(year, 0, 1));
        }

        // Puts an orange circle on every religious day except today. The next decorator gives
        // today a plain circle, so the two never apply to the same day.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                CalendarDay calendarDay = new CalendarDay(day.getYear(), day.getMonth() + 1, day.getDay());
                return !DateUtils.isToday(day.getDate().getTime()) && calendarDays.contains(calendarDay);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_orange_background));
            }
        });

        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                CalendarDay calendarDay = new CalendarDay(day.getYear(), day.getMonth() + 1, day.getDay());
                return DateUtils.isToday(day.getDate().getTime());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle));
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            }
        });

        // Requests a redraw so the limits and decorators show.
        calendarView.invalidate();
    }

    private void loadViews() {
        // Picks the date text style to match the light or dark theme setting.
        if (!PrefManager.getThemeLight(getActivity())) {
            calendarView.setDateTextAppearance(R.style.CalendarDateTextDark);
        } else {
            calendarView.setDateTextAppearance(R.style.CalendarDateTextLight);
        }

        // calendarDays must be filled before setupCalendar, because its decorators and date
        // listener look dates up in it.
        setCalendarDays(religiousDays);
        setupCalendar();

        // The adapter is created after setupCalendar. The date listener only reads it when a date
        // is chosen, by which time it has been set.
        adapter = new ReligiousDaysAdapter(religiousDays, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(mLayoutManager);
        // With nested scrolling off, the NestedScrollView scrolls the whole page, which the
        // scrollTo offset in the date listener relies on.
        recyclerView.setNestedScrollingEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scales dp by the screen's horizontal dpi over 160 and rounds. For example, 10 dp at 320 xdpi
     * gives 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail screen with the model at the clicked position passed under the key
        // model.
        Intent intent = new Intent(getActivity(), ReligiousDayDetailActivity.class);
        intent.putExtra("model", religiousDays.get(position));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so they are not used after the view is destroyed.
        ButterKnife.unbind(this);
    }
}
