package com.mibetia.research.s.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.mibetia.research.s.web.WebThemeActivity;

/**
 * A TextView whose links open inside the app, in WebThemeActivity, instead of a browser.
 */
public class HrefTextView extends AppCompatTextView {

    public HrefTextView(Context context) {
        super(context);
    }

    public HrefTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swaps each link of the text for a span that opens the link's url in WebThemeActivity, with
     * the link's text as the title. The text must already be spannable (a movement method set).
     */
    public void interceptHyperLink(TextView textView) {
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            String url = span.getURL();
            String title = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(widget.getContext(), WebThemeActivity.class);
                    intent.putExtra("KEY_URL", url);
                    intent.putExtra("KEY_TOOLBAR", true);
                    intent.putExtra("KEY_TITLE", title);
                    widget.getContext().startActivity(intent);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
