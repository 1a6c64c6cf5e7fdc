/*
 * Reports a single tap on a RecyclerView row to a listener, with the tapped child view and its
 * adapter position.
 */
package usb.otg.file_manager.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // onSingleTapUp returns true, so the detector returns true only for the up event that ends
        // a tap.
        gestureDetector =new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		
	}
    
    /**
     * Looks up the child under the touch point for each event, and calls the listener only when
     * the detector reports a tap. Returning false leaves scrolling and child clicks to the
     * RecyclerView. The position may be -1 if the child has no adapter position.
     */
    @Override    
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());        
        if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
	public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
		
	}

}
