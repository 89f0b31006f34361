/*
 * Map overlay that keeps its items in a list and shows a bubble for them through the base class.
 * After every change to the list it calls populate(), so the base class reads the new size and
 * items. It also listens for focus changes, so when an item gains focus the bubble opens just as a
 * tap would.
 */
package com.velmerix.galnonex.ui;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyBubbleItemizedOverlay extends BubbleItemizedOverlay<OverlayItem>
        implements ItemizedOverlay.OnFocusChangeListener {
    private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

    public MyBubbleItemizedOverlay(Drawable drawable, MapView mapView) {
        super(boundCenterBottom(drawable), mapView);
        // Called on the still-empty list so the overlay is in a valid state before any item is
        // added.
        populate();
        setOnFocusChangeListener(MyBubbleItemizedOverlay.this);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return overlayItems.get(i);
    }

    @Override
    public int size() {
        return overlayItems.size();
    }

    public void addOverlayItem(OverlayItem overlayItem) {
        overlayItems.add(overlayItem);
        populate();
    }

    public void clear() {
        overlayItems.clear();
        populate();
    }

    @Override
    public void onFocusChanged(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
        if (overlayItem != null) {
            // A null item means focus was cleared, and no bubble is opened for that case.
            onTap(getLastFocusedIndex());
        }
    }
}
