package com.alvedor.solfree;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag from startDrag to the finger's release: a DragView follows the finger over the
 * DragLayer, and on release the drop target under the finger gets the dragged object.
 */
public class DragController {
	public static final int DRAG_ACTION_MOVE = 0;

	private Context context;
	private DragLayer dragLayer;
	private ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
	private boolean dragging = false;
	private float downX, downY;
	private int xOffset, yOffset;
	private DragSource dragSource;
	private Object dragInfo;
	private DragView dragView;
	private DropTarget lastTarget;
	private int[] targetXY = new int[2];

	public DragController(Context context) {
		this.context = context;
	}

	void setDragLayer(DragLayer layer) {
		dragLayer = layer;
	}

	/**
	 * Targets added later are found first, so a pile wins over the layer that holds it.
	 */
	public void addDropTarget(DropTarget target) {
		dropTargets.add(target);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		xOffset = (int) downX - loc[0];
		yOffset = (int) downY - loc[1];
		dragSource = source;
		this.dragInfo = dragInfo;
		lastTarget = null;
		dragging = true;
		if (dragLayer != null) {
			dragView = new DragView(context, v);
			dragLayer.addView(dragView, new MyAbsoluteLayout.LayoutParams(
					v.getWidth(), v.getHeight(), 0, 0));
			moveDragView(downX, downY);
		}
	}

	/**
	 * Sees every touch first: remembers where a press starts and takes the gesture over once a
	 * drag has begun.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
			downY = ev.getRawY();
		}
		return dragging && onTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		float x = ev.getRawX();
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDragView(x, y);
			DropTarget target = findDropTarget((int) x, (int) y);
			if (target != lastTarget) {
				if (lastTarget != null) {
					lastTarget.onDragExit(dragSource, targetXY[0], targetXY[1], xOffset, yOffset, dragView, dragInfo);
				}
				if (target != null) {
					target.onDragEnter(dragSource, targetXY[0], targetXY[1], xOffset, yOffset, dragView, dragInfo);
				}
			} else if (target != null) {
				target.onDragOver(dragSource, targetXY[0], targetXY[1], xOffset, yOffset, dragView, dragInfo);
			}
			lastTarget = target;
			break;
		case MotionEvent.ACTION_UP:
			endDrag();
			drop((int) x, (int) y);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private void drop(int x, int y) {
		DropTarget target = findDropTarget(x, y);
		boolean success = false;
		if (target != null && target.acceptDrop(dragSource, targetXY[0], targetXY[1], xOffset, yOffset, dragView, dragInfo)) {
			target.onDrop(dragSource, targetXY[0], targetXY[1], xOffset, yOffset, dragView, dragInfo);
			success = true;
		}
		dragSource.onDropCompleted((View) target, success);
	}

	private void endDrag() {
		dragging = false;
		if (dragView != null) {
			dragLayer.removeView(dragView);
			dragView = null;
		}
	}

	private void moveDragView(float x, float y) {
		if (dragView == null) {
			return;
		}
		int[] layerXY = new int[2];
		dragLayer.getLocationOnScreen(layerXY);
		MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) dragView.getLayoutParams();
		lp.x = (int) x - xOffset - layerXY[0];
		lp.y = (int) y - yOffset - layerXY[1];
		dragView.requestLayout();
	}

	/**
	 * The last added shown target whose rectangle on screen holds the point; targetXY gets the
	 * point relative to it.
	 */
	private DropTarget findDropTarget(int x, int y) {
		for (int i = dropTargets.size() - 1; i >= 0; i--) {
			View v = (View) dropTargets.get(i);
			if (v.getVisibility() != View.VISIBLE) {
				continue;
			}
			v.getLocationOnScreen(targetXY);
			targetXY[0] = x - targetXY[0];
			targetXY[1] = y - targetXY[1];
			if (targetXY[0] >= 0 && targetXY[1] >= 0 && targetXY[0] < v.getWidth() && targetXY[1] < v.getHeight()) {
				return dropTargets.get(i);
			}
		}
		return null;
	}
}
