/*
 * Checks in level 0 that key 9 cycles form through 1, 2, 3 and 0 and back to 1 (machine gun,
 * grenades, rockets, knife), and that fire uses the current weapon, found by its shot kind in
 * player.shots. Level 20 then hands out three grenades.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeaponsTest
{
	PlayerActor player;

	@Test
	public void key9CyclesTheWeaponsAndFireUsesTheCurrentOne()
	{
		Phone.start();
		player = Phone.level0().player;
		assertEquals("machine gun", 1, PlayerActor.form);
		Phone.hold(GameCanvas.KEY_FIRE, 2);
		assertTrue(PlayerActor.attacking);
		assertTrue("bullets", fired(7));
		Phone.hold(GameCanvas.KEY_FIRE, 1);
		assertFalse("a second press stops it", PlayerActor.attacking);

		Phone.hold(GameCanvas.KEY_9, 1);
		assertEquals("grenades", 2, PlayerActor.form);
		assertEquals("none in training", 0, PlayerActor.jumpCount);
		Phone.hold(GameCanvas.KEY_FIRE, 3);
		assertFalse(fired(25));

		Phone.hold(GameCanvas.KEY_9, 1);
		assertEquals("rockets", 3, PlayerActor.form);
		// shotCount holds the rockets: 1 before firing, 0 after one kind-41 rocket, and still 0
		// after a further press.
		assertEquals(1, PlayerActor.shotCount);
		Phone.hold(GameCanvas.KEY_FIRE, 3);
		assertTrue(fired(41));
		assertEquals(0, PlayerActor.shotCount);
		Phone.paint(10);
		Phone.hold(GameCanvas.KEY_FIRE, 3);
		assertEquals("no rocket left", 0, PlayerActor.shotCount);

		Phone.hold(GameCanvas.KEY_9, 1);
		assertEquals("knife", 0, PlayerActor.form);
		Phone.hold(GameCanvas.KEY_FIRE, 3);
		// With the knife, fire fires no shot and instead puts the player in state 10.
		assertEquals(10, player.state);
		Phone.paint(5);

		Phone.hold(GameCanvas.KEY_9, 1);
		assertEquals(1, PlayerActor.form);
		// Key 3 with the machine gun fires kind 8.
		Phone.hold(GameCanvas.KEY_3, 3);
		assertTrue("flames", fired(8));

		// the hostage levels hand out three grenades
		player = Phone.level(20).player;
		Phone.hold(GameCanvas.KEY_9, 1);
		assertEquals(2, PlayerActor.form);
		assertEquals(3, PlayerActor.jumpCount);
		Phone.hold(GameCanvas.KEY_FIRE, 3);
		// Each grenade thrown lowers jumpCount by one, here from 3 to 2.
		assertTrue("a grenade", fired(25));
		assertEquals(2, PlayerActor.jumpCount);
	}

	/**
	 * Tells whether any shot still in player.shots has the given kind at index 2.
	 */
	boolean fired(final int kind)
	{
		for (int i = 0; i < player.shots.size(); i++)
		{
			if (((int[]) player.shots.elementAt(i))[2] == kind)
			{
				return true;
			}
		}
		return false;
	}
}
