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
		Phone.paint(20);

		final short[] hostage = game.stage.hostages[0][0];
		final int frees = PlayerActor.frameCount;
		walkTo(hostage[0] - 15);
		free(hostage);
		assertEquals(frees + 1, PlayerActor.frameCount);

		final int lives = player.lives;
		walkTo(soldier.posX + soldier.width + 10);
		Phone.paint(5);
		assertEquals("the shot soldier no longer hurts", lives, player.lives);
	}

	@Test
	public void theLeftEdgeOf21ReturnsToTheUpperFloorOf20()
	{
		play(20);
		Phone.level(21);
		// where level 20 has its first portal, up is only a jump in 21
		final int x = player.posX;
		final int y = player.posY;
		Phone.placeAt(240, 8 * 24 + 4);
		Phone.hold(GameCanvas.KEY_UP, 1);
		assertEquals("no portal in 21", GameCanvas.STATE_PLAYING, GameCanvas.currentState);
		Phone.placeAt(x, y);
		Phone.paintUntilPlayer(9, 20);
		walkTo(0);
		Phone.paintUntil(GameCanvas.STATE_PLAYING, 200);
		assertEquals(20, game.levelId);
		assertEquals(239, player.posX);
		Phone.paint(10);
		assertEquals("on the upper floor", 7 * 24 + 4, player.posY);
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

	/** The whole route by keys, from level 20's start, with the lives the group gives. */
	@Test
	public void theFourthHostageEndsTheGame()
	{
		play(20);
		final short[][][] hostages = game.stage.hostages;
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		Phone.paint(30);
		walkTo(142);
		free(hostages[0][0]);
		// the first turret takes a rocket between its bursts, the soldier above it a shot upwards
		walkTo(270);
		paintUntilTick(22);
		walkTo(340);
		rocket();
		walkTo(350);
		Phone.hold(GameCanvas.KEY_3, 10);
		Phone.paint(2);
		Phone.press(GameCanvas.KEY_FIRE);
		walkTo(650);
		Phone.paint(25);
		paintUntilTick(1);
		walkTo(690);
		rocket();
		Phone.press(GameCanvas.KEY_FIRE);
		walkTo(930);
		assertEquals(22, enterPortal());

		// 22: one column from the ground up to the hostage's floor, at the far right
		Phone.press(GameCanvas.KEY_FIRE);
		walkTo(610);
		jump(8);
		walkTo(200);
		free(hostages[2][0]);
		walkTo(0);
		Phone.paintUntil(GameCanvas.STATE_PLAYING, 200);
		assertEquals(20, game.levelId);

		Phone.press(GameCanvas.KEY_FIRE);
		walkTo(1280);
		free(hostages[0][1]);
		walkTo(250);
		assertEquals(21, enterPortal());

		// 21: the soldier above the column is shot upwards first
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(30);
		walkTo(440);
		Phone.hold(GameCanvas.KEY_3, 12);
		Phone.paint(2);
		walkTo(470);
		jump(8);
		walkTo(432);
		assertEquals("no life lost on the way", 3, player.lives);
		assertEquals(3, PlayerActor.frameCount);
		free(hostages[1][0]);

		Phone.paintUntil(GameCanvas.STATE_LEVEL_CLEAR, 40);
		assertEquals("恭喜过关", GameCanvas.STATE_LEVEL_CLEAR, GameCanvas.currentState);
		Phone.paintUntil(GameCanvas.STATE_MAIN_MENU, 250);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
	}

	/** Holds left or right until the player passes x, then lets go. */
	void walkTo(final int x)
	{
		final boolean right = player.posX < x;
		Phone.canvas.keyPressed(right ? GameCanvas.KEY_RIGHT : GameCanvas.KEY_LEFT);
		for (int tick = 0; tick < 200 && (right ? player.posX < x : player.posX > x)
				&& GameCanvas.currentState == GameCanvas.STATE_PLAYING; tick++)
		{
			Phone.paint(1);
		}
		Phone.canvas.keyReleased(right ? GameCanvas.KEY_RIGHT : GameCanvas.KEY_LEFT);
		Phone.paint(1);
	}

	/** Turns round, then jumps up a column of steps, one row a jump. */
	void jump(final int rows)
	{
		Phone.press(player.visible ? GameCanvas.KEY_RIGHT : GameCanvas.KEY_LEFT);
		Phone.paint(2);
		for (int row = 0; row < rows; row++)
		{
			Phone.hold(GameCanvas.KEY_UP, 1);
			Phone.paint(6);
		}
	}

	/** A turret fires when the tick count is a multiple of 28. */
	void paintUntilTick(final int phase)
	{
		while (GameCanvas.tickCount % 28 != phase)
		{
			Phone.paint(1);
		}
	}

	/** Rockets, fire, and back to the machine gun. */
	void rocket()
	{
		Phone.hold(GameCanvas.KEY_9, 1);
		Phone.hold(GameCanvas.KEY_9, 1);
		Phone.press(GameCanvas.KEY_FIRE);
		Phone.paint(16);
		Phone.hold(GameCanvas.KEY_9, 1);
		Phone.hold(GameCanvas.KEY_9, 1);
	}

	int enterPortal()
	{
		Phone.hold(GameCanvas.KEY_UP, 1);
		assertEquals(GameCanvas.STATE_FADE_OUT, GameCanvas.currentState);
		Phone.play();
		return game.levelId;
	}
}
