import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, once per test JVM, and drives its canvas as
 * the phone would: key presses and paints on an offscreen 176x220 image.
 */
public final class Phone
{
	static Image screen;

	static GameCanvas canvas;

	static GameCanvas start()
	{
		if (canvas == null)
		{
			System.setProperty("java.awt.headless", "true");
			// The loop thread then sleeps through the test instead of painting beside it.
			GameMIDlet.frameDelay = Short.MAX_VALUE;
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
			canvas = GameCanvas.instance;
			screen = Image.createImage(176, 220);
			// showing the canvas queues one paint on the host's event thread: wait for it, so that
			// no test paints beside it
			for (int i = 0; i < 100 && GameCanvas.stateTimer == 0; i++)
			{
				sleep(50);
			}
		}
		return canvas;
	}

	static void paint(final int times)
	{
		for (int i = 0; i < times; i++)
		{
			canvas.paint(screen.getGraphics());
		}
	}

	/** Paints until the state is reached, at most limit paints; returns the paints taken. */
	static int paintUntil(final int state, final int limit)
	{
		int paints = 0;
		while (GameCanvas.currentState != state && paints < limit)
		{
			paint(1);
			paints++;
		}
		return paints;
	}

	static void press(final int key)
	{
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static void hold(final int key, final int paints)
	{
		canvas.keyPressed(key);
		paint(paints);
		canvas.keyReleased(key);
	}

	/** Paints until the player is in the state, at most limit paints. */
	static void paintUntilPlayer(final int state, final int limit)
	{
		for (int i = 0; i < limit && canvas.game.player.state != state; i++)
		{
			paint(1);
		}
	}

	/** Sets the player down at a point of the level, as a respawn does. */
	static void placeAt(final int x, final int y)
	{
		canvas.game.player.posX = x;
		canvas.game.player.posY = y;
		paint(1);
	}

	static int pixel(final int x, final int y)
	{
		final int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** From the splash, a key past the intro to the main menu. */
	static void toMainMenu()
	{
		start();
		paintUntil(GameCanvas.STATE_INTRO, 40);
		press(GameCanvas.KEY_5);
		paintUntil(GameCanvas.STATE_MAIN_MENU, 40);
		paint(2);
	}

	/** From the main menu through the SMS prompts, each send completed by the test, to the briefing. */
	static void unlock()
	{
		toMainMenu();
		press(GameCanvas.KEY_FIRE);
		paint(2);
		press(GameCanvas.KEY_5);
		for (int sent = 0; sent < 3; sent++)
		{
			LoaderThread.done = true;
			press(GameCanvas.KEY_5);
			paint(10);
		}
	}

	/** From play or the main menu, through the in-game menu and the main menu to level 0 in play. */
	static GameCanvas2 level0()
	{
		if (!canvas.progressSaved)
		{
			unlock();
		}
		else
		{
			paintUntil(GameCanvas.STATE_PLAYING, 200);
			press(GameCanvas.KEY_SOFT_LEFT);
			paint(2);
			press(GameCanvas.KEY_DOWN);
			press(GameCanvas.KEY_DOWN);
			press(GameCanvas.KEY_FIRE);
			paint(3);
			press(GameCanvas.KEY_FIRE);
			paint(1);
		}
		return play();
	}

	/** Changes to the level as the game does at a level's end, then plays it from its briefing. */
	static GameCanvas2 level(final int id)
	{
		if (!canvas.progressSaved)
		{
			unlock();
		}
		paintUntil(GameCanvas.STATE_PLAYING, 200);
		canvas.game.levelId = (byte) id;
		GameCanvas.showObjective = true;
		GameCanvas.changeState(GameCanvas.STATE_FADE_OUT);
		return play();
	}

	/** From the briefing of the level to play, with the player in. */
	static GameCanvas2 play()
	{
		paintUntil(GameCanvas.STATE_MISSION_BRIEF, 200);
		paintUntil(GameCanvas.STATE_PLAYING, 200);
		paint(1);
		return canvas.game;
	}

	static void sleep(final long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (final InterruptedException e)
		{
		}
	}
}
