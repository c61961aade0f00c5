/*
 * Loses every life in level 0's first wire by walking into it standing, then checks that the
 * game-over menu's cursor wraps and that its first row restarts level 0 with three lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest
{
	@Test
	public void lastLifeLostOpensTheGameOverMenuWhoseRestartReloadsTheGroup()
	{
		Phone.start();
		final GameCanvas2 game = Phone.level0();
		final PlayerActor player = game.player;
		// Four hurts in all: after the one taken at zero lives, the game-over menu opens instead
		// of a respawn.
		for (int life = 3; life >= 0; life--)
		{
			assertEquals(life, player.lives);
			// into the first wire, standing
			Phone.canvas.keyPressed(GameCanvas.KEY_RIGHT);
			Phone.paintUntilPlayer(7, 60);
			Phone.canvas.keyReleased(GameCanvas.KEY_RIGHT);
			assertEquals(7, player.state);
			Phone.paintUntilPlayer(31, 30);
			Phone.paint(30);
		}
		assertEquals("game over", GameCanvas.STATE_PAUSE_MENU, GameCanvas.currentState);

		// stateTimer serves as this menu's cursor: up from row 0 wraps to row 2, so the menu has
		// three rows, and down wraps back to 0.
		Phone.press(GameCanvas.KEY_UP);
		assertEquals("the cursor wraps to exit", 2, GameCanvas.stateTimer);
		Phone.press(GameCanvas.KEY_DOWN);
		assertEquals(0, GameCanvas.stateTimer);
		Phone.press(GameCanvas.KEY_FIRE);
		assertEquals("restart", GameCanvas.STATE_MISSION_BRIEF, GameCanvas.currentState);
		Phone.play();
		assertEquals(0, game.levelId);
		assertEquals(3, player.lives);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
	}
}
