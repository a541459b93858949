/*
 * Builds a list of shortcuts fetched by fixed id and shows each one as its title with its icon. A
 * tap hands that shortcut's package name to openAppOrStore, which tries the installed app's launch
 * intent first, then a store link, then the store's web address, stopping at the first that
 * starts. The apps list is built once per view and shared by the adapter and the click listener,
 * so a position means the same entry in both.
 */
package com.torlavan.diyanet.namazvakit.apps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.home.helper.ShortCutHelper;
import com.torlavan.diyanet.namazvakit.model.ShortCut;

import java.util.ArrayList;

/**
 * Lists the maker's other apps (the shortcuts that name a package); a tap opens the app when it is
 * installed and its store page otherwise.
 */
public class AppsFragment extends BaseFragment {

    /** The shortcut ids that point to other apps. */
    private static final int[] APP_IDS = {0, 1, 2, 3, 4, 5, 10};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_apps);
        // Without this, onCreateOptionsMenu is not called, and the menu items left by the previous
        // screen would stay.
        setHasOptionsMenu(true);

        final ArrayList<ShortCut> apps = new ArrayList<>();
        for (int id : APP_IDS) {
            apps.add(ShortCutHelper.getShortCut(getActivity(), id));
        }
        ListView list = (ListView) inflater.inflate(R.layout.fragment_apps, container, false);
        list.setAdapter(new ArrayAdapter<ShortCut>(getActivity(), R.layout.item_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates item_app and casts it to TextView itself, so that
                // layout's root must be a TextView. The default toString text it sets is then
                // replaced by the title.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(apps.get(position).getTitle());
                // The icon goes left of the text at its own size; the zeros leave the other three
                // sides empty.
                row.setCompoundDrawablesWithIntrinsicBounds(apps.get(position).getImageResId(), 0, 0, 0);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAppOrStore(apps.get(position).getPackageName());
            }
        });
        return list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void openAppOrStore(String packageName) {
        // This is null when the package is not installed or has no launchable activity.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
