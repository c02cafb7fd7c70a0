/*
 * Turns taps on RecyclerView rows into ItemClickListener callbacks by passing every intercepted
 * touch to a GestureDetector that reports true only when a single tap lifts.
 */
package com.dortalix.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GestureTapListener implements RecyclerView.OnItemTouchListener {

    /**
     * Called when a view has been clicked.
     */
    public interface ItemClickListener {
        void onItemClick(View childView, int position);
    }

    GestureDetector gestureDetector;
    private ItemClickListener listener;

    public GestureTapListener(Context context, ItemClickListener listener) {
        this.listener = listener;
        // Returning true here makes gestureDetector.onTouchEvent return true on the up event of a
        // tap; other events return false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View recyclerView_child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Fires on the up event of a tap over a child. The position is NO_POSITION (-1) when the
        // child has no adapter position.
        if (recyclerView_child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(recyclerView_child, recyclerView.getChildAdapterPosition(recyclerView_child));
        }
        // Always returning false never takes over the gesture, so scrolling and the children's own
        // touch handling still run.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}
