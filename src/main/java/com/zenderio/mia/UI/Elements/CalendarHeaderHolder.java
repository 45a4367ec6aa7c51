/*
 * Two-tab header for calendars whose selection lives only in the visibility of the two indicator
 * views: indicator 1 visible means tab 0 (coming), and indicator 2 visible means tab 1 (past).
 * Both constructors inflate the layout and wire click handlers. Clicking a tab shows its
 * indicator, hides the other, swaps the text colours and reports the index to the optional
 * listener. getSelectedTab reads the state back, so the listener may be set at any time.
 */
package com.zenderio.mia.UI.Elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenderio.mia.R;
import com.zenderio.mia.Utils.Listeners;

/**
 * Header to show the calendars holder
 */

public class CalendarHeaderHolder extends GlobalElementHolder {

    TextView mComing;
    TextView mPast;

    View mIndicator1;
    View mIndicator2;

    Listeners.OnCalendarTabSelectedListener mTabSelectedListener;

    public CalendarHeaderHolder(Context context) {
        super(context);
        inflateLayouts(context);
    }

    public CalendarHeaderHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayouts(context);
    }


    private void inflateLayouts(Context context) {
        // Inflate the layouts and set the views
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view with attachToRoot true is what lets the findViewById calls below
        // find the header's children.
        inflater.inflate(R.layout.element_calendar_header, this, true);

        mPast = findViewById(R.id.header_past);
        mComing = findViewById(R.id.header_coming);

        mIndicator1 = findViewById(R.id.view_indicator_1);
        mIndicator2 = findViewById(R.id.view_indicator_2);

        mComing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already shown is ignored, so the listener fires only on
                // an actual change.
                if (mIndicator1.getVisibility() != View.VISIBLE) {
                    mIndicator1.setVisibility(View.VISIBLE);
                    mIndicator2.setVisibility(View.INVISIBLE);
                    mPast.setTextColor(getResources().getColor(R.color.textColorGray));
                    mComing.setTextColor(getResources().getColor(R.color.textColorDark));
                    if (mTabSelectedListener != null) {
                        mTabSelectedListener.onCalendarTabSelected(0);
                    }
                }
            }
        });

        mPast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIndicator2.getVisibility() != View.VISIBLE) {
                    mIndicator2.setVisibility(View.VISIBLE);
                    mIndicator1.setVisibility(View.INVISIBLE);
                    mComing.setTextColor(getResources().getColor(R.color.textColorGray));
                    mPast.setTextColor(getResources().getColor(R.color.textColorDark));
                    if (mTabSelectedListener != null) {
                        mTabSelectedListener.onCalendarTabSelected(1);
                    }
                }
            }
        });


    }


    /**
     * Returns the index of the selected tab
     */
    public int getSelectedTab() {
        // Any state where indicator 1 is not VISIBLE, including both indicators hidden, reads as
        // tab 1.
        return (mIndicator1.getVisibility() == VISIBLE ? 0 : 1);
    }

    /**
     *  Sets a tab selected listener
     */
    public void setTabSelectedListener(Listeners.OnCalendarTabSelectedListener listener) {
        // Passing null stops notifications; clicks still update the indicators and colours.
        this.mTabSelectedListener = listener;
    }

}
