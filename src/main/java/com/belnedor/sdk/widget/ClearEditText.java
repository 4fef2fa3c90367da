/*
 * Puts a clear icon in the right compound-drawable slot while the field has focus and non-empty
 * text, and empties the field when a touch is released over that slot. updateIcon recomputes the
 * icon from focus and length; it runs at construction, after every text change (the view is its
 * own TextWatcher) and on each focus change. A tap counts as hitting the icon when slot 2 holds a
 * drawable and the touch X lies within the total right padding, which includes the drawable's
 * width.
 */
package com.belnedor.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belnedor.sdk.center.ResourceUtil;

/** An EditText with a clear icon at its right end while it has focus and text; a tap on the icon empties it. */
public class ClearEditText extends EditText implements TextWatcher {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A zero id means the drawable is not packaged; clearIcon then stays null and the icon is
        // never shown.
        int icon = ResourceUtil.getDrawableId(context, "game_sdk_clearicon");
        if (icon != 0) {
            clearIcon = context.getResources().getDrawable(icon, null);
            // setCompoundDrawables draws with each drawable's own bounds, so without them the icon
            // would have zero size.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        addTextChangedListener(this);
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = clearIcon != null && hasFocus() && length() > 0;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // setText fires afterTextChanged, which hides the icon again; returning true keeps the
            // release from reaching EditText.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateIcon();
    }
}
