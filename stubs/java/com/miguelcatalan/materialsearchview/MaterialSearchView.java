// Stand-in for the MaterialSearchView widget of the same name: a hidden search field that a menu item opens.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Hidden (GONE) until opened. Typing calls onQueryTextChange; the keyboard's search action calls
 * onQueryTextSubmit. Closing hides it and clears the text without reporting the change.
 */
public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText input;
    private OnQueryTextListener listener;
    private boolean open;
    private boolean clearing;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque and as tall as the toolbar, so it covers the toolbar's arrow and title.
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.actionBarSize});
        setBackgroundColor(theme.getColor(0, Color.WHITE));
        setMinimumHeight(theme.getDimensionPixelSize(1, 0));
        theme.recycle();
        input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!clearing && listener != null) listener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This stub submits even blank text and ignores the listener's return value; the
                // library's view submits only non-blank text, and it closes the search and clears
                // the field when the listener returns false.
                if (listener != null) listener.onQueryTextSubmit(input.getText().toString());
                return true;
            }
        });
        setVisibility(GONE);
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showSearch();
                return true;
            }
        });
    }

    /** Voice input is not offered. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public boolean isSearchOpen() {
        return open;
    }

    public void showSearch() {
        if (open) return;
        open = true;
        setVisibility(VISIBLE);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, 0);
    }

    public void closeSearch() {
        if (!open) return;
        open = false;
        clearing = true;
        input.setText(null);
        clearing = false;
        input.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        setVisibility(GONE);
    }
}
