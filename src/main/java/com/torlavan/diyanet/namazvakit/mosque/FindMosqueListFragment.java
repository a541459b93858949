/*
 * Shows a mosque list passed in its arguments and opens a route screen for a tapped mosque.
 * newInstance stores the list under "mosques"; init reads it back, sets an empty-view text and
 * wraps the list adapter in a scale-in animation adapter. A tap takes the origin from
 * FindMosqueFragment.currentLocation and the destination from the mosque's coordinates, and starts
 * DrawRouteActivity with both and the name.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;
import com.torlavan.diyanet.namazvakit.view.recyclerview.DividerItemDecoration;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FindMosqueListFragment extends BaseFragment implements OnItemClickListener {

    private View view;
    private FindMosqueListAdapter adapter;
    private AppCompatActivity activity;
    private ArrayList<MosqueModel> mosques;
    @Bind(R.id.recyclerView) CustomRecyclerView recyclerView;


    public FindMosqueListFragment() {
    }

    public static Fragment newInstance(ArrayList<MosqueModel> mosques) {
        Fragment listFragment = new FindMosqueListFragment();
        Bundle bundle = new Bundle();
        // The list is stored as Serializable, so MosqueModel elements must be serializable too.
        bundle.putSerializable("mosques", mosques);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_mosque_list, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        // Unchecked cast; it expects the "mosques" entry put by newInstance, and a fragment made
        // another way has no such argument.
        mosques = (ArrayList<MosqueModel>) getArguments().getSerializable("mosques");
        TextView emptyTv=new TextView(getActivity());
        emptyTv.setText(getString(R.string.not_found_mosque));
        // The text view is handed to the recycler view as its empty view, with the not-found
        // message.
        recyclerView.setEmptyView(emptyTv);

        adapter = new FindMosqueListAdapter(mosques, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(mLayoutManager);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        // The animation adapter wraps the list adapter, so rows and taps still come from
        // FindMosqueListAdapter.
        ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
        // false animates rows each time they bind, not only on first appearance.
        animAdapter.setFirstOnly(false);
        // A tension of 1 makes each row scale slightly past full size before settling.
        animAdapter.setInterpolator(new OvershootInterpolator(1f));
        recyclerView.setAdapter(animAdapter);

    }

    @Override
    public void onItemClick(int position) {
        // position indexes this fragment's list, which is the same list the adapter was given.
        MosqueModel mosque = mosques.get(position);
        // Reads the static location set by FindMosqueFragment's last successful load.
        LatLng origin = new LatLng(FindMosqueFragment.currentLocation.getLatitude(), FindMosqueFragment.currentLocation.getLongitude());
        LatLng destination = new LatLng(mosque.lat, mosque.lng);

        Bundle args = new Bundle();
        args.putParcelable("origin", origin);
        args.putParcelable("destination", destination);
        args.putString("title",mosque.name);

        // All three values travel inside one bundle under the "args" extra.
        startActivity(new Intent(getActivity(), DrawRouteActivity.class).putExtra("args", args));

    }
}
