/*
 * Shows the recordings read from an XML asset in a divided, overscrolling list whose rows scale in
 * as they appear. Tapping a row opens the detail screen with the whole list and the tapped
 * position, so the detail screen can step through the same items. The inflated root is kept so
 * configuration changes can re-size its centred layout.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;
import com.torlavan.diyanet.namazvakit.view.recyclerview.DividerItemDecoration;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;

import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class PrayListenFragment extends BaseFragment implements
		OnItemClickListener {

	/**
	 * String resource id, passed to setTitle as a resource rather than text.
	 */
	private final static int TITLE = R.string.title_activity_prayerlisten;

	@Bind(R.id.recyclerView)
	CustomRecyclerView recyclerView;

	private ArrayList<PrayListenModel> items;

	private PrayListenAdapter adapter;

	private AppCompatActivity activity;
	
	/**
	 * Kept from onCreateView so onConfigurationChanged can find the centred layout in it.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pray_listen,
				container, false);
		ButterKnife.bind(this, view);
		// Sets the title and asks for menu callbacks before the list is built.
		initToolbar();
		init();
		return view;
	}

	private void init() {
		// A missing or unreadable data file leaves an empty list, so the screen shows no rows
		// instead of failing.
		try {
			items = PrayListenData.getPrayerListenModels(getActivity(),
					getActivity().getAssets().open("prayer_listen/data.xml"));
		} catch (IOException e) {
			items = new ArrayList<PrayListenModel>();
		}
		adapter = new PrayListenAdapter(items, this);

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity());
		recyclerView.addItemDecoration(new DividerItemDecoration(
				getActivity(), LinearLayoutManager.VERTICAL));
		recyclerView.setLayoutManager(mLayoutManager);
		OverScrollDecoratorHelper.setUpOverScroll(recyclerView,
				OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
		ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(
				adapter);
		// Animates every row each time it is bound, not only on its first appearance.
		animAdapter.setFirstOnly(false);
		animAdapter.setInterpolator(new OvershootInterpolator(1f));
		recyclerView.setAdapter(animAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items already in the menu, so this screen shows none.
		menu.clear();
	}

	private void initToolbar() {
		activity = ((AppCompatActivity) getActivity());
		activity.getSupportActionBar().setTitle(TITLE);
		setHasOptionsMenu(true);
	}

	@Override
	public void onItemClick(int position) {
		Intent i = new Intent(getActivity(), PrayListenDetailActivity.class);
		i.putExtra("index", position);
		// The list passes as a serializable extra, which needs each PrayListenModel to be
		// Serializable; the detail screen reads it back as "items" and uses position as its start
		// index.
		i.putExtra("items", items);
		startActivity(i);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout tabletLayout = (RelativeLayout) view
				.findViewById(R.id.tabletLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (getResources().getDimension(R.dimen.layout_width)),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tabletLayout.setLayoutParams(params);
	}
}
