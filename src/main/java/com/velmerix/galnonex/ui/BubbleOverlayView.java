/*
 * Builds the bubble view from the bubble_overlay layout and keeps its title and snippet text views
 * so callers can fill them in.
 */
package com.velmerix.galnonex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerix.galnonex.R;

public class BubbleOverlayView extends FrameLayout {
    private TextView title, snippet;

    public BubbleOverlayView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = new LinearLayout(context);
        // Because a root is passed, the layout is attached to linearLayout and the root itself is
        // returned, so the lookups below search inside it.
        View view = layoutInflater.inflate(R.layout.bubble_overlay, linearLayout);
        title = (TextView) view.findViewById(R.id.title);
        snippet = (TextView) view.findViewById(R.id.snippet);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Wrap-content params let the bubble size itself to its text.
        addView(linearLayout, layoutParams);
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void setSnippet(String str) {
        snippet.setText(str);
    }
}
