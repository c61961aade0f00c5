/*
 * Follows a fresh start from the second splash through the intro, which waits for a key, to the
 * main menu, sampling screen pixels to tell which image is drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashThenIntroThenMainMenu()
	{
		Phone.start();
		assertEquals(GameCanvas.STATE_SPLASH_2, GameCanvas.currentState);

		// the host has painted the splash as it showed the canvas
		Phone.paint(14 - GameCanvas.stateTimer);
		// 14 - stateTimer paints bring the splash to its last frame, and one more paint changes
		// the state to the intro.
		assertEquals(GameCanvas.STATE_SPLASH_2, GameCanvas.currentState);
		assertEquals("sp image", 0xA02828, Phone.pixel(88, 110));

		Phone.paint(1);
		assertEquals(GameCanvas.STATE_INTRO, GameCanvas.currentState);
		Phone.paint(30);
		assertEquals("the intro waits for a key", GameCanvas.STATE_INTRO, GameCanvas.currentState);
		assertEquals("open image", 0x1E1E1E, Phone.pixel(88, 110));

		Phone.press(GameCanvas.KEY_5);
		Phone.paint(12);
		assertEquals("top bar", 0, Phone.pixel(88, 40));
		assertEquals("bottom bar", 0, Phone.pixel(88, 180));
		assertEquals("open between the bars", 0x1E1E1E, Phone.pixel(88, 110));
		assertTrue(Phone.paintUntil(GameCanvas.STATE_MAIN_MENU, 20) < 20);
	}
}
