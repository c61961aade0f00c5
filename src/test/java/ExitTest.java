/*
 * Picks the main menu's last row by wrapping up from the first, then checks the thanks screen,
 * with the MIDlet still present after eight paints and gone after nine.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitShowsThanksThenQuits()
	{
		Phone.toMainMenu();
		Phone.press(GameCanvas.KEY_UP);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(1);
		assertEquals(GameCanvas.STATE_THANKS, GameCanvas.currentState);

		Phone.paint(7);
		assertEquals(GameMIDlet.instance.canvas, GameCanvas.instance);
		Phone.paint(1);
		assertNull("the MIDlet has quit", GameMIDlet.instance);
	}
}
