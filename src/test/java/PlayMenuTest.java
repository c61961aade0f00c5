/*
 * Plays level 0 before each test and checks that soft-right pauses and resumes, that hiding the
 * canvas pauses it, and that the soft-left menu's four rows continue, open help, leave to the main
 * menu and exit. tickCount tells whether play advanced, since each paint in play adds one to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu and pause; the exit row quits the MIDlet, so that test runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayMenuTest
{
	/**
	 * Set before each test by Phone.level0, which reaches play from whatever state the previous
	 * test left.
	 */
	GameCanvas2 game;

	@Before
	public void playLevel0()
	{
		Phone.start();
		game = Phone.level0();
	}

	@Test
	public void pauseAndHidingStopPlay()
	{
		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.currentState);
		// Five paints while paused leave the count unchanged, and one paint after resuming adds
		// exactly one.
		final int ticks = GameCanvas.tickCount;
		Phone.hold(GameCanvas.KEY_RIGHT, 5);
		assertEquals("nothing moves while paused", ticks, GameCanvas.tickCount);
		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
		Phone.paint(1);
		assertEquals(ticks + 1, GameCanvas.tickCount);

		// hideNotify switches to the paused state at once, without waiting for a paint.
		Phone.canvas.hideNotify();
		assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.currentState);
		Phone.paint(1);
		// showing asks the host for a repaint; it draws one frame of play
		Phone.canvas.showNotify();
		// Gives the host's event thread time to draw. The expected ticks + 2 is the paint after
		// resuming plus the host's frame; the paint made while paused adds nothing.
		Phone.sleep(300);
		assertEquals("one frame is drawn on showing", ticks + 2, GameCanvas.tickCount);
		Phone.paint(3);
		assertEquals("and play stays paused", ticks + 2, GameCanvas.tickCount);
		assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.currentState);
		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
	}

	@Test
	public void softLeftMenuContinuesHelpsLeavesAndExits()
	{
		openMenu();
		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals("soft-right returns to play", GameCanvas.STATE_PLAYING, GameCanvas.currentState);

		openMenu();
		pick(0);
		assertEquals("continue", GameCanvas.STATE_PLAYING, GameCanvas.currentState);

		openMenu();
		pick(1);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.currentState);
		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals("help returns to the menu", GameCanvas.STATE_GAME_MENU, GameCanvas.currentState);
		Phone.paint(2);
		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals("and soft-right then to play", GameCanvas.STATE_PLAYING, GameCanvas.currentState);

		openMenu();
		pick(2);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);

		// a later start goes straight to the briefing
		Phone.paint(2);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(1);
		assertEquals(GameCanvas.STATE_MISSION_BRIEF, GameCanvas.currentState);
		Phone.play();
		openMenu();
		pick(3);
		assertEquals(GameCanvas.STATE_THANKS, GameCanvas.currentState);
		// pick painted once already, so eight more make nine paints in the thanks state, the same
		// count after which ExitTest finds the MIDlet gone.
		Phone.paint(8);
		assertTrue(GameMIDlet.instance == null);
	}

	/**
	 * Opens the in-game menu with soft-left, then paints it twice before any pick is made.
	 */
	static void openMenu()
	{
		Phone.press(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.currentState);
		Phone.paint(2);
	}

	/**
	 * Moves the cursor down row times from the first row and picks with fire; the state is checked
	 * only after the paint that follows.
	 */
	static void pick(final int row)
	{
		for (int i = 0; i < row; i++)
		{
			Phone.press(GameCanvas.KEY_DOWN);
		}
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(1);
	}
}
