package com.mibetia.research.s.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An icon with a text: a TextView whose layout gives the icon as a compound drawable.
 */
public class ImageTextView extends AppCompatTextView {

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
