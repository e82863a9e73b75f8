/*
 * Drives the whole game through its screens as a player would: the menu's Play button, touches on
 * the two pictures, the hint bar, the back key and the result codes passed between activities.
 * play() fills the fields the helpers share, so it must run before any other helper. Touch points
 * come from the level XML, scaled on y the way the game scales pictures, and the main looper is
 * advanced by hand so timed steps run. Native graphics let the tests read drawn pixels back.
 */
package com.jalritix.finditsport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest
{
	// Robolectric's display is 320 x 470: each picture is 470/2 - (470/16)/2 px high.
	private static final int GAMEHEIGHT = 221;
	/**
	 * Opaque colours the tests expect where a found difference is marked (BLUE) and where a hint
	 * reveals one (RED).
	 */
	private static final int BLUE = 0xFF1040FF, RED = 0xFFFF1010;

	/**
	 * These fields hold the menu, the intent it started and the running game, and each play() call
	 * replaces them.
	 */
	private ActivityController<MainMenu> menu;
	private Intent started;
	private ActivityController<playGame> controller;
	private playGame game;

	/** Starts the launcher activity from the manifest and presses Play, as a player does. */
	private void play()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		menu = Robolectric.buildActivity(MainMenu.class, launch).setup();
		menu.get().findViewById(R.id.play).performClick();
		// Robolectric only records the intent that Play starts, so the game activity is built here
		// from that recorded intent.
		started = shadowOf(menu.get()).getNextStartedActivityForResult().intent;
		assertEquals(playGame.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(playGame.class, started).setup();
		game = controller.get();
	}

	/** Saves the deck 1..67 in order, so that level n shows picture n. */
	private static void saveOrderedDeck()
	{
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("levels", Context.MODE_PRIVATE).edit();
		editor.putBoolean("update2", true);
		for(int i=0; i<67; i++)
		{
			// Key leveli holds picture i+1: level0 is 1 and level66 is 67.
			editor.putInt("level"+i, i+1);
		}
		editor.commit();
	}

	/** Where difference d of picture n is on the upper picture: x, the centre's y and a y just below it. */
	private int[] spot(int n, int d) throws Exception
	{
		XmlResourceParser parser = game.getResources().getXml(game.getResources().getIdentifier("level"+ n, "xml", game.getPackageName()));
		// The loop has no end test, so difference d must exist in the file.
		for(int i=0; ; )
		{
			// i++==d compares before incrementing and is only reached for d tags, so the first d
			// tag matches d=0.
			if(parser.next()==XmlResourceParser.START_TAG && parser.getName().equals("d") && i++==d)
			{
				// Only y is scaled, from 240 source rows to GAMEHEIGHT, while x is taken as it is;
				// e.g. b=120 gives 120*221/240 = 110 (110.5 cut down).
				int bottom = parser.getAttributeIntValue(null, "b", 0)*GAMEHEIGHT/240;
				// Returns the centre x, the centre of the scaled top and bottom, and a row two
				// below the scaled bottom.
				return new int[] {(parser.getAttributeIntValue(null, "l", 0)+parser.getAttributeIntValue(null, "r", 0))/2,
						(parser.getAttributeIntValue(null, "t", 0)*GAMEHEIGHT/240+bottom)/2, bottom+2};
			}
		}
	}

	private void touch(int x, int y, boolean lower)
	{
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP goes to the picture view; for the lower picture the point moves down
		// one picture height, so callers give upper-picture coordinates either way.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, lower ? y+GAMEHEIGHT : y, 0);
		game.findViewById(lower ? R.id.picview1 : R.id.picview).dispatchTouchEvent(up);
	}

	private void find(int n, int d, boolean lower) throws Exception
	{
		int[] spot = spot(n, d);
		touch(spot[0], spot[1], lower);
	}

	/** Touches a corner that holds no difference, each a 7 s penalty. */
	private void miss(int times)
	{
		for(int i=0; i<times; i++)
		{
			// Even i touches the lower picture and odd i the upper, both at 2,2.
			touch(2, 2, i%2==0);
		}
	}

	/** The colour drawn at x, y of the game screen. */
	private int colourAt(int x, int y)
	{
		// Pending layout and drawing run first; then the root view is rendered into a fresh
		// bitmap, so x and y are in the root's coordinates.
		idle(0);
		View root = game.findViewById(R.id.LinearLayout01);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	private void idle(long millis)
	{
		// Advances the main looper's clock by millis and runs whatever falls due; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int markers()
	{
		FrameLayout root = (FrameLayout) game.findViewById(R.id.LinearLayout01);
		int count = 0;
		for(int i=0; i<root.getChildCount(); i++)
		{
			// As the tests assert, each found or revealed difference adds two of these views, one
			// per picture.
			if(root.getChildAt(i) instanceof DrawIdentifier) count++;
		}
		return count;
	}

	private String score()
	{
		return ((TextView) game.findViewById(R.id.scorenumber)).getText().toString();
	}

	private int bar()
	{
		return ((ProgressBar) game.findViewById(R.id.ProgressBar01)).getProgress();
	}

	private Intent nextStarted()
	{
		// The tests expect the next screen only after a delay, hence 1.5 s first; if nothing was
		// started the lookup is null and .intent throws, failing the test.
		idle(1500);
		return shadowOf(game).getNextStartedActivityForResult().intent;
	}

	private void findAll(int n) throws Exception
	{
		// Touches differences 0 to 3, with 1 and 3 on the lower picture.
		for(int d=0; d<4; d++)
		{
			find(n, d, d%2==1);
		}
	}

	@Test
	public void launcherPlayOpensTheFirstLevel()
	{
		play();
		assertEquals(100, bar());
		assertEquals("0", score());
		for(int id : new int[] {R.id.hintview1, R.id.hintview2, R.id.hintview3})
		{
			assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
		}
		assertNotNull(((ImageView) game.findViewById(R.id.picview1)).getDrawable());
		// FlurryAgent.onPageView writes to the log under this tag, so a non-empty log shows the
		// page view was recorded.
		assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
	}

	@Test
	public void touchInsideADifferenceMarksBothPicturesAndScores() throws Exception
	{
		saveOrderedDeck();
		play();
		// Touching on the lower picture still marks both pictures and scores 100.
		find(1, 2, true);
		assertEquals(2, markers());
		assertEquals("100", score());
		int[] spot = spot(1, 2);
		assertEquals(BLUE, colourAt(spot[0], spot[1]));
		assertEquals(BLUE, colourAt(spot[0], spot[1]+GAMEHEIGHT));
		find(1, 2, false);	// found already: a miss
		assertEquals(2, markers());
		assertEquals("100", score());
	}

	@Test
	public void missAddsPenaltyAndLowersTheBar() throws Exception
	{
		saveOrderedDeck();
		play();
		miss(1);
		// spot[2] lies two scaled rows under the difference's bottom edge, so the touch checks
		// that the hit area ends at that edge.
		int[] spot = spot(1, 3);
		touch(spot[0], spot[2], true);	// just below a difference
		idle(250);
		// The two misses must leave the bar between 80 and 86, with no score and no marker.
		assertTrue(bar()<=86 && bar()>=80);
		assertEquals("0", score());
		assertEquals(0, markers());
	}

	@Test
	public void hintsRevealDifferencesUntilNoneAreLeft() throws Exception
	{
		saveOrderedDeck();
		play();
		View hintbar = game.findViewById(R.id.hintimagebar);
		// Each click uses one hint: the rightmost icon hides first, and difference 0 shows in red
		// on both pictures without scoring.
		hintbar.performClick();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.hintview3).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.hintview2).getVisibility());
		assertEquals(2, markers());
		int[] spot = spot(1, 0);
		assertEquals(RED, colourAt(spot[0], spot[1]));
		assertEquals(RED, colourAt(spot[0], spot[1]+GAMEHEIGHT));
		assertEquals("0", score());
		hintbar.performClick();
		// The menu key takes a hint like the bar does, so three hints give six markers and hide
		// every icon.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(6, markers());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.hintview1).getVisibility());
		// With no hints left, a request only shows a toast and adds no marker.
		hintbar.performClick();
		assertEquals("There are no more Hints", ShadowToast.getTextOfLatestToast());
		assertEquals(6, markers());
	}

	/** Finds one difference, then misses until the time is up: the game is over with 100. */
	private Intent runOutOfTime() throws Exception
	{
		saveOrderedDeck();
		play();
		find(1, 0, false);
		// At 7 s each, 15 misses are 105 s of penalty.
		miss(15);
		idle(250);
		// Eight markers are the found difference plus the three revealed when time runs out, yet
		// no screen has started this early.
		assertEquals(8, markers());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		return nextStarted();
	}

	@Test
	public void timeRunningOutRevealsTheRestAndEndsTheGame() throws Exception
	{
		Intent end = runOutOfTime();
		assertEquals(EndGame.class.getName(), end.getComponent().getClassName());
		assertEquals(100, end.getIntExtra("totalscore", -1));
	}

	@Test
	public void pauseBackResumesAndQuitYesEndsTheGame() throws Exception
	{
		play();
		View pictures = game.findViewById(R.id.LinearLayout04);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pause", shadowOf(pause).getTitle());
		assertEquals(View.INVISIBLE, pictures.getVisibility());
		// While paused the timer stands still, whatever the penalties.
		miss(5);
		idle(1000);
		assertEquals(100, bar());
		// The negative button resumes: the pictures show again and the five misses made while
		// paused now count.
		pause.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertTrue(bar()<=65);

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button of Pause leads to Quit Game, whose Yes finishes the game with result
		// 1, the value LevelSummary calls QUIT_GAME.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit Game", shadowOf(quit).getTitle());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(game.isFinishing());
		assertEquals(1, shadowOf(game).getResultCode());
	}

	@Test
	public void leavingTheAppPausesTheTimer() throws Exception
	{
		play();
		// While the activity is paused the bar stays put despite the misses; on resume they apply
		// and empty it at once.
		controller.pause();
		miss(15);
		idle(1000);
		assertEquals(100, bar());
		controller.resume();
		assertEquals(0, bar());
	}

	@Test
	public void deckIsAShuffledPermutationAndANewGameCarriesOn()
	{
		play();
		SharedPreferences levels = game.getSharedPreferences("levels", Context.MODE_PRIVATE);
		Set<Integer> deck = new HashSet<Integer>();
		for(int i=0; i<67; i++)
		{
			deck.add(levels.getInt("level"+i, 0));
		}
		// The first game saves 67 distinct pictures from 1 to 67 and sets currentimage to 1.
		assertEquals(67, deck.size());
		assertTrue(deck.contains(1) && deck.contains(67));
		assertEquals(1, levels.getInt("currentimage", -1));
		int first = levels.getInt("level0", 0);
		// A second game moves on to currentimage 2 and keeps the same deck instead of reshuffling.
		play();
		assertEquals(2, levels.getInt("currentimage", -1));
		assertEquals(first, levels.getInt("level0", 0));
	}

	@Test
	public void completingALevelAddsTheTimeBonusAndLeadsToTheNext() throws Exception
	{
		saveOrderedDeck();
		play();
		findAll(1);
		// The bar left, times 10, is the time bonus; 900 or more means the bar is still at 90 or
		// above.
		int timescore = bar()*10;
		assertTrue(timescore>=900);
		Intent summary = nextStarted();
		assertEquals(LevelSummary.class.getName(), summary.getComponent().getClassName());
		// Four finds at 100 each plus the bonus; on level 1 the level and total scores are equal.
		assertEquals(400+timescore, summary.getIntExtra("totalnumber", -1));
		assertEquals(400+timescore, summary.getIntExtra("levelscore", -1));
		assertEquals(1, summary.getIntExtra("levelnumber", -1));
		assertEquals(3, summary.getIntExtra("hintsnumber", -1));
		assertEquals(320, summary.getIntExtra("screenwidth", -1));
		assertEquals(""+(400+timescore), score());

		// The summary is not run by Robolectric, so it is built here and its result is handed back
		// to the game by hand.
		LevelSummary screen = Robolectric.buildActivity(LevelSummary.class, summary).setup().get();
		screen.findViewById(R.id.nextlevel).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(summary, shadowOf(screen).getResultCode(), null);

		// Level 2 shows picture 2 and lasts 95 s: 14 misses (98 s) end it.
		find(2, 0, false);
		// The find on level 2 adds 100 to the carried total.
		assertEquals(""+(500+timescore), score());
		miss(14);
		idle(250);
		assertEquals(EndGame.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void quitFromTheSummaryEndsTheGame() throws Exception
	{
		saveOrderedDeck();
		play();
		findAll(1);
		Intent summary = nextStarted();
		LevelSummary screen = Robolectric.buildActivity(LevelSummary.class, summary).setup().get();
		// The default result, 2, is what the back key would return.
		assertEquals(2, shadowOf(screen).getResultCode());	// the back key answers as Next
		screen.findViewById(R.id.quit).performClick();
		shadowOf(game).receiveResult(summary, shadowOf(screen).getResultCode(), null);
		assertTrue(game.isFinishing());
		// The summary's quit code 1 is passed on as the game's own result.
		assertEquals(1, shadowOf(game).getResultCode());
	}

	@Test
	public void completingTheLastLevelEndsTheGame() throws Exception
	{
		saveOrderedDeck();
		play();
		for(int n=1; n<67; n++)
		{
			findAll(n);
			Intent summary = nextStarted();
			assertEquals(LevelSummary.class.getName(), summary.getComponent().getClassName());
			// Every summary is answered with 2, next level.
			shadowOf(game).receiveResult(summary, 2, null);
		}
		// Picture 67 used up the deck: it is reshuffled and starts again.
		assertEquals(0, game.getSharedPreferences("levels", Context.MODE_PRIVATE).getInt("currentimage", -1));
		findAll(67);
		// Level 67 is followed by the end screen, not a summary.
		assertEquals(EndGame.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void endGameKeepsTheBestScoreAndTheMenuShowsIt() throws Exception
	{
		Intent end = runOutOfTime();
		// After OK the game finishes, and once the game's result reaches the menu, its high score
		// line shows the 100 that was saved.
		EndGame best = Robolectric.buildActivity(EndGame.class, end).setup().get();
		best.findViewById(R.id.ok).performClick();
		assertTrue(best.isFinishing());
		shadowOf(game).receiveResult(end, shadowOf(best).getResultCode(), null);
		assertTrue(game.isFinishing());
		shadowOf(menu.get()).receiveResult(started, shadowOf(game).getResultCode(), null);
		assertEquals("High Score: 100", ((TextView) menu.get().findViewById(R.id.highscore)).getText().toString());

		// A lower score leaves the stored best at 100.
		EndGame lower = Robolectric.buildActivity(EndGame.class, new Intent(end).putExtra("totalscore", 50)).setup().get();
		assertEquals("Game Over\nScore: 50\nHigh Score: 100", ((TextView) lower.findViewById(R.id.endtext)).getText().toString());
	}
}
