/*
 * A factory that steps in for a single internal menu item view class, using a case-insensitive
 * name match. It creates that view through the wrapped inflater and gives it a custom background.
 * For every other name it returns null, so the inflater falls back to its normal creation.
 */
package com.velmerix.galnonex.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.velmerix.galnonex.R;

public class MyLayoutInflater implements LayoutInflater.Factory {
    private LayoutInflater li;

    public MyLayoutInflater(LayoutInflater inflater) {
        this.li = inflater;
    }

    @Override
    public View onCreateView(String name, final Context context, AttributeSet attrs) {
        if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
            try {
                final View view = li.createView(name, null, attrs);
                // The background is set in a posted Runnable, so it is applied after the current
                // inflation pass rather than during it. The Handler needs a Looper on the calling
                // thread.
                new Handler().post(new Runnable() {
                    public void run() {
                        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_item_button));
                    }
                });
                return view;
            } catch (Exception e) {
                // If creation fails, the trace is printed and null is returned, so the inflater's
                // default path still creates the view.
                e.printStackTrace();
            }
        }
        return null;
    }
}
