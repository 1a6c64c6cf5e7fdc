/*
 * Lets a Gallery of ZoomImageView pages handle pinch zoom, panning and swipes as well as normal
 * paging. onTouchEvent is the entry point: it reads the selected view's fit and display sizes to
 * decide whether an event changes the image or goes to the Gallery. A touch down records the start
 * time and position used later by handleSwipe and by the short-tap test. During a two-finger move,
 * the span between fingers is compared with the previous sample to zoom in or out. During a
 * one-finger move on a zoomed image, the image is panned. Callers must keep itemCount equal to the
 * number of pages, because handleSwipe stops at the last page using it.
 */
package usb.otg.file_manager.components;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryExt extends Gallery{

    /**
     * Start time and raw position of the current touch, written on ACTION_DOWN and used on
     * ACTION_UP to tell taps and swipes apart.
     */
    private long downTime;
    private float downRawX;
    private float downRawY;
    /**
     * Raw position of the last applied pan step; it is only updated when a pan happens, so skipped
     * moves add up into the next step.
     */
    private float lastRawX;
    private float lastRawY;
    public  float currentSpan;
    public  float spanDelta;
    public  float previousSpan;
    public  int itemCount;
    /**
     * Set by a pinch and cleared on ACTION_UP, so the finger left down after a pinch does not
     * start panning.
     */
    Boolean isScaling=false;

    public GalleryExt(Context context) {
        super(context);        
    }

    public GalleryExt(Context context, AttributeSet attrs) {
        super(context, attrs);     
    }
    
    /**
     * Returns the distance between the first two pointers, or 0 with fewer than two; pointers at
     * (0,0) and (30,40) give 50.
     */
    private float getPointerSpan(MotionEvent event) {
    	int numPoints = event.getPointerCount();
    	float deltaX = 0f;
    	float deltaY = 0f;
    	if (numPoints >= 2) {
    		deltaX = event.getX(0) - event.getX(1);
    		deltaY = event.getY(0) - event.getY(1);
    	}
    	return (float)Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }
    
    private boolean isRightward(MotionEvent e1, MotionEvent e2) {
    	if (e2.getX() > e1.getX()) {
    		return true;
    	}else {
    		return false;
    	}
    }
    /**
     * Treats the gesture as a swipe when it ends within 250 ms, moved more than 100 px sideways
     * and less than 150 px vertically. For example, down at x=500 and up at x=350 after 200 ms
     * gives -150, so the next page is shown. It returns true at the first or last page even though
     * nothing moves.
     */
    public boolean handleSwipe(MotionEvent event, ZoomImageView v) {
        if ((SystemClock.uptimeMillis() - this.downTime) < 250L && ((event.getRawX() - this.downRawX) < -100.0f) && (Math.abs(event.getRawY() - this.downRawY) < 150.0f)) {
        	if (v.position < (this.itemCount -1)){
        		setSelection(v.position + 1,true);
        	}
        	return true;
        } else if ((SystemClock.uptimeMillis() - this.downTime) < 250L && ((event.getRawX() - this.downRawX) > 100.0f) && (Math.abs(event.getRawY() - this.downRawY) < 150.0f)) {
        	if (v.position > 0){
        		setSelection(v.position - 1,true);
        	}
            return true;
        } else {
            return false;
        }
    }
        
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        
    	int keyCode = 0;
        if (isRightward(e1, e2))
        	keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        else
        	keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        this.onKeyDown(keyCode, null);
        return true;
    } 
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
    	if (getSelectedView() instanceof ZoomImageView) {
    		ZoomImageView v = (ZoomImageView) this.getSelectedView();
    		switch (event.getAction() & MotionEvent.ACTION_MASK){
	    		case MotionEvent.ACTION_DOWN:
	    	        // Only an image at fit size lets the Gallery start a scroll, so dragging a
	    	        // zoomed image does not page.
	    	        if ((v.fitWidth == v.displayWidth) && (v.fitHeight == v.displayHeight)) {
	    	        	super.onTouchEvent(event);
	    	        }
	    	        this.lastRawX = event.getRawX();
	    	        this.lastRawY = event.getRawY();
	    	        downRawX = this.lastRawX;
	    	        downRawY = this.lastRawY;
	    	        downTime = SystemClock.uptimeMillis();            	        
	    	        return true;
	    		case MotionEvent.ACTION_UP:
	    	        // On a zoomed image, an image at least as big as the view in one dimension may
	    	        // swipe to another page; a smaller one snaps back to fit and is centred.
	    	        if (!(v.fitWidth == v.displayWidth) || !(v.fitHeight == v.displayHeight)) {
		    	    		if ((v.displayWidth >= v.viewWidth) || (v.displayHeight >= v.viewHeight)){
		    	            	handleSwipe(event, v);
		    	            }else{
		    	            	v.centerImage();
		    	            }
	    	        } else {	    	    		
	    	            // a short tap that hardly moved is not passed on to the gallery
	    	            if (((SystemClock.uptimeMillis() - this.downTime) >= 250L) || (Math.abs(event.getRawX() - this.downRawX) >= 10.0f))
	    	                super.onTouchEvent(event);
	    	        }	    	
	    	        if (isScaling){
	    	        	isScaling = false;
	    	        }
	    	        return true;	

	    		case MotionEvent.ACTION_POINTER_DOWN:
	    			// A new pinch starts without an earlier sample, so a span left from the last
	    			// pinch does not zoom.
	    			previousSpan = 0;
	    			break;
	    			
	    		case MotionEvent.ACTION_POINTER_UP:
	    			break;
	    				    			
	    		// A pinch counts only when two pointers are more than 10 px apart, and each sample
	    		// must differ from the last by more than 5 px. For example, spans 200 then 210
	    		// give a delta of +10 and one zoom-in step. Zoom-in stops once the image is at
	    		// least twice the fit size and fills the view. Zoom-out stops near 0.9 of the fit
	    		// size.
	    		case MotionEvent.ACTION_MOVE:
	    			if (event.getPointerCount() == 2 && (this.currentSpan = getPointerSpan(event)) > 10f) {
	    				isScaling = true;
	    				if(previousSpan == 0) {
	    					previousSpan = this.currentSpan;
	    				}
	    				this.spanDelta = this.currentSpan - previousSpan;
	    				if((Math.abs(this.spanDelta) > 5f) && (this.spanDelta > 0) && ((v.displayWidth < (2*v.fitWidth) || v.displayHeight < (2*v.fitHeight)) || (v.displayWidth < v.viewWidth || v.displayHeight < v.viewHeight))) {
	    					v.setScale(true);
	    				}else if ((Math.abs(this.spanDelta) > 5f) && (this.spanDelta < 0) && ((v.displayWidth/v.fitWidth) > .9) && ((v.displayHeight/v.fitHeight) > .9)) {
	    					v.setScale(false);
	    				}
	    				previousSpan = this.currentSpan; 
	    			} else {	    				
	    		        // Panning needs both sides away from fit size; otherwise the move goes to
	    		        // the Gallery to scroll pages.
	    		        if ((v.fitWidth != v.displayWidth) && (v.fitHeight != v.displayHeight) && !isScaling) {
	    		        	v.pan(event.getRawX() - this.lastRawX, event.getRawY() - this.lastRawY);
	    		        	this.lastRawX = event.getRawX();
	    		        	this.lastRawY = event.getRawY();
	    		        }else{
	    		        	super.onTouchEvent(event);
	    		        }
	    			}
	    		break;
    		}
    		
    	}else 
        	super.onTouchEvent(event);        
    	return true;
	}
	
}
