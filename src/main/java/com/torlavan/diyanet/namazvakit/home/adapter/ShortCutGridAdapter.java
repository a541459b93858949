/*
 * Fills a grid with one cell per ShortCut, each showing the shortcut's title and image. When a
 * tapped shortcut has a target fragment, the fragment goes to the ShortCutClickListener. Otherwise
 * the app named by the shortcut's package name is launched. If that app can't be launched, its
 * store listing is opened, and if no store app is there either, the store's web page is opened.
 */
package com.torlavan.diyanet.namazvakit.home.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.home.interfaces.ShortCutClickListener;
import com.torlavan.diyanet.namazvakit.model.ShortCut;

import java.util.ArrayList;

public class ShortCutGridAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private ArrayList<ShortCut> shortCuts;
    private ArrayList<ShortCut> allShortCuts;
    private ShortCutClickListener listener;

    public ShortCutGridAdapter(Context context, ArrayList<ShortCut> shortCuts, ShortCutClickListener listener) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.shortCuts = shortCuts;
        this.listener=listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell and ignores convertView, so every cell gets its own holder
        // and click listener.
        final ViewHolder holder = new ViewHolder();
        View view = mLayoutInflater.inflate(R.layout.item_shortcut, parent, false);
        final ShortCut shortCut = shortCuts.get(position);
        holder.shortcutImg = (ImageView) view.findViewById(R.id.shortcutImg);
        holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);

        view.setTag(holder);

        holder.titleTxt.setText(shortCut.getTitle());
        // The shortcut's image is set as the view's background, not as its image content.
        holder.shortcutImg.setBackgroundResource(shortCut.getImageResId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shortcuts without a target fragment are treated as links to other apps.
                if(shortCut.getTargetFragment()==null)
                openAppOrGoPlayStore(context,shortCut.getPackageName());
                else{
                    listener.onShortcutClicked(shortCut.getTargetFragment());
                }
            }
        });
        return view;
    }


    @Override
    public int getCount() {
        return shortCuts.size();
    }

    @Override
    public Object getItem(int position) {
        return shortCuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }


    private void openAppOrGoPlayStore(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    public static class ViewHolder {
        ImageView shortcutImg;
        TextView titleTxt;

    }
}
