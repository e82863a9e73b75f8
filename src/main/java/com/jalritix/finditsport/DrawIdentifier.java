/*
 * Draws one marker bitmap centred on a difference rectangle. setIdentifier must be called before
 * the view is first drawn, since onDraw reads rect and marker directly; centerx and centery are
 * subtracted so the marker's middle sits on the rectangle's middle.
 */
package com.jalritix.finditsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class DrawIdentifier extends View
{
	private Rect rect;
	private int offsety;
	private Bitmap marker;
	private int centerx;
	private int centery;

	public DrawIdentifier(Context context)
	{
		super(context);
	}

	public void setIdentifier(Rect r, int offsety, Bitmap marker, int centerx, int centery)
	{
		this.rect = r;
		this.offsety = offsety;
		this.marker = marker;
		this.centerx = centerx;
		this.centery = centery;
		// Asks for a redraw so a new rectangle or marker appears.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The marker is centred on the difference; offsety moves it onto the lower picture.
		canvas.drawBitmap(marker, rect.centerX()-centerx, rect.centerY()+offsety-centery, null);
	}
}
