/*
 * Checkbox view for the profile, built the same way as the main one but from its own layout and
 * ProfileCheckboxHolder attributes. mChecked is the single source of the checked state, and the
 * image's selected flag mirrors it after every click, every setChecked call and the initial
 * inflation. Attributes must be read before inflateLayouts runs, since that method applies mText
 * and mChecked only once.
 */
package com.zenderio.mia.UI.Elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderio.mia.R;

/**
 * Checkbox holder for the profile
 */

public class ProfileCheckBoxHolder extends GlobalElementHolder {

    TextView mTextView;
    ImageView mImageView;
    boolean mChecked = false;
    String mText = "";

    public ProfileCheckBoxHolder(Context context) {
        super(context);
        inflateLayouts(context);
    }

    public ProfileCheckBoxHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs,
                R.styleable.ProfileCheckboxHolder, 0, 0);
        mText = attr.getString(R.styleable.ProfileCheckboxHolder_checkboxText);
        mChecked = attr.getBoolean(R.styleable.ProfileCheckboxHolder_checkboxChecked, false);
        attr.recycle();

        inflateLayouts(context);
    }


    private void inflateLayouts(Context context) {
        // Inflate the layout and set basic views

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.element_profile_checkbox, this, true);

        mTextView = findViewById(R.id.holder_chb_text);
        mImageView = findViewById(R.id.holder_chb_img);

        // The listener sits on the holder itself, so a tap anywhere in it toggles the state; no
        // callback reports the change.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mChecked = !mChecked;
                mImageView.setSelected(mChecked);
            }
        });

        mImageView.setSelected(mChecked);

        if (mText != null && !mText.isEmpty()) {
            mTextView.setText(mText);
        } else {
            // hack to reduce white space
            mTextView.setText("");
            // An absent or empty label drops the start padding to avoid blank space; setText later
            // leaves that padding at zero.
            mTextView.setPadding(0, mTextView.getPaddingTop(), mTextView.getPaddingRight(), mTextView.getPaddingBottom());
        }
    }


    public void setText(String text) {
        mTextView.setText(text);
    }

    public boolean isChecked() {
        // Reflects clicks and setChecked calls alike.
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        mImageView.setSelected(mChecked);
    }
}
