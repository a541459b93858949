/*
 * Feeds a RecyclerView with a home screen built from segments, each named by an integer tag held
 * in the order list. The tag at a position serves as the view type, the stable id and the switch
 * key for inflating, finding views, binding and choosing a drag handle. Binding reads the Screen's
 * day list at indexCurrentDay for the daily texts, sun and moon, Mecca and time-table segments.
 * The bound time-table and countdown holders are kept, so setTargetBackground and setCountDownTxt
 * only take effect after those segments are bound. Dragging starts from a segment's handle, and
 * onMoveItem reorders the order list in place, keeps the first two positions and the last one
 * pinned, and saves the result per city and county.
 */
package com.torlavan.diyanet.namazvakit.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.MapsInitializer;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.MeccaMapActivity;
import com.torlavan.diyanet.namazvakit.home.helper.AssetHelper;
import com.torlavan.diyanet.namazvakit.home.helper.MoonController;
import com.torlavan.diyanet.namazvakit.home.helper.ShortCutHelper;
import com.torlavan.diyanet.namazvakit.home.interfaces.EditClickListener;
import com.torlavan.diyanet.namazvakit.home.interfaces.ShortCutClickListener;
import com.torlavan.diyanet.namazvakit.home.interfaces.ShortcutEditClickListener;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.HadithModel;
import com.torlavan.diyanet.namazvakit.model.InvocationModel;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.model.VerseModel;
import com.torlavan.diyanet.namazvakit.util.ViewUtils;

import java.util.ArrayList;

/**
 * The order list is stored by reference in the constructor, so the moves made in onMoveItem change
 * the caller's list as well.
 */
public class ScreenAdapter extends RecyclerView.Adapter<ScreenAdapter.MyViewHolder> implements DraggableItemAdapter<ScreenAdapter.MyViewHolder> {
    /**
     * One segment tag per position, from 0 to 10. Because getItemId returns the tag itself, each
     * tag may appear at most once while stable ids are on.
     */
    private ArrayList<Integer> order;
    private Screen screen;
    /**
     * Index into screen.getListDays() for today. The time table also reads the six following days,
     * so the list must hold at least indexCurrentDay + 7 entries.
     */
    private int indexCurrentDay;
    private MoonController mMoonController;
    private Context context;
    /**
     * The three share strings are filled when their segments bind and are read later by the share
     * click listeners. mosqueName starts empty, which keeps the mosque label hidden in the edit
     * segment.
     */
    private String hadithStr, invocationStr, verseStr, mosqueName = "";
    private EditClickListener editListener;
    /**
     * viewHolder is the last bound time-table holder and countDownHolder the last bound countdown
     * holder. Both stay null until those segments are bound.
     */
    private MyViewHolder viewHolder, countDownHolder;
    /**
     * Records whether the last setTargetBackground call found a time-table holder to highlight.
     */
    private boolean isTargetSet = false;

    /**
     * Each holder looks up only the views that belong to its own tag, so every field for another
     * segment stays null.
     */
    public class MyViewHolder extends AbstractDraggableItemViewHolder {
        public View view;
        // verse
        TextView verseTxt;
        ImageView verseShare;
        ImageView verseDrag;

        // hadith
        TextView hadithTxt;
        ImageView hadithShare;
        ImageView hadithDrag;

        // invocation
        TextView invocationTxt;
        ImageView invocationShare;
        ImageView invocationDrag;


        // shortcuts
        GridView shortcutsGrid;
        ImageView shortcutsDrag;
        TextView shortcutsEditTxt;

        // sun and moon
        SeekBar sunSeekbar;
        TextView sunriseTxt;
        TextView sunsetTxt;
        TextView meccaTimeTxt;
        ImageView moonImg;
        ImageView sunMoonDrag;

        // mecca time and direction
        TextView meccaTimeTitleTxt;
        TextView meccaDegreeTxt;
        ImageView meccaTimeDrag;

        // mecca compass
        TextView meccaDistanceTxt;
        TextView meccaTitleTxt;
        ImageView meccaCompassDrag;
        TextView showMapTxt;

        // time table
        TextView christianDateTxt;
        TextView hegiraDateTxt;

        /**
         * Child 0 of each table row is the label column, and children 1 to 6 are the six
         * prayer-time columns used by setRow and setTargetBackground.
         */
        TableRow dayTitleRow;

        TableRow dayOneRow;
        TableRow dayTwoRow;
        TableRow dayThreeRow;
        TableRow dayFourRow;
        TableRow dayFiveRow;
        TableRow daySixRow;
        TableRow daySevenRow;

        // countdown
        TextView countDownTxt;

        // edit
        TextView editTxt;
        TextView mosqueTxt;

        /**
         * itemTag is the view type, which equals the segment tag. Tag 9 (space) and any unknown
         * tag match no case, so every view field is left null.
         */
        public MyViewHolder(View v, int itemTag) {
            super(v);

            this.view = v;

            switch (itemTag) {
                // verse
                case 0:
                    verseTxt = (TextView) view.findViewById(R.id.verseTxt);
                    verseShare = (ImageView) view.findViewById(R.id.verseShare);
                    verseDrag = (ImageView) view.findViewById(R.id.verseDragHandler);
                    break;

                // hadith
                case 1:
                    hadithTxt = (TextView) view.findViewById(R.id.hadithTxt);
                    hadithShare = (ImageView) view.findViewById(R.id.hadithShare);
                    hadithDrag = (ImageView) view.findViewById(R.id.hadithDragHandler);
                    break;

                // invocation
                case 2:
                    invocationTxt = (TextView) view.findViewById(R.id.invocationTxt);
                    invocationShare = (ImageView) view.findViewById(R.id.invocationShare);
                    invocationDrag = (ImageView) view.findViewById(R.id.invocationDragHandler);
                    break;

                // shortcuts
                case 3:
                    shortcutsGrid = (GridView) view.findViewById(R.id.shortcutsGrid);
                    shortcutsDrag = (ImageView) view.findViewById(R.id.shortcutsDragHandler);
                    shortcutsEditTxt = (TextView) view.findViewById(R.id.shortcutsEditTxt);
                    break;

                // sun and moon
                case 4:
                    sunSeekbar = (SeekBar) view.findViewById(R.id.sunSeekbar);
                    sunriseTxt = (TextView) view.findViewById(R.id.sunriseTxt);
                    sunsetTxt = (TextView) view.findViewById(R.id.sunsetTxt);
                    meccaTimeTxt = (TextView) view.findViewById(R.id.meccaTimeTxt);
                    moonImg = (ImageView) view.findViewById(R.id.moonImg);
                    sunMoonDrag = (ImageView) view.findViewById(R.id.sunMoonDragHandler);

                    break;

                // mecca time and direction
                case 5:
                    meccaTimeTitleTxt = (TextView) view.findViewById(R.id.meccaTimeTitleTxt);
                    meccaDegreeTxt = (TextView) view.findViewById(R.id.meccaDegreeTxt);
                    meccaTimeDrag = (ImageView) view.findViewById(R.id.meccaTimeDragHandler);
                    break;

                // mecca compass
                case 6:
                    meccaDistanceTxt = (TextView) view.findViewById(R.id.meccaDistanceTxt);
                    meccaTitleTxt = (TextView) view.findViewById(R.id.meccaTitleTxt);
                    meccaCompassDrag = (ImageView) view.findViewById(R.id.meccaCompassDragHandler);
                    showMapTxt = (TextView) view.findViewById(R.id.showMapTxt);

                    break;

                // time table
                case 7:
                    christianDateTxt = (TextView) view.findViewById(R.id.christianDateTxt);
                    hegiraDateTxt = (TextView) view.findViewById(R.id.hegiraDateTxt);

                    dayTitleRow = (TableRow) view.findViewById(R.id.dayTitleRow);

                    dayOneRow = (TableRow) view.findViewById(R.id.dayOneRow);
                    dayTwoRow = (TableRow) view.findViewById(R.id.dayTwoRow);
                    dayThreeRow = (TableRow) view.findViewById(R.id.dayThreeRow);
                    dayFourRow = (TableRow) view.findViewById(R.id.dayFourRow);
                    dayFiveRow = (TableRow) view.findViewById(R.id.dayFiveRow);
                    daySixRow = (TableRow) view.findViewById(R.id.daySixRow);
                    daySevenRow = (TableRow) view.findViewById(R.id.daySevenRow);

                    break;

                // countdown
                case 8:
                    countDownTxt = (TextView) view.findViewById(R.id.countDownTxt);
                    break;

                // edit
                case 10:
                    editTxt = (TextView) view.findViewById(R.id.editTxt);
                    mosqueTxt = (TextView) view.findViewById(R.id.mosqueTxt);
                    break;

            }
        }
    }

    /**
     * The listener is used as an EditClickListener for the edit segment and is cast to
     * ShortcutEditClickListener for the shortcuts segment, so it must implement both types.
     */
    public ScreenAdapter(Context context, Screen screen, int indexCurrentDay, ArrayList<Integer> order, EditClickListener listener) {
        super();

        this.order = order;
        this.screen = screen;
        this.indexCurrentDay = indexCurrentDay;
        this.mMoonController = new MoonController();
        this.context = context;
        this.editListener = listener;

        // Initializes the Google Maps services with the given context once for each adapter built.
        MapsInitializer.initialize(context);

        // Stable ids come from getItemId, which returns the segment tag.
        setHasStableIds(true);
    }

    /**
     * Holds the grid adapter created on the most recent bind of the shortcuts segment.
     * notifyShortcuts refreshes only this last instance.
     */
    private ShortCutGridAdapter adapter;


    /**
     * itemTag is whatever getItemViewType returned, that is, the segment tag, and each tag
     * inflates its own layout without attaching it to the parent. For a tag outside 0 to 10, view
     * stays null and the holder is built around null.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int itemTag) {

        View view = null;
        switch (itemTag) {
            // verse
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_verse, parent, false);
                break;

            // hadith
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_hadith, parent, false);
                break;

            // invocation
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_invocation, parent, false);
                break;

            // shortcuts
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_shortcuts, parent, false);
                break;

            // sun and moon
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_sunandmoon, parent, false);
                break;

            // mecca time and direction
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_meccatimeanddirection, parent, false);

                break;

            // mecca compass
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_mecca_compass, parent, false);
                break;

            // time table
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_timetable, parent, false);
                break;

            // countdown
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_countdown, parent, false);
                break;

            // space
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_space, parent, false);
                break;

            // edit
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_edit, parent, false);
                break;

        }

        return new MyViewHolder(view, itemTag);
    }


    /**
     * The position is mapped back to its tag through the order list, so binding follows the
     * current order even after drags.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int tag = order.get(position).intValue();

        switch (tag) {
            // verse
            case 0:
                setVerse(holder);
                break;

            // hadith
            case 1:
                setHadith(holder);
                break;

            // invocation
            case 2:
                setInvocation(holder);
                break;


            // shortcuts
            case 3:
                // A new grid adapter is made on every bind, with the current shortcut list. The
                // context must implement ShortCutClickListener, because the cast happens here at
                // bind time.
                adapter = new ShortCutGridAdapter(context, ShortCutHelper.getShortCutList(context), (ShortCutClickListener) context);
                holder.shortcutsGrid.setAdapter(adapter);
                // The edit listener is cast to ShortcutEditClickListener only when the text is
                // tapped, so a listener lacking that type fails on the tap rather than at bind.
                holder.shortcutsEditTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ShortcutEditClickListener) editListener).onShortcutEditClicked();
                    }
                });
                break;
            // sun and moon
            case 4:
                setSunAndMoon(holder);
                break;

            // mecca time and direction
            case 5:
                setMeccaTimeAndDegree(holder);
                break;

            // mecca compass
            case 6:
                setMeccaCompass(holder);
                break;

            // time table
            case 7:
                setTimeTable(holder);
                // The holder is stored after its rows are filled, so setTargetBackground always
                // works on a table that already shows times.
                setViewHolder(holder);
                break;

            // countdown: its holder is kept for setCountDownTxt
            case 8:
                // Only the holder is kept here; the text itself arrives through setCountDownTxt.
                countDownHolder = holder;
                break;

            // edit
            case 10:
                // Tag 9 (space) has no case in this switch, so its layout is shown without
                // binding.
                setEdit(holder);
                break;

        }


    }


    /**
     * For example, with order [8, 7, 0, ...], position 1 has view type 7 and inflates the
     * time-table layout.
     */
    @Override
    public int getItemViewType(int position) {
        return order.get(position).intValue();
    }

    /**
     * The id equals the view type, so a segment keeps its id wherever a drag moves it.
     */
    @Override
    public long getItemId(int position) {
        return order.get(position).intValue();
    }

    @Override
    public int getItemCount() {
        return order.size();
    }


    /**
     * Keeps the bound time table holder for quick access from outside the adapter
     * @param holder MyViewHolder
     */
    public void setViewHolder(MyViewHolder holder) {
        viewHolder = holder;
    }

    /**
     * Returns the last bound time-table holder, or null before that segment has been bound.
     */
    public MyViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Does nothing until the countdown segment has been bound once; after that, each call
     * overwrites the text of the kept holder.
     */
    public void setCountDownTxt(String countDown) {
        if (countDownHolder != null) countDownHolder.countDownTxt.setText(countDown);
    }

    /**
     * Highlights the selected prayer in the time table
     * @param target : index of selected prayer
     * target = 0 : day one fasting
     * target = 1 : day one sun
     * target = 2 : day one midday
     * target = 3 : day one midafternoon
     * target = 4 : day one night
     * target = 5 : day one isha
     * target = 6 : day two fasting
     */
    public void setTargetBackground(int target, boolean isMosqueTheme, String mosqueName) {
        // mosqueName is replaced only in mosque theme; otherwise the earlier value stays and the
        // edit segment keeps showing it on its next bind.
        MyViewHolder holder = getViewHolder();

        // All twelve day-one and title cells plus the first day-two cell are reset to white,
        // normal text before one is highlighted, so only the current target stays marked.
        if (holder != null) {
            //Mark that the target has been highlighted
            setIsTargetSet(true);

            //In mosque theme, hold mosque name
            if (isMosqueTheme) this.mosqueName = mosqueName;

            //Remove highlight to all columns
            Resources res = holder.dayOneRow.getContext().getResources();

            ((TextView)holder.dayOneRow.getChildAt(1)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayOneRow.getChildAt(2)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayOneRow.getChildAt(3)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayOneRow.getChildAt(4)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayOneRow.getChildAt(5)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayOneRow.getChildAt(6)).setTextColor(res.getColor(R.color.white));

            ((TextView)holder.dayTitleRow.getChildAt(1)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayTitleRow.getChildAt(2)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayTitleRow.getChildAt(3)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayTitleRow.getChildAt(4)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayTitleRow.getChildAt(5)).setTextColor(res.getColor(R.color.white));
            ((TextView)holder.dayTitleRow.getChildAt(6)).setTextColor(res.getColor(R.color.white));

            ((TextView)holder.dayTwoRow.getChildAt(1)).setTextColor(res.getColor(R.color.white));

            //Remove BOLD formatting from all columns
            ((TextView)holder.dayOneRow.getChildAt(1)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayOneRow.getChildAt(2)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayOneRow.getChildAt(3)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayOneRow.getChildAt(4)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayOneRow.getChildAt(5)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayOneRow.getChildAt(6)).setTypeface(null, Typeface.NORMAL);

            ((TextView)holder.dayTitleRow.getChildAt(1)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayTitleRow.getChildAt(2)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayTitleRow.getChildAt(3)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayTitleRow.getChildAt(4)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayTitleRow.getChildAt(5)).setTypeface(null, Typeface.NORMAL);
            ((TextView)holder.dayTitleRow.getChildAt(6)).setTypeface(null, Typeface.NORMAL);

            ((TextView)holder.dayTwoRow.getChildAt(1)).setTypeface(null, Typeface.NORMAL);

            //Set highlight and BOLD formatting to selected prayer
            switch (target) {
                // Targets 0 to 5 map to children 1 to 6 of the day-one row and the title row. For
                // example, target 3 accents child 4 in both rows. A target outside 0 to 6 matches
                // no case and leaves every cell reset.
                case 0:
                    //Highlight Day One Fasting

                    ((TextView)holder.dayOneRow.getChildAt(1)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(1)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayOneRow.getChildAt(1)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(1)).setTypeface(null, Typeface.BOLD);

                    break;

                case 1:
                    //Highlight Day One Sun

                    ((TextView)holder.dayOneRow.getChildAt(2)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(2)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayOneRow.getChildAt(2)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(2)).setTypeface(null, Typeface.BOLD);

                    break;

                case 2:
                    //Highlight Day One Midday

                    ((TextView)holder.dayOneRow.getChildAt(3)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(3)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayOneRow.getChildAt(3)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(3)).setTypeface(null, Typeface.BOLD);

                    break;

                case 3:
                    //Highlight Day One Midafternoon

                    ((TextView)holder.dayOneRow.getChildAt(4)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(4)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayOneRow.getChildAt(4)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(4)).setTypeface(null, Typeface.BOLD);

                    break;

                case 4:
                    //Highlight Day One Night

                    ((TextView)holder.dayOneRow.getChildAt(5)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(5)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayOneRow.getChildAt(5)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(5)).setTypeface(null, Typeface.BOLD);

                    break;

                case 5:
                    //Highlight Day One Isha

                    ((TextView)holder.dayOneRow.getChildAt(6)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(6)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayOneRow.getChildAt(6)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(6)).setTypeface(null, Typeface.BOLD);

                    break;

                // Target 6 is the only one on the second row: it marks child 1 of day two together
                // with the first title column.
                case 6:
                    //Highlight Day Two Fasting

                    ((TextView)holder.dayTwoRow.getChildAt(1)).setTextColor(res.getColor(R.color.colorAccent));
                    ((TextView)holder.dayTitleRow.getChildAt(1)).setTextColor(res.getColor(R.color.colorAccent));

                    ((TextView)holder.dayTwoRow.getChildAt(1)).setTypeface(null, Typeface.BOLD);
                    ((TextView)holder.dayTitleRow.getChildAt(1)).setTypeface(null, Typeface.BOLD);

                    break;
            }
        } else {
            // Without a bound time table nothing is drawn, and isTargetSet then reports false.
            setIsTargetSet(false);
        }
    }

    /**
     * Looks up the hadith for today's short Christian-era date, shows it as HTML with its source
     * in a fixed font colour, and keeps a plain-text copy for sharing.
     */
    private void setHadith(final MyViewHolder holder) {

        try {
            HadithModel hadith = AssetHelper.getHadithOfDay(context,
                    screen.getListDays().get(indexCurrentDay).getChristianEraDateShort());

            // The text and the source are separated by two line breaks, so the shown text reads as
            // the hadith, an empty line, and then the coloured source.
            String text = hadith.hadis + "<br /> <br /> <font color='#009BFD'>" + hadith.kaynak + "</font>";
            holder.hadithTxt.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

            // Html.fromHtml is run again here, and toString drops the colour span, leaving plain
            // text for the share intent.
            hadithStr = Html.fromHtml(text).toString();


        } catch (Exception e) {
            // On failure the error string is shown, and hadithStr keeps whatever value an earlier
            // bind gave it.
            e.printStackTrace();
            holder.hadithTxt.setText(holder.view.getContext().getString(R.string.error));
        }

        // The share listener is attached outside the try, so the button is wired even when loading
        // the hadith failed.
        holder.hadithShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an ACTION_SEND intent carrying plain text. The subject is the app subject
                // string joined to the segment name with " - ", and a chooser lets the user pick
                // the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, holder.view.getContext().getString(R.string.about_mail_subject)
                        + " - " + holder.view.getContext().getString(R.string.an_hadith));
                sendIntent.putExtra(Intent.EXTRA_TEXT, hadithStr);

                holder.view.getContext().startActivity(Intent.createChooser(sendIntent,
                        holder.view.getContext().getString(R.string.share)));
            }
        });
    }

    /**
     * Follows the same steps as setHadith, using the verse of the day: the title and source go
     * into HTML, and a plain copy is stored in verseStr for sharing.
     */
    private void setVerse(final MyViewHolder holder) {

        try {
            VerseModel verse = AssetHelper.getVerseOfDay(context,
                    screen.getListDays().get(indexCurrentDay).getChristianEraDateShort());

            String text = verse.title + "<br /> <br /> <font color='#009BFD'>" + verse.source + "</font>";
            holder.verseTxt.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

            verseStr = Html.fromHtml(text).toString();


        } catch (Exception e) {
            // On failure the error string is shown, and verseStr keeps its earlier value.
            e.printStackTrace();
            holder.verseTxt.setText(holder.view.getContext().getString(R.string.error));
        }

        // Attached even when the verse failed to load; the share carries verseStr as it stands at
        // tap time.
        holder.verseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, holder.view.getContext().getString(R.string.about_mail_subject)
                        + " - " + holder.view.getContext().getString(R.string.an_verses));
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseStr);

                holder.view.getContext().startActivity(Intent.createChooser(sendIntent,
                        holder.view.getContext().getString(R.string.share)));
            }
        });
    }

    /**
     * Follows the same steps as setHadith, using the invocation of the day: the prayer text and
     * citation go into HTML, and a plain copy is stored in invocationStr.
     */
    private void setInvocation(final MyViewHolder holder) {

        try {
            InvocationModel invocation = AssetHelper.getInvocationOfDay(context,
                    screen.getListDays().get(indexCurrentDay).getChristianEraDateShort());

            String text = invocation.pray + "<br /> <br /> <font color='#009BFD'>" + invocation.cite + "</font>";
            holder.invocationTxt.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

            invocationStr = Html.fromHtml(text).toString();
        } catch (Exception e) {
            // On failure the error string is shown, and invocationStr keeps its earlier value.
            e.printStackTrace();
            holder.invocationTxt.setText(holder.view.getContext().getString(R.string.error));
        }

        // The share text is read when the button is tapped, not when the listener is attached.
        holder.invocationShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, holder.view.getContext().getString(R.string.about_mail_subject)
                        + " - " + holder.view.getContext().getString(R.string.an_invocation));
                sendIntent.putExtra(Intent.EXTRA_TEXT, invocationStr);

                holder.view.getContext().startActivity(Intent.createChooser(sendIntent,
                        holder.view.getContext().getString(R.string.share)));
            }
        });
    }

    /**
     * Shows today's Mecca time and the compass degree toward Mecca for the current county.
     */
    private void setMeccaTimeAndDegree(MyViewHolder holder) {
        String meccaTime;
        try {
            // Keeps the first five characters of the time, for example "13:45:00" becomes "13:45".
            // A missing or shorter value is caught, and the title keeps its previous text.
            meccaTime = screen.getListDays().get(indexCurrentDay).getTimeOfMecca().substring(0, 5);
            holder.meccaTimeTitleTxt.setText(meccaTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so the degree is shown even when the time fails. For example, 152
        // becomes "152°".
        holder.meccaDegreeTxt.setText(screen.getCountyInfo().getGeoCompassDegree() + "°");
    }

    /**
     * The title word order depends on the language. For city X and county Y, English gives "title
     * (for X-Y)" and every other language gives "title (X-Y for)", using the inner_for string in
     * both cases.
     */
    private void setMeccaCompass(MyViewHolder holder) {
        String locale = context.getResources().getConfiguration().locale.getLanguage();
        if (locale.equals("en")) {
            holder.meccaTitleTxt.setText(holder.view.getContext().getText(R.string.distance_to_mecca_title)
                    + " (" + holder.view.getContext().getString(R.string.inner_for)
                    + " " + screen.getCountyInfo().getCityName() + "-" + screen.getCountyInfo().getCountyName() + ")");
        } else {
            holder.meccaTitleTxt.setText(holder.view.getContext().getText(R.string.distance_to_mecca_title)
                    + " (" + screen.getCountyInfo().getCityName() + "-" + screen.getCountyInfo().getCountyName() + " "
                    + holder.view.getContext().getString(R.string.inner_for) +")");
        }

        // The distance value is shown as it is, followed by " KM".
        holder.meccaDistanceTxt.setText(screen.getCountyInfo().getDistance() + " KM");

        holder.showMapTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The county info is passed under the extra key "countyInfo", which the map screen
                // has to read back with the same key.
                Intent intent = new Intent(context, MeccaMapActivity.class);
                intent.putExtra("countyInfo", screen.getCountyInfo());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Wires the edit button to the listener and shows the mosque name that setTargetBackground
     * stored, if any.
     */
    private void setEdit(MyViewHolder holder) {
        holder.editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editListener.onEditClick();
            }
        });

        //Show mosque name only when one is set
        if (TextUtils.isEmpty(mosqueName)) {
            holder.mosqueTxt.setVisibility(View.GONE);
        } else {
            holder.mosqueTxt.setVisibility(View.VISIBLE);
            holder.mosqueTxt.setText(mosqueName);
        }
    }

    /**
     * Refreshes the shortcut grid created on the last bind; before the shortcuts segment has been
     * bound this does nothing.
     */
    public void notifyShortcuts() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * The seek bar is always set to the middle value 50. The sunrise, sunset and Mecca times are
     * cut to their first five characters, and unlike the other segments nothing here is caught.
     */
    private void setSunAndMoon(MyViewHolder holder) {
        holder.sunSeekbar.setProgress(50);
        holder.sunriseTxt.setText(screen.getListDays().get(indexCurrentDay)
                .getSunrise().substring(0, 5));
        holder.sunsetTxt.setText(screen.getListDays().get(indexCurrentDay)
                .getSunset().substring(0, 5));
        holder.meccaTimeTxt.setText(screen.getListDays().get(indexCurrentDay)
                .getTimeOfMecca().substring(0, 5));

        // MoonController.convert turns the day's moon shape value into an int, and wrapping it in
        // Integer makes Glide load it as a drawable resource id, with a cross-fade.
        Glide.with(context)
                .load(Integer.valueOf(mMoonController.convert(screen.getListDays().get(indexCurrentDay).getMoonShapeURL())))
                .crossFade()
                .into(holder.moonImg);
    }

    /**
     * Fills the date header and seven rows of prayer times, starting at indexCurrentDay and
     * running through indexCurrentDay + 6.
     */
    private void setTimeTable(MyViewHolder holder) {
        String dateStr;
        String locale = context.getResources().getConfiguration().locale.getLanguage();

        holder.christianDateTxt.setText(DateHelper.formatDate(screen.getListDays()
                .get(indexCurrentDay).getChristianEraDateShort()));

        //HegiraDate contains Turkish date and must be translated into other languages.
        dateStr = screen.getListDays().get(indexCurrentDay).getHegiraDateLong();

        Resources res = context.getResources();
        // Turkish keeps the date as delivered. For any other language, each base month name found
        // in the text is swapped for the localized one, for example base_ramazan becomes ramazan
        // in the current resources.
        if (!locale.equals("tr")) {
            //Replace base month names with the month names of the selected language
            dateStr = dateStr.replace(res.getString(R.string.base_muharrem), res.getString(R.string.muharrem));
            dateStr = dateStr.replace(res.getString(R.string.base_safer), res.getString(R.string.safer));
            dateStr = dateStr.replace(res.getString(R.string.base_rebiulevvel), res.getString(R.string.rebiulevvel));
            dateStr = dateStr.replace(res.getString(R.string.base_rebiulahir), res.getString(R.string.rebiulahir));
            dateStr = dateStr.replace(res.getString(R.string.base_cemaziyelevvel), res.getString(R.string.cemaziyelevvel));
            dateStr = dateStr.replace(res.getString(R.string.base_cemaziyelahir), res.getString(R.string.cemaziyelahir));
            dateStr = dateStr.replace(res.getString(R.string.base_recep), res.getString(R.string.recep));
            dateStr = dateStr.replace(res.getString(R.string.base_saban), res.getString(R.string.saban));
            dateStr = dateStr.replace(res.getString(R.string.base_ramazan), res.getString(R.string.ramazan));
            dateStr = dateStr.replace(res.getString(R.string.base_sevval), res.getString(R.string.sevval));
            dateStr = dateStr.replace(res.getString(R.string.base_zilkade), res.getString(R.string.zilkade));
            dateStr = dateStr.replace(res.getString(R.string.base_zilhicce), res.getString(R.string.zilhicce));
        }

        holder.hegiraDateTxt.setText(dateStr);


        // Only the labels of rows two to seven are set here, using each later day's date formatted
        // for the locale. The day-one label comes from the layout.
        TextView d2View, d3View, d4View, d5View, d6View, d7View;
        d2View = (TextView) holder.dayTwoRow.getChildAt(0);
        d3View = (TextView) holder.dayThreeRow.getChildAt(0);
        d4View = (TextView) holder.dayFourRow.getChildAt(0);
        d5View = (TextView) holder.dayFiveRow.getChildAt(0);
        d6View = (TextView) holder.daySixRow.getChildAt(0);
        d7View = (TextView) holder.daySevenRow.getChildAt(0);



        d2View.setText(DateHelper.formatDay(screen.getListDays().get(indexCurrentDay+1).getChristianEraDateShort(), locale));
        d3View.setText(DateHelper.formatDay(screen.getListDays().get(indexCurrentDay+2).getChristianEraDateShort(), locale));
        d4View.setText(DateHelper.formatDay(screen.getListDays().get(indexCurrentDay+3).getChristianEraDateShort(), locale));
        d5View.setText(DateHelper.formatDay(screen.getListDays().get(indexCurrentDay+4).getChristianEraDateShort(), locale));
        d6View.setText(DateHelper.formatDay(screen.getListDays().get(indexCurrentDay+5).getChristianEraDateShort(), locale));
        d7View.setText(DateHelper.formatDay(screen.getListDays().get(indexCurrentDay+6).getChristianEraDateShort(), locale));

        // Row n shows day indexCurrentDay + n - 1, so the list has to reach indexCurrentDay + 6,
        // or get throws.
        setRow(indexCurrentDay, holder.dayOneRow);
        setRow(indexCurrentDay + 1, holder.dayTwoRow);
        setRow(indexCurrentDay + 2, holder.dayThreeRow);
        setRow(indexCurrentDay + 3, holder.dayFourRow);
        setRow(indexCurrentDay + 4, holder.dayFiveRow);
        setRow(indexCurrentDay + 5, holder.daySixRow);
        setRow(indexCurrentDay + 6, holder.daySevenRow);

    }

    /**
     * Children 1 to 6 receive, in order, fasting, sun, midday, midafternoon, night and isha times.
     * This is the same column order that setTargetBackground highlights by target number.
     */
    private void setRow(int day, TableRow row) {
        Day currentDay = screen.getListDays().get(day);

        TextView fajrTxt, sunTxt, dhuhrTxt, asrTxt, maghribTxt, ishaTxt;
        fajrTxt = (TextView) row.getChildAt(1);
        sunTxt = (TextView) row.getChildAt(2);
        dhuhrTxt = (TextView) row.getChildAt(3);
        asrTxt = (TextView) row.getChildAt(4);
        maghribTxt = (TextView) row.getChildAt(5);
        ishaTxt = (TextView) row.getChildAt(6);

        fajrTxt.setText(DateHelper.formatTime(currentDay.getFasting()));
        sunTxt.setText(DateHelper.formatTime(currentDay.getSun()));
        dhuhrTxt.setText(DateHelper.formatTime(currentDay.getMidday()));
        asrTxt.setText(DateHelper.formatTime(currentDay.getMidafternoon()));
        maghribTxt.setText(DateHelper.formatTime(currentDay.getNight()));
        ishaTxt.setText(DateHelper.formatTime(currentDay.getIsha()));
    }

    /**
     * Only tags 0 to 6 have a drag handle. For tags 7, 8, 9 and 10, dragHandleView stays null, so
     * those segments can never start a drag.
     */
    @Override
    public boolean onCheckCanStartDrag(ScreenAdapter.MyViewHolder holder, int position, int x, int y) {
        View dragHandleView = null;

        // Guards against a position beyond the order list, which would otherwise throw on get.
        if (position < order.size()) {
            int tag = order.get(position).intValue();

            switch (tag) {
                // verse
                case 0:
                    dragHandleView = holder.verseDrag;
                    break;

                // hadith
                case 1:
                    dragHandleView = holder.hadithDrag;
                    break;

                // invocation
                case 2:
                    dragHandleView = holder.invocationDrag;
                    break;


                // shortcuts
                case 3:
                    dragHandleView = holder.shortcutsDrag;
                    break;
                // sun and moon
                case 4:
                    dragHandleView = holder.sunMoonDrag;
                    break;

                // mecca time and direction
                case 5:
                    dragHandleView = holder.meccaTimeDrag;
                    break;

                // mecca compass
                case 6:
                    dragHandleView = holder.meccaCompassDrag;
                    break;

            }
        }

        // The touch point is already relative to the item's top-left, where the handle sits as a
        // direct child.
        return (dragHandleView != null) && ViewUtils.hitTest(dragHandleView, x, y);
    }

    /**
     * Returning null sets no drag range; the fixed first and last positions are enforced in
     * onMoveItem instead.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(ScreenAdapter.MyViewHolder holder, int position) {
        return null;
    }

    /**
     * Every drop is accepted, and onMoveItem corrects the target position afterwards.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    /**
     * For example, with 10 segments, a drag from 4 to 0 is redirected to position 2, and a drag to
     * 9 is pulled back to 8, so positions 0, 1 and 9 never receive a moved segment.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.e("ScreenAdapter", "onMoveItem(fromPosition = " + fromPosition + ", " + "toPosition = " + toPosition + ")");

        //The first two positions are fixed
        if (toPosition == 0 || toPosition == 1)
            toPosition = 2;

        // The equal-position check runs before the last-position clamp, so it only catches moves
        // that end in the same slot after the first adjustment.
        if (fromPosition == toPosition)
            return;

        //The last position is fixed
        if (toPosition == order.size() - 1) {
            toPosition = order.size() - 2;
        }

        //Re-creating order list: the moved tag is taken out and put back at the drop position, so
        //the tags between shift by one as the list shows them
        order.add(toPosition, order.remove(fromPosition));

        // The order is saved under a key made from the city and county names joined by "_", for
        // example "X_Y", so each location keeps its own layout.
        PrefManager.setOrderListFromAdapter(context, order,
                screen.getCountyInfo().getCityName() + "_" + screen.getCountyInfo().getCountyName());

        // The list is already shifted at this point, so the adapter's view of positions matches
        // the data when the RecyclerView animates the move.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Reflects only the result of the last setTargetBackground call.
     */
    public boolean isTargetSet() {
        return isTargetSet;
    }

    public void setIsTargetSet(boolean targetSet) {
        isTargetSet = targetSet;
    }

    /**
     * Only changes the index used by later binds; nothing is redrawn until the adapter is
     * notified.
     */
    public void setIndexCurrentDay(int indexCurrentDay) {
        this.indexCurrentDay = indexCurrentDay;
    }

}
