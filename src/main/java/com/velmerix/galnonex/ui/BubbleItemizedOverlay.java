/*
 * Shows one popup bubble for the tapped map item. onTap reads the item from the subclass's
 * createItem, removes any bubble already shown, and builds a new BubbleOverlayView from the item's
 * title and snippet. It anchors the bubble at the item's point and pans the map there. Clicks on
 * the bubble go to the optional listener along with the item index.
 */
package com.velmerix.galnonex.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BubbleItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
    /**
     * The bubble currently on the map, kept so the next tap can remove it and only one bubble is
     * shown at a time.
     */
    private BubbleOverlayView bubbleOverlayView;
    private MapView mapView;
    private OnBubbleClickListener onBubbleClickListener;

    public BubbleItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    @Override
    protected final boolean onTap(final int index) {
        Log.i(getClass().getSimpleName(), "onTap(" + index + ")");
        OverlayItem overlayItem = createItem(index);
        if (bubbleOverlayView != null) {
            mapView.removeView(bubbleOverlayView);
        }

        bubbleOverlayView = new BubbleOverlayView(mapView.getContext());
        bubbleOverlayView.setTitle(overlayItem.getTitle());
        bubbleOverlayView.setSnippet(overlayItem.getSnippet());
        MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, overlayItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
        // MODE_MAP places the bubble by map coordinates, so it stays on the item's point while the
        // map moves.
        params.mode = MapView.LayoutParams.MODE_MAP;
        bubbleOverlayView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener is read when the click happens, so one set after the bubble opens
                // still gets the click; with none set, clicks are ignored.
                if (onBubbleClickListener != null) {
                    onBubbleClickListener.onBubbleClick((BubbleOverlayView) view, index);
                }
            }
        });
        mapView.addView(bubbleOverlayView, params);
        mapView.getController().animateTo(overlayItem.getPoint());
        return super.onTap(index);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener onBubbleClickListener) {
        this.onBubbleClickListener = onBubbleClickListener;
    }

    public interface OnBubbleClickListener {
        /**
         * Method invoked when a bubble is clicked.
         *
         * @param bubbleView The view of the clicked bubble
         * @param index      The index of item in the overlay whose bubble was clicked
         */
        void onBubbleClick(BubbleOverlayView bubbleView, int index);
    }

}
