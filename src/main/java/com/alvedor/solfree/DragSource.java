/*
 * Contract for views that start drags and hear whether the drop succeeded.
 */
package com.alvedor.solfree;

import android.view.View;

public interface DragSource {
	boolean allowDrag();
	void setDragController(DragController dragController);
	void onDropCompleted(View target, boolean success);
}
