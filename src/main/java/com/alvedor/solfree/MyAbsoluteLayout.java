/*
 * Makes every child of this layout carry MyAbsoluteLayout.LayoutParams: default, inflated and
 * converted parameters are all built as that subclass, and checkLayoutParams turns down any other
 * kind. DragController depends on this when it casts the drag view's parameters and writes x and y
 * to move the image under the finger.
 */
package com.alvedor.solfree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Places each child at its own x, y. Children carry MyAbsoluteLayout.LayoutParams, so callers can
 * cast to it and resize the moving cards.
 */
public class MyAbsoluteLayout extends AbsoluteLayout {
	public MyAbsoluteLayout(Context context) {
		super(context);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// A child added without parameters wraps its content and sits at the top-left corner, x 0
		// and y 0.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Answering false for any other kind makes addView pass the parameters through
		// generateLayoutParams(ViewGroup.LayoutParams), so a later cast to this class cannot fail.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height come over from a generic source; x and y start at 0.
		return new LayoutParams(p);
	}

	public static class LayoutParams extends AbsoluteLayout.LayoutParams {
		public LayoutParams(int width, int height, int x, int y) {
			super(width, height, x, y);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
