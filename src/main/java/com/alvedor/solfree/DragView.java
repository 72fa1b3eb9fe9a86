package com.alvedor.solfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * An image of the dragged view, shown on the DragLayer while the finger moves it.
 */
public class DragView extends ImageView {
	public DragView(Context context, View dragged) {
		super(context);
		Bitmap image = Bitmap.createBitmap(Math.max(1, dragged.getWidth()),
				Math.max(1, dragged.getHeight()), Bitmap.Config.ARGB_8888);
		dragged.draw(new Canvas(image));
		setImageBitmap(image);
	}
}
