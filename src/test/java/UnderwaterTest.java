/*
 * Plays levels 30 and 32, reached through Phone.level, and checks swimming and torpedoes, the
 * exits off level 30's right edge, laser emitters removed by four torpedo hits, a mine that bursts
 * into four pieces, and the device in 32 that leads to level 20. Shots and scene objects are int
 * arrays holding x and y at indices 0 and 1 and a kind number at index 2, and the tests find them
 * by these values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnderwaterTest
{
	GameCanvas2 game;

	PlayerActor player;

	void play(final int level)
	{
		Phone.start();
		game = Phone.level(level);
		player = game.player;
		assertEquals(level, game.levelId);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
	}

	/** Sets the player down facing right, and lets the camera follow, 6 pixels a tick. */
	void placeAt(final int x, final int y)
	{
		// When visible is set, holding right for three paints leaves the player facing right
		// before it is moved.
		if (player.visible)
		{
			Phone.hold(GameCanvas.KEY_RIGHT, 3);
		}
		// Paints until cameraX stays the same between two paints, meaning the camera has caught up
		// with the moved player.
		int cameraX = TileMap.cameraX;
		Phone.placeAt(x, y);
		while (cameraX != TileMap.cameraX)
		{
			cameraX = TileMap.cameraX;
			Phone.paint(1);
		}
	}

	@Test
	public void swimsInFourDirectionsAndFiresTorpedoes()
	{
		play(30);
		assertTrue("swam in", player.posX > 25);
		assertEquals(32, player.state);
		int x = player.posX;
		Phone.hold(GameCanvas.KEY_RIGHT, 5);
		assertTrue("right", player.posX > x);
		final int y = player.posY;
		Phone.hold(GameCanvas.KEY_DOWN, 5);
		assertTrue("down", player.posY > y + 5);
		Phone.hold(GameCanvas.KEY_UP, 5);
		assertTrue("up", player.posY < y + 5);
		x = player.posX;
		Phone.hold(GameCanvas.KEY_LEFT, 5);
		assertTrue("left, after turning", player.posX < x);

		// Fire appends a kind-24 torpedo to shots. Its x falls over the next two paints because
		// the player has just turned left.
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		final int[] torpedo = (int[]) player.shots.lastElement();
		assertEquals(24, torpedo[2]);
		x = torpedo[0];
		Phone.paint(2);
		assertTrue("the torpedo runs the way the player faces", torpedo[0] < x);
	}

	@Test
	public void rightEdgeOf30LeadsHighTo31AndLowTo32AndBoth30()
	{
		play(30);
		// The right edge at y 100 leads to 31, and the same edge in 31 leads back to 30; at y 150
		// the same happens with 32, and no swim costs a life.
		assertEquals(31, swimOffTheRightEdge(100));
		assertEquals(30, swimOffTheRightEdge(100));
		assertEquals(32, swimOffTheRightEdge(150));
		assertEquals(30, swimOffTheRightEdge(150));
	}

	int swimOffTheRightEdge(final int y)
	{
		// Starts 40 pixels short of the map's right edge, which lies at mapSize[0] tiles of 24
		// pixels; for example, 50 tiles give 1200 - 40 = 1160.
		placeAt(game.stage.mapSize[0] * 24 - 40, y);
		Phone.canvas.keyPressed(GameCanvas.KEY_RIGHT);
		Phone.paintUntil(GameCanvas.STATE_FADE_OUT, 40);
		Phone.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		assertEquals(3, player.lives);
		Phone.play();
		return game.levelId;
	}

	@Test
	public void fourTorpedoHitsRemoveALaserAndAStandingLaserCostsALife()
	{
		play(30);
		// An emitter row holds its x and y, and at index 2 a value that reads 8 after the four
		// hits.
		final short[] emitter = game.stage.lasers[1];
		placeAt(emitter[0] - 77, emitter[1] + 1);
		assertTrue(beamUp(emitter));
		for (int shot = 0; shot < 4; shot++)
		{
			assertTrue("laser still up after " + shot + " hits", beamUp(emitter));
			Phone.hold(GameCanvas.KEY_FIRE, 1);
			// Each shot gets 12 paints before the beam is checked again.
			Phone.paint(12);
		}
		assertEquals(8, emitter[2]);
		assertTrue("laser gone", !beamUp(emitter));

		final short[] next = game.stage.lasers[3];
		placeAt(next[0] - 44, next[1] - 21);
		Phone.canvas.keyPressed(GameCanvas.KEY_RIGHT);
		// Swims right until the player reaches state 35 at the beam, then waits for state 31; one
		// paint later a life has gone.
		Phone.paintUntilPlayer(35, 60);
		Phone.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		assertEquals(35, player.state);
		assertTrue("at the beam", player.posX + player.width >= next[0] + 12);
		Phone.paintUntilPlayer(31, 30);
		Phone.paint(1);
		assertEquals(2, player.lives);
	}

	/**
	 * A beam is up while objects holds a kind-32 object at the emitter's x + 12 and y - 19; an
	 * emitter at (400, 100), for example, is matched by an object at (412, 81).
	 */
	boolean beamUp(final short[] emitter)
	{
		for (int i = 0; i < GameCanvas2.objects.size(); i++)
		{
			final int[] object = (int[]) GameCanvas2.objects.elementAt(i);
			if (object[2] == 32 && object[0] == emitter[0] + 12 && object[1] == emitter[1] - 19)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void aTorpedoBurstsAMineIntoFourPieces()
	{
		play(30);
		// 437 is the mine's x, as the kind-52 check below shows; the player is set 77 pixels to
		// its left.
		placeAt(437 - 77, 72 + 4);
		final int objects = GameCanvas2.objects.size();
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		Phone.paint(8);
		int pieces = 0;
		for (int i = 0; i < GameCanvas2.objects.size(); i++)
		{
			final int[] object = (int[]) GameCanvas2.objects.elementAt(i);
			pieces += object[2] == 53 ? 1 : 0;
			assertTrue("the mine is gone", object[2] != 52 || object[0] != 437);
		}
		assertEquals(4, pieces);
		// One mine is removed and four kind-53 pieces are added, so 20 objects become 23.
		assertEquals(objects - 1 + 4, GameCanvas2.objects.size());
	}

	@Test
	public void touchingTheDeviceIn32OpensTheDialogAndClosingItLeadsToLevel20()
	{
		play(32);
		// Starts 40 pixels left of the first device at y 192 and swims right until the dialog
		// opens; its first line is read after six paints.
		placeAt(game.stage.devices[0][0] - 40, 192);
		Phone.canvas.keyPressed(GameCanvas.KEY_RIGHT);
		Phone.paintUntil(GameCanvas.STATE_DIALOG, 40);
		Phone.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		assertEquals(GameCanvas.STATE_DIALOG, GameCanvas.currentState);
		Phone.paint(6);
		assertEquals("任务完成", Phone.canvas.dialogLines[0]);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paintUntil(GameCanvas.STATE_FADE_OUT, 10);
		Phone.paintUntil(GameCanvas.STATE_MISSION_BRIEF, 30);
		assertEquals(GameCanvas.STATE_MISSION_BRIEF, GameCanvas.currentState);
		assertEquals(20, game.levelId);
	}
}
