/*
 * Shows the game-over screen. It reads the final score from the starting intent and saves it as
 * the high score in private SharedPreferences when it beats the stored one. Both values are shown
 * in text sized to the screen width. However the screen closes, its caller receives code 3, the
 * value MainMenu checks before rereading the high score.
 */
package com.jalritix.finditsport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class EndGame extends Activity
{
	private static final int RETURN_HIGHSCORE = 3;
	static final String HIGHSCORE = "highscore";	//The SharedPreferences and key that MainMenu shows

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endgame);
		// The back key answers as OK does.
		setResult(RETURN_HIGHSCORE);

		Bundle b = getIntent().getExtras();
		int totalscore = b.getInt("totalscore");
		SharedPreferences scores = getSharedPreferences(HIGHSCORE, MODE_PRIVATE);
		// A missing entry reads as 0, so any positive score becomes the first high score; an equal
		// score leaves the stored one untouched.
		int highscore = scores.getInt(HIGHSCORE, 0);
		if(totalscore>highscore)
		{
			highscore = totalscore;
			scores.edit().putInt(HIGHSCORE, highscore).commit();
		}

		TextView endtext = (TextView) findViewById(R.id.endtext);
		// The text height is the screen width divided by 16 in whole pixels, so 320 gives 20 px.
		endtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getInt("screenwidth")/16);
		endtext.setText("Game Over\nScore: "+ totalscore +"\nHigh Score: "+ highscore);

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// SoundManager maps 5 to the button sound.
				SoundManager.playSound(5);
				finish();
			}
		});
	}
}
