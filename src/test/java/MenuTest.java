/*
 * Checks the main menu: a cursor that wraps over four rows, picks made by fire or soft-left, seven
 * help pages turned by the arrows, and an about screen whose lines scroll and start over. Each
 * test begins on the main menu, reaching it through Phone.toMainMenu when another test has left
 * elsewhere.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	@Before
	public void mainMenu()
	{
		if (GameCanvas.currentState != GameCanvas.STATE_MAIN_MENU)
		{
			Phone.toMainMenu();
		}
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
		// a pick made in the first two paints of the menu is ignored
		Phone.paint(2);
	}

	@Test
	public void cursorWrapsOverFourRowsAndFireOrSoftLeftPicks()
	{
		Phone.press(GameCanvas.KEY_UP);
		assertEquals(3, GameCanvas.menuIndex);
		Phone.press(GameCanvas.KEY_DOWN);
		assertEquals(0, GameCanvas.menuIndex);
		Phone.press(GameCanvas.KEY_DOWN);
		Phone.press(GameCanvas.KEY_DOWN);
		Phone.paint(1);
		// Rows sit 36 pixels apart starting at y 38, so on row 2 the cursor's yellow shows at (45,
		// 38 + 72 + 4) = (45, 114).
		assertEquals("cursor on the third row", 0xFFDC00, Phone.pixel(45, 38 + 2 * 36 + 4));

		Phone.press(GameCanvas.KEY_SOFT_LEFT);
		Phone.paint(1);
		assertEquals(GameCanvas.STATE_CREDITS, GameCanvas.currentState);
		assertEquals("the next menu opens at its first row", 0, GameCanvas.menuIndex);
		Phone.press(GameCanvas.KEY_BACK);

		Phone.paint(2);
		Phone.press(GameCanvas.KEY_DOWN);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(1);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.currentState);
		Phone.press(GameCanvas.KEY_BACK);
	}

	@Test
	public void helpTurnsSevenPagesAndReturns()
	{
		Phone.press(GameCanvas.KEY_DOWN);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(2);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.currentState);
		assertEquals("first page", 0, GameCanvas.stateTimer);

		Phone.press(GameCanvas.KEY_LEFT);
		assertEquals("no page before the first", 0, GameCanvas.stateTimer);
		// Eight presses for seven pages: the extra press shows that right stops at page 6 instead
		// of wrapping.
		for (int i = 0; i < 8; i++)
		{
			Phone.press(GameCanvas.KEY_RIGHT);
			Phone.paint(1);
		}
		assertEquals("last of 7 pages", 6, GameCanvas.stateTimer);
		Phone.press(GameCanvas.KEY_LEFT);
		Phone.paint(1);
		assertEquals(5, GameCanvas.stateTimer);

		Phone.press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
	}

	@Test
	public void aboutScrollsRestartsAndReturns()
	{
		Phone.press(GameCanvas.KEY_DOWN);
		Phone.press(GameCanvas.KEY_DOWN);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(1);
		assertEquals(GameCanvas.STATE_CREDITS, GameCanvas.currentState);

		// After 100 paints, stateTimer is sampled over 200 more; each drop against the previous
		// sample marks the lines starting over, and exactly one is expected.
		Phone.paint(100);
		final int[] seen = new int[200];
		for (int i = 0; i < seen.length; i++)
		{
			Phone.paint(1);
			seen[i] = GameCanvas.stateTimer;
		}
		int restarts = 0;
		for (int i = 1; i < seen.length; i++)
		{
			restarts += seen[i] < seen[i - 1] ? 1 : 0;
		}
		assertEquals("the lines scroll up and start again once", 1, restarts);

		Phone.press(GameCanvas.KEY_BACK);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
	}
}
