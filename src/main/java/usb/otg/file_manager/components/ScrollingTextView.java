/*
 * A TextView that always reports itself as focused, so text behaviour that depends on focus keeps
 * running.
 */
package usb.otg.file_manager.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView{

	  public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
	  }

	  public ScrollingTextView(Context context, AttributeSet attrs) {
		  super(context, attrs);
	  }

	  public ScrollingTextView(Context context) {
		  super(context);
	  }

	  @Override
	  public boolean isFocused() { return true; }

	  @Override
	  protected void onFocusChanged(boolean focused, int direction,
	    Rect previouslyFocusedRect) {
	      // Focus loss is not passed to the superclass, so the view never handles a change to
	      // unfocused.
	      if (focused)
	      super.onFocusChanged(focused, direction, previouslyFocusedRect);
	  }

	  @Override
	  public void onWindowFocusChanged(boolean focused) {
	      if (focused)
	      super.onWindowFocusChanged(focused);
	  }
}
