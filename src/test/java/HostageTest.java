import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostageTest
{
	GameCanvas2 game;

	PlayerActor player;

	void play(final int level)
	{
		Phone.start();
		// as at a game over: the level group starts on the ground
		TileMap.difficulty = 0;
		game = Phone.level(level);
		player = game.player;
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
	}

	/** Stands still at a hostage: the thanks opens; closing it counts the hostage. */
	void free(final short[] hostage)
	{
		Phone.paintUntil(GameCanvas.STATE_DIALOG, 5);
		assertEquals(GameCanvas.STATE_DIALOG, GameCanvas.currentState);
		Phone.paint(6);
		assertEquals("谢谢", Phone.canvas.dialogLines[0]);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paintUntil(GameCanvas.STATE_PLAYING, 10);
		assertEquals("freed", 2, hostage[2]);
	}

	@Test
	public void shootsTheSoldierAndFreesTheHostage()
	{
		play(20);
		final Enemy soldier = game.enemies[3];
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		for (int tick = 0; tick < 100 && soldier.state != 7 && soldier.state != 43; tick++)
		{
			Phone.paint(1);
		}
		assertTrue("the soldier is shot", soldier.state == 7 || soldier.state == 43);
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		Phone.paint(20);

		final short[] hostage = game.stage.routes[0][0];
		final int frees = PlayerActor.frameCount;
		for (int step = 0; step < 60 && player.posX < hostage[0] - 10; step++)
		{
			Phone.hold(GameCanvas.KEY_RIGHT, 2);
			Phone.paint(1);
		}
		free(hostage);
		assertEquals(frees + 1, PlayerActor.frameCount);
	}

	@Test
	public void portalsEnterTheirLevelsAndLeftEdgesReturnToTheUpperFloor()
	{
		play(20);
		Phone.placeAt(935, 268);
		assertEquals(22, enterPortal());
		Phone.placeAt(30, 196);
		assertEquals(20, leaveByTheLeftEdge());
		assertEquals(1030, player.posX);
		Phone.paint(10);
		assertEquals("on the upper floor", 7 * 24 + 4, player.posY);

		Phone.placeAt(240, 172);
		assertEquals(21, enterPortal());
		Phone.placeAt(30, 292);
		assertEquals(20, leaveByTheLeftEdge());
		assertEquals(239, player.posX);
	}

	int enterPortal()
	{
		Phone.hold(GameCanvas.KEY_UP, 1);
		assertEquals(GameCanvas.STATE_FADE_OUT, GameCanvas.currentState);
		Phone.play();
		return game.levelId;
	}

	int leaveByTheLeftEdge()
	{
		Phone.canvas.keyPressed(GameCanvas.KEY_LEFT);
		Phone.paintUntil(GameCanvas.STATE_FADE_OUT, 30);
		Phone.canvas.keyReleased(GameCanvas.KEY_LEFT);
		Phone.paintUntil(GameCanvas.STATE_PLAYING, 200);
		return game.levelId;
	}

	@Test
	public void stepsLeadFromTheStartRowOf22UpToTheHostagesFloor()
	{
		play(20);
		Phone.placeAt(935, 268);
		assertEquals(22, enterPortal());
		Phone.placeAt(14 * 24 + 2, 16 * 24 + 4);
		assertEquals(12 * 24 + 4, climb());
		Phone.placeAt(2 * 24 + 2, player.posY);
		assertEquals("the hostage's floor", 8 * 24 + 4, climb());
	}

	/** Jumps up a column of steps, one row a jump, to where it ends; returns the floor reached. */
	int climb()
	{
		int y;
		do
		{
			y = player.posY;
			Phone.hold(GameCanvas.KEY_UP, 1);
			Phone.paintUntilPlayer(9, 30);
			Phone.paint(1);
		}
		while (player.posY < y);
		return player.posY;
	}

	@Test
	public void aSoldiersShotCostsALife()
	{
		play(20);
		final int lives = player.lives;
		Phone.paintUntilPlayer(7, 100);
		assertEquals(7, player.state);
		final Enemy soldier = game.enemies[3];
		assertTrue("hit from afar", soldier.posX - player.posX > 40);
		Phone.paintUntilPlayer(31, 30);
		Phone.paint(1);
		assertEquals(lives - 1, player.lives);
	}

	@Test
	public void theFourthHostageEndsTheGame()
	{
		play(20);
		final short[][][] hostages = game.stage.routes;
		PlayerActor.frameCount = 0;
		Phone.placeAt(hostages[0][0][0], 268);
		free(hostages[0][0]);
		Phone.placeAt(935, 268);
		enterPortal();
		Phone.placeAt(hostages[2][0][0], 196);
		free(hostages[2][0]);
		Phone.placeAt(30, 196);
		leaveByTheLeftEdge();
		Phone.placeAt(hostages[0][1][0], 172);
		free(hostages[0][1]);
		Phone.placeAt(240, 172);
		enterPortal();
		Phone.placeAt(hostages[1][0][0], 100);
		assertEquals(3, PlayerActor.frameCount);
		free(hostages[1][0]);

		Phone.paintUntil(GameCanvas.STATE_LEVEL_CLEAR, 40);
		assertEquals("恭喜过关", GameCanvas.STATE_LEVEL_CLEAR, GameCanvas.currentState);
		Phone.paintUntil(GameCanvas.STATE_MAIN_MENU, 50);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
	}
}
