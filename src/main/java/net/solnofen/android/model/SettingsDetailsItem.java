/*
 * One selectable option row in a settings detail list. It shows a text and a check mark and tells
 * its SettingsDetailFragment which index was tapped. The fragment decides the selection and calls
 * setSelectedStatus to show or hide the mark; a tap never marks the row by itself.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.solnofen.android.R;
import net.solnofen.android.SettingsDetailFragment;

/**
 Represents a single selectable option in a settings detail list.
 */
public class SettingsDetailsItem extends RelativeLayout {

    public int mAnswerIndex;


    private TextView mAnswerTextView;

    private ImageView mCheckedImage;

    private String mAnswerString;

    /**
     * Null for rows made by the context-only or XML constructors, so a tap on such a row has no
     * fragment to notify.
     */
    private SettingsDetailFragment mFragment;

    private Context mContext;

    public SettingsDetailsItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SettingsDetailsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SettingsDetailsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public SettingsDetailsItem(Context context, SettingsDetailFragment settingsDetailFragment, String answerString, int answerIndex) {
        super(context);
        mFragment = settingsDetailFragment;
        mContext = context;
        mAnswerString = answerString;
        mAnswerIndex = answerIndex;
        init();
    }

    private void answerSelected() {
        mFragment.selectOption(mAnswerIndex);
    }

    private void init() {
        // Uses mContext instead of getContext; every constructor sets it before calling init.
        inflate(mContext, R.layout.settings_detail_item, this);

        mAnswerTextView = findViewById(R.id.settings_detail_item_text);
        mCheckedImage = findViewById(R.id.settings_detail_item_check_image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                answerSelected();
            }
        });

        // Rows start unmarked. GONE means an unselected row leaves no space for the check image.
        setSelectedStatus(false);
        setDataView();
    }

    public void setDataView() {
        // Text is set only when mAnswerString was given, which only the fragment constructor does.
        if (mAnswerTextView != null && mAnswerString != null) {
            mAnswerTextView.setText(mAnswerString);
        }
    }

    public void setSelectedStatus(boolean isSelected) {
        mCheckedImage.setVisibility(isSelected ? VISIBLE : GONE);
    }

}
