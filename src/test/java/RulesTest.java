/*
 * Tests Ship and Slugs directly, using Phone only to reach private fields: collisions on a 100 by
 * 100 screen, clamping to the screen edges, and the growth of the rock count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest
{
	static boolean hits(int dx, int dy) throws Exception
	{
		Ship ship = new Ship();
		ship.setscreen(100, 100);
		Slugs rocks = new Slugs(ship);
		int[][] positions = (int[][]) Phone.field(rocks, "pos");
		// Only rock 0 is placed, at the given offset from the ship, and one move decides the hit.
		positions[0][0] = ship.getposx() + dx;
		positions[0][1] = ship.getposy() + dy;
		rocks.move();
		return ship.isdead();
	}

	@Test
	public void aRockKillsTheShipOnlyWhenTheyOverlap() throws Exception
	{
		// The cases show overlap reaches 9 px left but not 10, 5 px down but not 6, and misses at
		// 4 px right.
		assertTrue(hits(0, 0));
		assertTrue(hits(-9, 5));
		assertFalse(hits(4, 0));
		assertFalse(hits(-10, 0));
		assertFalse(hits(0, 6));
	}

	@Test
	public void theShipStaysOnTheScreen()
	{
		Ship ship = new Ship();
		ship.setscreen(100, 80);
		ship.left = ship.up = true;
		// 60 moves reach each corner, and the position then holds at 0..100 by 0..80.
		for (int i = 0; i < 60; i++)
			ship.move();
		assertEquals(0, ship.getposx());
		assertEquals(0, ship.getposy());
		ship.left = ship.up = false;
		ship.right = ship.down = true;
		for (int i = 0; i < 60; i++)
			ship.move();
		assertEquals(100, ship.getposx());
		assertEquals(80, ship.getposy());
	}

	@Test
	public void aRockIsAddedEvery40TicksUpTo50() throws Exception
	{
		Slugs rocks = new Slugs(new Ship());
		for (int tick = 1; tick <= 3000; tick++)
		{
			rocks.move();
			rocks.incslugsnum();
			// 39 calls already give 21 rocks; after 3000 the count stays at 50.
			if (tick == 39)
				assertEquals(21, rocks.getslugsnum());
		}
		assertEquals(50, rocks.getslugsnum());
	}
}
