/*
 * Shows the upcoming prayer-time days of one Screen in a vertical, animated list. newInstance
 * stores the Screen under the "model" key. onCreateView inflates the layout and binds views, then
 * loadViews reads that argument back, filters out past days and hands the rest to PrayTimesAdapter
 * inside a scale-in animation adapter.
 */
package com.torlavan.diyanet.namazvakit.praytime;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;
import com.torlavan.diyanet.namazvakit.view.recyclerview.DividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class PrayTimesDeepFragment extends BaseFragment {

    @Bind(R.id.recyclerView)
    CustomRecyclerView recyclerView;

    private View view;
    private Screen screen;
    private PrayTimesAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pray_times_deep, container, false);
        // Must run before loadViews, which uses the bound recyclerView.
        ButterKnife.bind(this, view);

        loadViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadViews() {
        // Relies on the arguments set by newInstance; a fragment created any other way has no
        // "model" entry here.
        screen = (Screen) getArguments().getSerializable("model");
        adapter = new PrayTimesAdapter(getActivity(), removeBeforeDays(screen.getListDays()));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(mLayoutManager);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
        // Animates rows every time they are bound, not only on first appearance.
        animAdapter.setFirstOnly(false);
        animAdapter.setInterpolator(new OvershootInterpolator(1.0f));
        recyclerView.setAdapter(animAdapter);
    }

    /**
     * Keeps days dated today or later, in their original order.
     */
    private ArrayList<Day> removeBeforeDays(ArrayList<Day> dayList) {
        ArrayList<Day> newList = new ArrayList<>();
        for (int i = 0; i < dayList.size(); i++) {
            Date date = null;
            try {
                // Parses to local midnight of that day; text not in dd.MM.yyyy form leaves date
                // null, and the finally check then drops that day.
                date = new SimpleDateFormat("dd.MM.yyyy").parse(dayList.get(i).getChristianEraDateShort());
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // Integer division truncates toward zero, so any gap smaller than one full day in
                // the past counts as 0 and the day is kept: at 10:00 on the parsed day the gap is
                // -36,000,000 ms, which divided by 86,400,000 gives 0, while the previous day
                // gives -1 and is dropped.
                if(date != null && ((date.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)) >= 0){
                    newList.add(dayList.get(i));
                }
            }
        }
        return newList;
    }

    /**
     * Use this factory rather than the constructor so loadViews finds the Screen under "model".
     */
    public static Fragment newInstance(Screen model) {
        Fragment tempFragment = new PrayTimesDeepFragment();
        Bundle tempBundle = new Bundle();
        tempBundle.putSerializable("model", model);
        tempFragment.setArguments(tempBundle);
        return tempFragment;
    }
}
