/*
 * Shows the level number, level score, total score and hints left, all taken from the starting
 * intent. It answers its caller with 2 for the next level or 1 to quit. Both buttons use one
 * listener class, which plays the button sound and finishes with its fixed code.
 */
package com.jalritix.finditsport;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class LevelSummary extends Activity
{
	private static final int QUIT_GAME = 1;
	private static final int NEXT_LEVEL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levelsummary);
		// The back key answers as Next does.
		setResult(NEXT_LEVEL);

		Bundle b = getIntent().getExtras();
		TextView summarytext = (TextView) findViewById(R.id.summarytext);
		summarytext.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getInt("screenwidth")/16);
		// Every value comes from the intent's extras, and a missing key reads as 0.
		summarytext.setText("Level "+ b.getInt("levelnumber") +" complete\nLevel score: "+ b.getInt("levelscore")
				+"\nTotal score: "+ b.getInt("totalnumber") +"\nHints left: "+ b.getInt("hintsnumber"));

		findViewById(R.id.nextlevel).setOnClickListener(new ResultButton(NEXT_LEVEL));
		findViewById(R.id.quit).setOnClickListener(new ResultButton(QUIT_GAME));
	}

	private class ResultButton implements View.OnClickListener
	{
		private int result;

		ResultButton(int result)
		{
			this.result = result;
		}

		/**
		 * setResult comes before finish so the chosen code, not the default 2 set in onCreate, is
		 * what the caller receives.
		 */
		public void onClick(View v)
		{
			SoundManager.playSound(5);
			setResult(result);
			finish();
		}
	}
}
