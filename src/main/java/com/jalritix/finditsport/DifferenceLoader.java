/*
 * Loads the rectangles of one level's differences from an XML resource and scales them from the
 * source picture's pixels to the picture's size on screen. The constructor fixes the two scale
 * factors. readXML must run before either getter, which otherwise return null, and each call
 * replaces both arrays. The shown array starts all false and is handed out as the same array the
 * loader holds, so a caller that marks a difference found changes what later callers see.
 */
package com.jalritix.finditsport;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

public class DifferenceLoader
{
	private Context context;
	private int numberofdifferences;
	private float scalex;
	private float scaley;
	private Rect[] rectArray;
	private boolean[] shownArray;

	public DifferenceLoader(Context context, int numberofdifferences, int imagewidth, int imageheight, int gamewidth, int gameheight, int screenwidth, int screenheight)
	{
		this.context = context;
		this.numberofdifferences = numberofdifferences;
		// The float cast avoids integer division, which would give 0 whenever the picture is
		// shrunk; e.g. a 480 px picture shown 320 px wide gives scalex 0.6667.
		scalex = ((float) gamewidth) / imagewidth;
		scaley = ((float) gameheight) / imageheight;
	}

	/**
	 * Reads res/xml/levelN.xml: one <d l="" t="" r="" b=""/> per difference, in the pixels of
	 * the imagewidth x imageheight picture, scaled to the picture on the screen.
	 */
	public void readXML(int level)
	{
		rectArray = new Rect[numberofdifferences];
		shownArray = new boolean[numberofdifferences];
		// The resource is found by name, e.g. level 3 looks up xml/level3; a missing resource
		// gives id 0, and getXml then throws before the try is entered.
		int resourcenumber = context.getResources().getIdentifier("level"+ level, "xml", context.getPackageName());
		XmlResourceParser parser = context.getResources().getXml(resourcenumber);
		try
		{
			int i = 0;
			// Only start tags named d fill slots, in file order. More d tags than
			// numberofdifferences overflow the array and are rethrown below, while fewer leave the
			// trailing slots null.
			for(int event = parser.next(); event!=XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if(event==XmlPullParser.START_TAG && parser.getName().equals("d"))
				{
					// Each edge is multiplied by its axis factor and truncated toward zero, e.g.
					// l=101 with scalex 1.5 gives 151 (151.5 cut down). A missing attribute reads
					// as 0.
					rectArray[i] = new Rect((int)(parser.getAttributeIntValue(null, "l", 0)*scalex),
							(int)(parser.getAttributeIntValue(null, "t", 0)*scaley),
							(int)(parser.getAttributeIntValue(null, "r", 0)*scalex),
							(int)(parser.getAttributeIntValue(null, "b", 0)*scaley));
					i++;
				}
			}
		}
		catch(Exception e)
		{
			// Parser and IO failures, as well as an overflowing d count, surface as one unchecked
			// exception that names the level.
			throw new RuntimeException("Cannot read level "+ level, e);
		}
		finally
		{
			// Runs on success and failure alike, so the resource parser is always closed.
			parser.close();
		}
	}

	public Rect[] getRectArray()
	{
		return rectArray;
	}

	public boolean[] getShownArray()
	{
		return shownArray;
	}
}
