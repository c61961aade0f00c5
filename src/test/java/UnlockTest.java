/*
 * Takes a clean start through the unlock prompts. Fire on the main menu shows the unlock image,
 * key 5 opens the SMS prompt, and three sends lead to the briefing, each one marked done by the
 * test because the emulator sends nothing. The stored unlock is then read back through
 * loadProgress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnlockTest
{
	@Test
	public void threeSentMessagesUnlockTheBriefingAndAreStored()
	{
		final GameCanvas canvas = Phone.start();
		assertFalse("a clean start has no unlock", canvas.progressSaved);
		Phone.toMainMenu();
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(2);
		assertEquals(GameCanvas.STATE_BLANK, GameCanvas.currentState);
		assertEquals("jihuo image", 0x143C28, Phone.pixel(88, 110));

		Phone.press(GameCanvas.KEY_5);
		Phone.paint(1);
		assertEquals(GameCanvas.STATE_SEND_SMS, GameCanvas.currentState);

		// MicroEmulator sends no SMS: the prompt stays
		for (int i = 0; i < 3; i++)
		{
			Phone.press(GameCanvas.KEY_5);
			Phone.sleep(300);
			Phone.paint(5);
		}
		assertFalse(LoaderThread.done);
		assertEquals(GameCanvas.STATE_SEND_SMS, GameCanvas.currentState);

		for (int sent = 0; sent < 3; sent++)
		{
			assertEquals(GameCanvas.STATE_SEND_SMS, GameCanvas.currentState);
			assertEquals(sent, canvas.sendAttempts);
			// With done set before the press, the send counts as finished. Each press switches to
			// the sending state, and ten paints return to the prompt with sendAttempts one higher;
			// after the third send they lead to the briefing instead.
			LoaderThread.done = true;
			Phone.press(GameCanvas.KEY_5);
			assertEquals(GameCanvas.STATE_SENDING, GameCanvas.currentState);
			Phone.paint(10);
		}
		assertEquals(GameCanvas.STATE_MISSION_BRIEF, GameCanvas.currentState);

		canvas.progressSaved = false;
		assertTrue(canvas.loadProgress());
		assertTrue("the unlock is read back", canvas.progressSaved);
	}
}
