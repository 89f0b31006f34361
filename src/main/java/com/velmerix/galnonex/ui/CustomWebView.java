/*
 * A WebView subclass that adds nothing beyond the base constructor.
 */
package com.velmerix.galnonex.ui;

import android.content.Context;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

}
