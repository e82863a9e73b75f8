/*
 * Runs one play session of a spot-the-difference game. Two stacked image views show a level's pair
 * of pictures, and taps are matched against difference rectangles while a countdown bar runs.
 * startGame picks an unplayed level from a shuffled deck kept in SharedPreferences, loads and
 * scales both images, reads the rectangles and starts the timer. Each found difference places a
 * marker pair and adds score; once all are found, startSummary opens the summary screen and
 * onActivityResult either advances through postgameProcessing and startGame or finishes. Timeouts
 * and the final level go through Gameover to the end screen.
 */
package com.jalritix.finditsport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class playGame extends Activity
{

	// ****************************************************************//	
	//GAME VARIABLES THAT CAN BE CHANGED
	// ****************************************************************//	
	private int Gametime = 100;	//This the time duration of level 1 (in seconds)
	private static final int Gametimestep = 5;  //This is time by which the game becomes harder per level 
	private static final int Gametimeminimal = 15;	//This is the lowest the game time can go to make it no longer impossible
	private int hintsleft = 3;	//This is the number of hints the player starts with
	private static final int penalty = 7;	//This is the amount of time(seconds) deducted when a wrong area is clicked
	private static final int timebonus = 10; //This is the score per percent of time remaining in the level (this is a multiplier)
	private static int differencescore = 100; //This is the score the player gets for finding a difference
	
	//This holds the version of the current set of levels. If there is a new levels to be distributed change the string otherwise do not change it
	private static final String current_update = "update2";
	
	//****************************************************************// 

	private int currentlevel = 0;
	/**
	 * Counts levels reached in this session, starting at 1; it drives the difficulty step and the
	 * last-level check, while currentlevel is only incremented.
	 */
	private int levelnumber = 1;
	private int timescore;
	private int levelscore;
	private int totalscore;
	/**
	 * Next free slot in markerarray; it advances by two per revealed difference and is reset to 0
	 * each level.
	 */
	private int markerindex;
	
	/**
	 * Set once the DifferenceLoader exists, so later levels reuse it.
	 */
	private boolean differenceloader;
	
	/**
	 * Seconds added to elapsed time by wrong taps; countDown.run adds them before converting to
	 * percent.
	 */
	public int timepenalty;
	/**
	 * Shuffled order of level file numbers 1..numberoflevels, mirrored in SharedPreferences with
	 * currentimageindex as the read position.
	 */
	private int[] imagedeck;
	private int currentimageindex;
	/**
	 * Gate for countDown.run: while false the timer neither updates the bar nor reposts itself.
	 */
	private boolean reassignRunnable;
	private boolean cantouch;
	private boolean Usehint;
	/**
	 * One flag per difference rectangle, set once it is tapped or revealed, so no rectangle scores
	 * twice.
	 */
	private boolean[] shownArray;
	/**
	 * True while the pause dialog is up, so onPause and onResume leave the timer alone behind it.
	 */
	private boolean QUITGAME_STATE = false;
	private boolean GAMEOVER_STATE = false;
	
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Height of one scaled image; the lower view starts this far down, so it offsets the second
	 * marker and the lower view's touch y.
	 */
	private static int gameHeight;
	
	private static final int imagewidth = 320;
	private static final int imageheight = 240;
	
	private static final int numberofdifferences = 4;	//This is the number of differences displayed per level
	private static final int numberoflevels = 67; 		//This is the number of levels in the game
	private static final int scorebarweight = 16; //This is the bottom bar weight on a 480x800 screen--> 800/16 = 50. This defines how much of the total vertical screen is for game screen
	
	private DifferenceLoader loader;	//This the object that reads in the difference coordinates from xml files loads into an array
	/**
	 * Level numbers already played this session; pickLevel skips them even after a reshuffle.
	 */
	private ArrayList<Integer> history;
	private Rect[] rectArray;
	
	private ImageView image1;
	private ImageView image2;	
	private ImageView[] hintsarray;
	private Bitmap bitmapresource;
	private static Bitmap correct;
	private static Bitmap hint;
	private TextView scorenumber;
	private ProgressBar prgbar;
	private FrameLayout gamelayout;
	private LinearLayout blackimagebackground;	
	private SharedPreferences	levels;
	
	/**
	 * Holds numberofdifferences*2 marker views, one pair (top image, bottom image) per difference.
	 */
	private DrawIdentifier markerarray[];
	
	private static Matrix scaleMatrix;
	private static int gameimagewidth;
	private static int gameimageheight;
	/**
	 * Half the marker bitmap's size, passed with each rect to DrawIdentifier.
	 */
	private static int markercenterx;
	private static int markercentery;
	
	/**
	 * Counts both tapped and hinted differences; reaching numberofdifferences ends the level.
	 */
	private static int founddifferences;
	private AlertDialog.Builder pauseDialog;
	
	/**
	 * Result codes returned by LevelSummary and EndGame; QUIT_GAME and RETURN_HIGHSCORE are passed
	 * on to this activity's caller.
	 */
	private static final int QUIT_GAME = 1;
	private static final int NEXT_LEVEL = 2;
	private static final int RETURN_HIGHSCORE = 3;
		
	private Handler handler = new Handler();
	private Intent myintent;
	/**
	 * Both are posted on handler; wait launches whichever intent is in myintent at that moment.
	 */
	private countDown timer;
	private Wait wait;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playgame);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		gamelayout = (FrameLayout) findViewById(R.id.LinearLayout01);
		
		LinearLayout hintbar = (LinearLayout) findViewById(R.id.hintimagebar);
		hintbar.setOnClickListener(new HintTouch());
		blackimagebackground = (LinearLayout) findViewById(R.id.LinearLayout04);
		
		View.OnTouchListener mTouchListner = new TouchListener();

		image1 = (ImageView) findViewById(R.id.picview);		
		image1.setOnTouchListener(mTouchListner);

		image2 = (ImageView) findViewById(R.id.picview1);		
		image2.setOnTouchListener(mTouchListner);
		
		prgbar = (ProgressBar) findViewById(R.id.ProgressBar01);
		prgbar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progressbar));
		prgbar.setProgress(100);
		
		scorenumber = (TextView) findViewById(R.id.scorenumber);		
		TextView scoretext = (TextView) findViewById(R.id.scoretext);		
		
		Typeface myFont = Typeface.createFromAsset(this.getAssets(), "tahomabd.ttf");
		scoretext.setTypeface(myFont);
		scorenumber.setTypeface(myFont);
		
		// Runs after the views above are found, because it writes to scorenumber and finds the
		// hint icons.
		initializeGame();
		
	}

	public void onStart()
	{
		super.onStart();
		FlurryAgent.onPageView();
	}
	
	public void initializeGame()
	{
		// Screen size is read first because computeScalematrix and the DifferenceLoader
		// constructor both use it.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Forces LoadImages to compute the scale matrix on the first level.
		computematrix = false;
		differenceloader = false;

		int resourcenumber = getResources().getIdentifier("markerblue", "drawable", getPackageName());
		correct = BitmapFactory.decodeResource(getResources(),resourcenumber);	
		resourcenumber = getResources().getIdentifier("markerred", "drawable", getPackageName());
		hint = BitmapFactory.decodeResource(getResources(),resourcenumber);	
		
		markercenterx = correct.getWidth()/2;
		markercentery = correct.getHeight()/2;
		
		markerarray = new DrawIdentifier[numberofdifferences*2];
		
		for (int i=0; i<markerarray.length; i++)
		{
			markerarray[i] = new DrawIdentifier(this);
		}
		
		hintsarray = new ImageView[3];
		hintsarray[0] = (ImageView) findViewById(R.id.hintview1);
		hintsarray[1] = (ImageView) findViewById(R.id.hintview2);
		hintsarray[2] = (ImageView) findViewById(R.id.hintview3);
		
		history = new ArrayList<Integer>();
		timer = new countDown();
		wait = new Wait();

		// Must run before startGame, since pickLevel reads imagedeck and currentimageindex.
		loadLevels();
				
		createquitGameDialog();
		
		totalscore = 0;
		scorenumber.setText(""+ totalscore);
		
		startGame();
	}
	
	public void startGame()
	{		
		currentlevel = currentlevel+1;
		markerindex = 0;
		founddifferences = 0;
		timepenalty = 0;
		levelscore = 0;
		cantouch = true;
		reassignRunnable=true;
		Usehint=true;
		
		int filenumber = pickLevel();		//This selects a level number and makes sure that it has not be played
		LoadImages(filenumber);	
		
		if(differenceloader ==false)	//This instantiates the DifferenceLoader. It does it only the first time startgame is called
		{
			// Built after LoadImages because gameHeight is only set inside computeScalematrix on
			// the first load.
			loader = new DifferenceLoader(this, numberofdifferences, imagewidth, imageheight, screenWidth, gameHeight, screenWidth, screenHeight);
			differenceloader = true;
		}	
		
		loader.readXML(filenumber);		
		rectArray = loader.getRectArray();
		shownArray = loader.getShownArray();
		// Resets start time, penalty and bar, then the first run starts the 250 ms polling.
		setTimer();
		SoundManager.playSound(1);
	}

	public void Gameover(boolean end)
	{
		GAMEOVER_STATE = true;
		
		// Stops the countdown so it cannot call Gameover again.
		handler.removeCallbacks(timer);
		myintent = new Intent(this, EndGame.class);
		Bundle b = new Bundle();		
		b.putInt("totalscore", totalscore);
		b.putInt("screenwidth", screenWidth);
		myintent.putExtras(b);

		Usehint=false;
		cantouch=false;
		
		// end is true when the final level was completed; false is a timeout, which plays a sound
		// and reveals the remaining differences in red.
		if(end == false)
		{
			SoundManager.playSound(2);
			showallHints();
		}
		
		// The 1500 ms delay lets the player see the revealed markers before Wait opens EndGame.
		handler.postDelayed(wait, 1500);
	}
	
	public void startSummary()
	{	
		handler.removeCallbacks(timer);
		
		SoundManager.playSound(4);
		myintent = new Intent(this, LevelSummary.class);
		Bundle b = new Bundle();		
		
		// Time bonus is the remaining bar percent times timebonus; a bar at 63 adds 630 to both
		// level and total score.
		timescore = prgbar.getProgress()*timebonus;
		totalscore = totalscore+timescore;
		levelscore = levelscore+timescore;
		b.putInt("totalnumber", totalscore);
		b.putInt("levelscore", levelscore);
		b.putInt("levelnumber", levelnumber);
		b.putInt("hintsnumber", hintsleft);
		b.putInt("screenwidth", screenWidth);
		myintent.putExtras(b);
		
		scorenumber.setText(""+totalscore);

		// Blocks hints and taps until the next startGame turns them back on.
		Usehint=false;
		cantouch=false;
		handler.postDelayed(wait, 1500);
	}
	
	
	public void postgameProcessing()
	{
		levelnumber = levelnumber +1;				
		// Starting at 100 in steps of 5, Gametime reaches 15 after 17 levels and then stays there.
		if (Gametime!=Gametimeminimal)
		{
			Gametime = Gametime - Gametimestep;
			}
		
		// Removes last level's marker views so the pool can be reused from index 0.
		for(int i=0;i<markerarray.length;i++)
		{
			gamelayout.removeView(markerarray[i]);
		}
	}		
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Codes other than these three are ignored, leaving this activity as it is.
		if (resultCode == NEXT_LEVEL)
		{
			postgameProcessing();
			startGame();
		}
		else if(resultCode==QUIT_GAME)
		{
			setResult(QUIT_GAME);
			finish();
		}
		
		else if(resultCode==RETURN_HIGHSCORE)
		{
			setResult(RETURN_HIGHSCORE);
			finish();
		}
	
	}
	
	public void onDestroy()
	{
		reassignRunnable=false;
		// Removes any pending countdown post so it does not run after the activity is gone.
		handler.removeCallbacks(timer);
		super.onDestroy();
	}
	
	/**
	 * Back opens the pause dialog and Menu gives a hint; both keys are consumed.
	 */
	public boolean onKeyDown(int keycode,KeyEvent event)
	{
		if(keycode==KeyEvent.KEYCODE_BACK)
		{
			SoundManager.playSound(5);
			quitGame();
			return true;
		}
		
		if(keycode==KeyEvent.KEYCODE_MENU)
		{
			giveHint();
			return true;
		}
			return false;
		}
	
	public void giveHint()
	{
		// Usehint is false from the end of a level until the next startGame.
		if(Usehint==true)
		{
			if(hintsleft!=0)
			{
				showHint();			
			}
			else
			{
				Toast.makeText(this, "There are no more Hints", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void showHint()
	{
			// Hides the rightmost remaining hint icon: with 3 left it hides index 2.
			hintsarray[(hintsleft)-1].setVisibility(ImageView.INVISIBLE);
			
			hintsleft = hintsleft-1;
		
			// Reveals the first unfound rectangle in red; drawMarker counts it toward
			// founddifferences and may end the level, but adds no score.
			for(int i=0; i<shownArray.length; i++)
			{	
				if(shownArray[i]==false)
				{	
					shownArray[i]=true;
					drawMarker(i,true,false);
					break;					
				}		
			}
	
	}
	
	public void showallHints()
	{
		// Passes gameover true so drawMarker neither plays a sound nor calls allFound for each
		// revealed difference.
		for(int i=0; i<shownArray.length; i++)
		{
			if(shownArray[i]==false)
			{	
				shownArray[i]=true;
				drawMarker(i,true,true);	
			}		
		}
	}
	
	private class HintTouch implements View.OnClickListener
	{
		public void onClick(View v)
		{
			giveHint();
		}
	}

	private boolean computematrix;
	
	public void LoadImages(int imagenumber)
	{
		// Each level uses the drawables img_<n>_1 and img_<n>_2.
		int resourcenumber = getResources().getIdentifier("img_"+ imagenumber + "_1", "drawable", getPackageName());
		bitmapresource = BitmapFactory.decodeResource(getResources(),resourcenumber);	
		
		// Only the first level's image size fixes gameimagewidth, gameimageheight and scaleMatrix;
		// later levels reuse them.
		if(computematrix==false)
		{
			gameimagewidth = bitmapresource.getWidth();
			gameimageheight = bitmapresource.getHeight();
			computeScalematrix(gameimagewidth, gameimageheight);
			
			computematrix = true;
		}
		
		// Applying scaleMatrix to the full bitmap yields an image of about screenWidth by
		// gameHeight.
		bitmapresource = Bitmap.createBitmap(bitmapresource, 0, 0, gameimagewidth, gameimageheight, scaleMatrix, true);
	    
		image1.setImageBitmap(bitmapresource);
		
		resourcenumber = getResources().getIdentifier("img_"+ imagenumber + "_2", "drawable", getPackageName());
		bitmapresource = BitmapFactory.decodeResource(getResources(),resourcenumber);
		image2.setImageBitmap(Bitmap.createBitmap(bitmapresource, 0, 0, gameimagewidth, gameimageheight, scaleMatrix, true));
		bitmapresource = null;
	}

	public void computeScalematrix(int imagewidth, int imageheight)
	{
		// Each image gets half the screen minus half the score bar; on an 800 px screen that is
		// 400 - 25 = 375.
		gameHeight = screenHeight/2-((screenHeight/scorebarweight)/2);
		
		// For a 320x240 bitmap on a 480x800 screen this gives 480/320 = 1.5 across and 375/240 =
		// 1.5625 down.
		float scaleWidth = ((float) screenWidth) / imagewidth;
		float scaleHeight = ((float) gameHeight ) / imageheight;

		scaleMatrix = new Matrix();
		scaleMatrix.postScale(scaleWidth, scaleHeight);
	}
	
	public void loadLevels()
	{
		levels = this.getSharedPreferences("levels",MODE_PRIVATE);
		imagedeck = new int[numberoflevels];
	
		// A missing current_update flag means this level set has not been used yet: build and
		// shuffle a new deck; otherwise restore the saved deck and position.
		if(levels.getBoolean(current_update,false)==false)
		{
			createImagedeck();
			shuffleImages();
		}
		else
		{	
			for(int i=0; i<numberoflevels; i++)
			{
				imagedeck[i] = levels.getInt("level"+i,0);
				currentimageindex = levels.getInt("currentimage",0);
			}
		}
	}
	
	
	public void createImagedeck()
	{
		for(int i=0; i<numberoflevels; i++)
		{
			imagedeck[i] = i+1;
		}	

		SharedPreferences.Editor editor = levels.edit();
		// Writing the flag here makes the next launch restore the deck instead of rebuilding it.
		editor.putBoolean(current_update, true);
		editor.commit();		
	}
	
	public void shuffleImages()
	{
		for(int i=0; i<numberoflevels; i++)
		{
			// Swaps each slot with a random slot; Math.random is below 1, so otherpos stays within
			// 0..numberoflevels-1.
			int otherpos = (int) Math.floor(Math.random()*numberoflevels);
			int temp = imagedeck[i];
			imagedeck[i] = imagedeck[otherpos];
			imagedeck[otherpos] = temp;
		}	
		
		// A new shuffle starts reading from the top, and both deck and index are saved.
		currentimageindex = 0;
		saveImagedeck();
		saveImageindex();
	}

	public void saveImagedeck()
	{
		SharedPreferences.Editor editor = levels.edit();
		for(int i=0; i<numberoflevels; i++)
		{
			editor.putInt("level"+i, imagedeck[i]);		
		}
		
		editor.commit();
	}
	
	public void saveImageindex()
	{
		SharedPreferences.Editor editor = levels.edit();
		editor.putInt("currentimage", currentimageindex);
		editor.commit();
	}
	public int pickLevel()
	{
		int nextlevel = imagedeck[currentimageindex];
		
		// Skips entries already played this session, reshuffling when the index runs past the end.
		while (history.contains(nextlevel)==true)
		{
			currentimageindex++;
			
			if(currentimageindex==numberoflevels)
			{
				shuffleImages();
			}
			nextlevel = imagedeck[currentimageindex];
		}
		
		history.add(nextlevel);
		// Moves past the chosen level; reaching the end reshuffles, which saves index 0, and
		// otherwise only the index is saved.
		currentimageindex++;
		
		if(currentimageindex==numberoflevels)
		{
			shuffleImages();
		}
		else
		{
			saveImageindex();
		}
		
		return nextlevel;
	}
	
	public void setTimer()
	{
		timer.reset();
		timer.run();
	}
	
	public int findMarker(int x, int y)
	{
		for(int i=0; i<rectArray.length; i++)
		{
			if(shownArray[i]==false)
			{
				// Strict comparisons, so a tap exactly on a rectangle's edge misses; the first
				// unfound match is marked shown and returned, and -1 means a miss.
				if(x>rectArray[i].left && x<rectArray[i].right && y>rectArray[i].top && y<rectArray[i].bottom)
				{
					shownArray[i] = true;
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public void drawMarker(int index, boolean hintused, boolean gameover)
	{
		founddifferences = founddifferences+1;
		
		if(gameover==false)SoundManager.playSound(2);
		
		
		// The first marker of each pair sits at y offset 0 (top image) and the second at
		// gameHeight (bottom); hints use the red bitmap and earn nothing.
		if(hintused==true)
		{
			markerarray[markerindex].setIdentifier(rectArray[index],0,hint,markercenterx,markercentery);
			gamelayout.addView(markerarray[markerindex]);
			markerindex = markerindex+1;
			markerarray[markerindex].setIdentifier(rectArray[index],gameHeight,hint,markercenterx,markercentery);
			gamelayout.addView(markerarray[markerindex]);
			markerindex = markerindex+1;
		}
		else
		{
			// Tapped differences use the blue marker and add score.
			markerarray[markerindex].setIdentifier(rectArray[index],0,correct,markercenterx,markercentery);	//These 2 lines draw the marker on both pics at appropriate pos.
			gamelayout.addView(markerarray[markerindex]);			
			markerindex = markerindex+1;
			markerarray[markerindex].setIdentifier(rectArray[index],gameHeight,correct,markercenterx,markercentery);
			gamelayout.addView(markerarray[markerindex]);
			markerindex = markerindex+1;
			
			scoreComputation();
		}
		
		// Skipped during a timeout reveal so the level is not ended a second time.
		if(gameover==false)allFound();
	}

	public void scoreComputation()
	{
		// With 4 differences a level is worth 400 before the time bonus.
		levelscore = levelscore + differencescore;
		totalscore = totalscore + differencescore;
		scorenumber.setText(""+totalscore);
	}
	
	public void allFound()
	{		
		// The final level goes straight to Gameover(true); otherwise the timer stops reposting and
		// the summary is shown.
		if(founddifferences==numberofdifferences && levelnumber==numberoflevels)
		{
			this.Gameover(true);
		}
		else if(founddifferences==numberofdifferences)
		{
			reassignRunnable=false;
			startSummary();
		}
	}

	private class TouchListener implements View.OnTouchListener
	{
		public boolean onTouch(View touchedView, MotionEvent event)
		{
			int i;
			
			if(cantouch==true)
			{
				// Only ACTION_UP is judged, so each tap is counted once.
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					if(touchedView.getId()==R.id.picview)
					{	
						// Raw screen coordinates are used; the bottom view's y is shifted up by
						// gameHeight so both images are checked against the same rectangles.
						i = findMarker((int)event.getRawX(),(int)event.getRawY());
					}
					else if(touchedView.getId()==R.id.picview1)
					{	
						i = findMarker((int)event.getRawX(),(int)event.getRawY()-gameHeight);
					}
					else
					{
						return true;
					}

					if(i!=-1)
					{
						drawMarker(i,false,false);
					}
					else
					{
						SoundManager.playSound(3);
						// Each miss adds penalty seconds, 7, to the time used.
						timepenalty = timepenalty+penalty;
					}
				}
			}
			return true;
		}
	}
		
	public class Wait implements Runnable
	{
		@Override
		public void run()
		{
			// Request code 0; the screen's answer arrives in onActivityResult.
			startActivityForResult(myintent,0);				
		}
	}
		
	public class countDown implements Runnable
	{
		private long startTime;
		private long curr;
		private long timeElapsed;
		private int percent;
		private int elapsedpercent;
		private boolean hurryup;

		/**
		 * Called at each level start; elapsedpercent and the warning flag begin at zero.
		 */
		public void reset()
		{
			startTime = System.currentTimeMillis();
			prgbar.setProgress(100);
			timepenalty = 0;
			elapsedpercent=0;
			hurryup = false;
		}

		public void pause()
		{
			curr = System.currentTimeMillis();
			// Folds the time since startTime into elapsedpercent, e.g. 20 s at Gametime 100 adds
			// 20; timepenalty is left out because run adds it on its own.
			timeElapsed = (curr - startTime)/1000;
			percent = (int)(timeElapsed*100)/Gametime;
			elapsedpercent = elapsedpercent + percent;
		}
		
		public void unpause()
		{
			// Restarts measurement so time spent paused is not counted.
			startTime = System.currentTimeMillis();
		}
		
		@Override
		public void run()
		{
			if(reassignRunnable==true)
			{
				curr = System.currentTimeMillis();
				timeElapsed = (curr - startTime)/1000;
				
				// Example: 30 s elapsed with one 7 s penalty at Gametime 100 and nothing banked
				// gives 37, so the bar shows 63; at Gametime 50 it gives 74.
				percent = ((int)(((timeElapsed+timepenalty)*100)/Gametime)) + elapsedpercent;
				prgbar.setProgress(100 - percent);
				// Reposts every 250 ms; Gameover below removes this post once time runs out.
				handler.postDelayed(this,250);
				
				// The warning sound plays once per level, at 80 percent used.
				if(percent>=80 && hurryup==false)
				{
					SoundManager.playSound(8);
					hurryup = true;
				}
				
				if (percent>= 100)
				{
					if(GAMEOVER_STATE == false)
					{
						Gameover(false);
					}
					else
					{	
						handler.removeCallbacks(timer);
					}
				}  
			}
		}
	}
	
	public void onPause()
	 {	
		// Skipped while the pause dialog is up, since quitGame already paused the timer and
		// resuming would restart it behind the dialog.
		if (QUITGAME_STATE==false)
		{
			createPause();			
		}
		super.onPause();
	}
	
	public void onResume()
	{
		if (QUITGAME_STATE==false)
		{
			createunPause();
		}
		super.onResume();
	}
	
	public void hideGraphics()
	{
		// Hides the black background and all markers while paused.
		blackimagebackground.setVisibility(ImageView.INVISIBLE);
		for(int i=0;i<markerarray.length;i++)
		{
			markerarray[i].setVisibility(ImageView.INVISIBLE);
		}
		
	}
	
	public void showGraphics()
	{
		blackimagebackground.setVisibility(ImageView.VISIBLE);
		for(int i=0;i<markerarray.length;i++)
		{
			markerarray[i].setVisibility(ImageView.VISIBLE);
		}
		
	}
	
	public void createPause()
	{
		// Clearing the flag and removing callbacks both stop the countdown, so no queued run slips
		// through.
		reassignRunnable = false;
		handler.removeCallbacks(timer);
		timer.pause();
	}
	
	public void createunPause()
	{
		reassignRunnable=true;
		timer.unpause();
		// Calling run directly updates the bar at once and restarts the 250 ms polling.
		timer.run();		
	}
	
	public void quitGame()
	{		
		createPause();
		hideGraphics();
		// Set before the dialog shows so the lifecycle calls it triggers leave the timer paused.
		QUITGAME_STATE = true;
		pauseDialog.show();
	}
	
	
	
	public void createquitGameDialog()
	{
		pauseDialog = new AlertDialog.Builder(this);
		pauseDialog.setTitle("Pause");
		pauseDialog.setMessage("The game is now paused");
		pauseDialog.setIcon(R.drawable.icon);
		// Quit asks for confirmation and keeps the game paused meanwhile.
		pauseDialog.setPositiveButton("Quit",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				SoundManager.playSound(5);
				confirmQuit();
		    }
		});
		// Back and cancel both resume the timer and show the graphics again.
		pauseDialog.setNegativeButton("Back",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				SoundManager.playSound(5);
				QUITGAME_STATE = false;
				createunPause();
				showGraphics();
		    }
		});
    
		pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				SoundManager.playSound(5);
				QUITGAME_STATE = false;
				createunPause();
				showGraphics();
            }
		});
	}

	public void confirmQuit()
	{
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
		quitDialog.setTitle("Quit Game");
		quitDialog.setMessage("Are you sure you want to quit? Your score will not be saved.");
		quitDialog.setIcon(R.drawable.icon);
		quitDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				SoundManager.playSound(5);
				QUITGAME_STATE = false;
				// Ends the session without reporting a score to the caller.
				setResult(QUIT_GAME);
				finish();
		    }
		});           
		quitDialog.setNegativeButton("No",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				SoundManager.playSound(5);
				QUITGAME_STATE = false;
				createunPause();
				showGraphics();
		    }
		});
    
		quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	SoundManager.playSound(5);

            	QUITGAME_STATE = false;
				createunPause();
				showGraphics();
            }
		});
		
		quitDialog.show();
	}
}
