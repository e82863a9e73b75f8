/*
 * Is the launcher menu. It loads the sounds, shows the stored high score and starts the game for a
 * result when Play is pressed. When the game returns code 3 it rereads the score, so a new best
 * shows without restarting the menu.
 */
package com.jalritix.finditsport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MainMenu extends Activity
{
	private static final int RETURN_HIGHSCORE = 3;

	private TextView highscoretext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Sounds are loaded here, before any screen plays one; playSound called earlier would find
		// no pool.
		SoundManager.initSounds(this);

		highscoretext = (TextView) findViewById(R.id.highscore);
		showHighscore();

		findViewById(R.id.play).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playSound(5);
				startActivityForResult(new Intent(MainMenu.this, playGame.class), 0);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other codes, such as 1 after quitting, leave the shown score as it is.
		if(resultCode==RETURN_HIGHSCORE)
		{
			showHighscore();
		}
	}

	public void showHighscore()
	{
		// Reads the same file and key that EndGame writes, giving 0 before any score has been
		// saved.
		int highscore = getSharedPreferences(EndGame.HIGHSCORE, MODE_PRIVATE).getInt(EndGame.HIGHSCORE, 0);
		highscoretext.setText("High Score: "+ highscore);
	}
}
