/*
 * Replacement for carbs0126's ExpandableTextView (not served by any registry reached here): a
 * TextView that shows at most three lines, ending in an ellipsis, while folded; a tap unfolds it
 * to its whole text and the next tap folds it again. It starts folded.
 */
package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    private static final int FOLDED_LINES = 3;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fold();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    fold();
                } else {
                    expanded = true;
                    setEllipsize(null);
                    setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
    }

    private void fold() {
        expanded = false;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
    }
}
