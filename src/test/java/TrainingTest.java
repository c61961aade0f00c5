/*
 * Plays level 0, reached through Phone.level0 before each test, and moves the player by held arrow
 * keys. moveTo walks right to an x, lying down to crawl wherever inWire finds a wire in the way
 * and standing elsewhere, and stops as soon as play ends. The tests cover the run-in, shooting
 * every target to win, and crawling under a wire against standing in one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TrainingTest
{
	GameCanvas2 game;

	PlayerActor player;

	@Before
	public void playLevel0()
	{
		Phone.start();
		game = Phone.level0();
		player = game.player;
		assertEquals(0, game.levelId);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
	}

	@Test
	public void briefingLeadsToPlay()
	{
		assertTrue("the player ran in", player.posX > 25);
		assertEquals(3, player.lives);
		Phone.hold(GameCanvas.KEY_RIGHT, 5);
		Phone.paint(1);
		assertTrue("and walks on", player.posX > 50);
		assertEquals(9, player.state);
	}

	@Test
	public void allTargetsShotLeadToTheSaluteAndLevel30()
	{
		// the machine gun fires until pressed again
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		// moveTo only walks right, so this loop relies on the targets coming in ascending x order.
		for (int i = 0; i < game.enemies.length; i++)
		{
			final Enemy target = game.enemies[i];
			if (target.state == 7)
			{
				continue;
			}
			// short targets are shot lying down, middle ones standing, tall ones jumping
			moveTo(target.posX - (target.kind == 0 ? 70 : 60), target.kind == 0);
			// Each target gets at most 120 paints. For kind 2, every paint on which the player
			// stands in state 9 adds a one-paint press of up to jump.
			for (int tick = 0; tick < 120 && target.state != 7; tick++)
			{
				if (target.kind == 2 && player.state == 9)
				{
					Phone.hold(GameCanvas.KEY_UP, 1);
				}
				Phone.paint(1);
			}
			assertEquals("target " + i + " is shot", 7, target.state);
		}
		// Once the last target is down, the player salutes in state 42, and the level then fades
		// out to the briefing of level 30.
		Phone.paintUntilPlayer(42, 10);
		assertEquals("the salute", 42, player.state);
		Phone.paintUntil(GameCanvas.STATE_FADE_OUT, 40);
		Phone.paintUntil(GameCanvas.STATE_MISSION_BRIEF, 40);
		assertEquals(GameCanvas.STATE_MISSION_BRIEF, GameCanvas.currentState);
		assertEquals(30, game.levelId);
	}

	@Test
	public void crawlingPassesUnderAWireAndStandingInItCostsALife()
	{
		lie();
		Phone.press(GameCanvas.KEY_RIGHT);
		Phone.paint(10);
		assertEquals("a tapped arrow crawls one step, then lies still", 27, player.state);

		// The wire's right end is its x plus 5 plus wire[2] pieces of 35 pixels; for example, x
		// 100 with 3 pieces ends at 100 + 5 + 105 = 210.
		final short[] wire = game.stage.wires[0];
		final int end = wire[0] + 5 + wire[2] * 35;
		moveTo(end + 10, true);
		assertTrue(player.posX > end);
		assertEquals("no life lost", 3, player.lives);

		Phone.hold(GameCanvas.KEY_LEFT, 1);
		stand();
		Phone.paint(25);
		Phone.canvas.keyPressed(GameCanvas.KEY_LEFT);
		Phone.paintUntilPlayer(7, 30);
		Phone.canvas.keyReleased(GameCanvas.KEY_LEFT);
		assertEquals("hurt in the wire", 7, player.state);
		Phone.paintUntilPlayer(31, 30);
		Phone.paint(4);
		assertEquals(2, player.lives);
		assertEquals("respawned where it last stood", PlayerActor.savedX, player.posX);
		assertTrue("blinking", player.blinkTimer > 0);
	}

	/**
	 * Tells whether the 50-pixel span starting at x overlaps any wire. For a wire spanning 105 to
	 * 210, x 214 counts and x 215 does not, since the right test allows 4 pixels; on the left
	 * side, x 55 still counts because 55 + 50 reaches 105.
	 */
	boolean inWire(final int x)
	{
		final short[][] wires = game.stage.wires;
		for (int i = 0; i < wires.length; i++)
		{
			if (x <= wires[i][0] + 5 + wires[i][2] * 35 + 4 && wires[i][0] + 5 <= x + 50)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Holding down for one paint makes the player lie in state 27, waiting up to 10 paints for it;
	 * a player already lying is left as is.
	 */
	void lie()
	{
		if (player.state != 27)
		{
			Phone.hold(GameCanvas.KEY_DOWN, 1);
			Phone.paintUntilPlayer(27, 10);
		}
	}

	/**
	 * Up gets the player from state 27 or 30 to standing in state 9 within 10 paints; any other
	 * state is left alone.
	 */
	void stand()
	{
		if (player.state == 27 || player.state == 30)
		{
			Phone.hold(GameCanvas.KEY_UP, 1);
			Phone.paintUntilPlayer(9, 10);
		}
	}

	/** Play goes on: the level is not won yet. */
	boolean playing()
	{
		return GameCanvas.currentState == GameCanvas.STATE_PLAYING && player.state != 42 && PlayerActor.nextState != 42;
	}

	/** Walks right to x, crawling where a wire hangs, and ends lying down or standing. */
	void moveTo(int x, final boolean lying)
	{
		// A standing stop must clear every wire, so x moves right in 6-pixel steps until no wire
		// overlaps it.
		while (!lying && inWire(x))
		{
			x += 6;
		}
		// At most 20 legs, each crawled or walked according to what lies ahead. The inner loop
		// holds right until x is passed or play ends. A crawl also ends once the player is clear
		// of wires, unless lying was asked for, and a walk ends 6 pixels before a wire.
		for (int steps = 0; steps < 20 && player.posX < x && playing(); steps++)
		{
			final boolean crawl = lying || inWire(player.posX + 6);
			if (crawl)
			{
				lie();
			}
			else
			{
				stand();
			}
			Phone.canvas.keyPressed(GameCanvas.KEY_RIGHT);
			for (int tick = 0; tick < 300 && player.posX < x && playing() && (crawl ? lying || inWire(player.posX) : !inWire(player.posX + 6)); tick++)
			{
				Phone.paint(1);
			}
			Phone.canvas.keyReleased(GameCanvas.KEY_RIGHT);
			Phone.paint(1);
		}
		if (lying)
		{
			lie();
		}
		else
		{
			stand();
		}
	}
}
