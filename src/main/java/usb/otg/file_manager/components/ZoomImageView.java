/*
 * Shows a bitmap inside a view of fixed size and places it by setting its frame directly.
 * setImageBitmap computes a fit size that keeps the aspect ratio and centres the image. setScale
 * and pan then move the frame edges. After each change, displayWidth and displayHeight hold the
 * current frame size. GalleryExt reads these public fields to decide between zooming, panning and
 * paging.
 */
package usb.otg.file_manager.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

public class ZoomImageView extends ImageView{

	public float viewWidth;
	public float viewHeight;
    public float bitmapWidth;
    public float bitmapHeight;
    /**
     * Size of the image when fitted into the view with its aspect ratio kept; the zoom limits and
     * the "not zoomed" checks compare against it.
     */
    public float fitWidth;
    public float fitHeight;
    public float displayWidth;
    public float displayHeight;
    /**
     * Current frame edges in parent coordinates; a zoomed image has negative left or top.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Index of this page in the gallery, used to pick the next or previous page on a swipe.
     */
    public int position;
    public Boolean hasBitmap=false;
    private int pendingState = 0;

    public ZoomImageView(Context context, float W, float H ,int pos) {
        super(context);
        setAdjustViewBounds(true);                
        setScaleType(ScaleType.FIT_CENTER);
        viewWidth = W;
        viewHeight = H;  
        position = pos;          
    }
    
    public void centerImage() {
        // The side whose fit fills the view gets no margin, and the other gets equal margins. For
        // example, view 1000x800 with fit 1000x500 gives ratios 1.0 against 0.625, so top is 150
        // and bottom is 650.
        if ((fitWidth / viewWidth) > (fitHeight / viewHeight)){            
            left = 0;
            top = (int) ((viewHeight - fitHeight) / 2);
            right = (int) viewWidth;
            bottom = (int) (viewHeight - ((viewHeight - fitHeight) / 2));
        } else {
            top = 0;
            left = (int) ((viewWidth - fitWidth) / 2);
            bottom = (int) viewHeight;
            right = (int) (viewWidth - ((viewWidth - fitWidth) / 2));
        }
        applyBounds(left,top,right,bottom);
        displayWidth = fitWidth;
        displayHeight = fitHeight;
    }

    public void pan(float deltaH, float deltaV) {
        Boolean moved = false;
        // Each axis moves only if the image is larger than the view and both edges stay outside it
        // after the step. A step that would expose a gap is dropped, not clamped. For example,
        // left -40 with deltaH +50 is rejected.
        if ((displayWidth > viewWidth) && (left + deltaH < 0.0f) && ((right + deltaH) > viewWidth)) {
            left = (int)(left + deltaH);
            right = (int)(right + deltaH);
            moved = true;
        }
        if ((displayHeight > viewHeight) && (top + deltaV < 0.0f) && ((bottom + deltaV) > viewHeight)) {
            top = (int) (top + deltaV);
            bottom = (int) (bottom + deltaV);
            moved = true;
        }
        if (moved)
        	applyBounds(left,top,right ,bottom);        			
    }
    
    public void applyBounds(int L,int T,int R,int B){
    	this.setFrame(L, T, R, B);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }
    
    @Override
    public void setImageBitmap (Bitmap bitmap){
    	super.setImageBitmap(bitmap);
    	if(bitmap != null){
    		bitmapWidth = bitmap.getWidth();
    		bitmapHeight= bitmap.getHeight();
		    // The relatively wider side fills the view. For example, a 2000x1000 bitmap in a
		    // 1000x800 view gives 2.0 against 1.25, so the fit is 1000x500.
		    if ((bitmapWidth / viewWidth) > (bitmapHeight / viewHeight)) {
		        fitWidth = viewWidth;
		        fitHeight = bitmapHeight * viewWidth / bitmapWidth;
		    } else {
		        fitHeight = viewHeight;
		        fitWidth = bitmapWidth * viewHeight / bitmapHeight;
		    }
		    centerImage();
    	}else{
    		bitmapWidth = 0.0f;
    		bitmapHeight= 0.0f;
    		fitWidth = 0.0f;
        	fitHeight = 0.0f;
        	displayWidth = 0.0f;
        	displayHeight =0.0f;
        	hasBitmap = false;
    	}
    }

	public void setScale(Boolean zoomIn) {
	        if (zoomIn){
	            // Each step moves every edge by 2.5% of the current size, about 5% in total. A
	            // width of 1000 moves left by 25 and right by 25, giving 1050.
	            left -= (int) ((0.025f * displayWidth));
	            top -= (int) (0.025f * displayHeight);
	            right += (int) (0.025f * displayWidth);
	            bottom += (int)(0.025f * displayHeight);	            
	        }else {
	            left += (int) ((0.025f * displayWidth));
	            top += (int) (0.025f * displayHeight);
	            right -= (int) (0.025f * displayWidth);
	            bottom -= (int) (0.025f * displayHeight);
	            // When zooming out leaves a margin on one side while the other edge is still
	            // outside, the frame slides back to that side. This keeps the width and avoids
	            // showing a gap.
	            if ((left > 0) && (right > viewWidth)){
	                right -= left;
	                left = 0;
	            }
	            if ((top > 0) && (bottom > viewHeight)) {
	                bottom -= top;
	                top = 0;
	            }
	            if ((right < viewWidth) && left < 0) {
	                left += (viewWidth - right);
	                right = (int) viewWidth;
	            }
	            if((bottom < viewHeight) && (top < 0)){
	                top += (viewHeight - bottom);
	                bottom = (int)viewHeight;	
	            }
	        }
	        applyBounds(left,top,right,bottom);
	        // Display size is read back from the integer frame, so rounding from each step carries
	        // into the next one.
	        displayWidth = right - left;
	        displayHeight = bottom - top;	    
	}
    
}
