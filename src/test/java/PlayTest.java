/*
 * Plays rounds on one launched game; each test starts with Phone.newRound, which first leaves any
 * round still in play. Rocks are calmed so the ship survives unless a test crashes it, and counter
 * and surviveTime are read or set directly. The time tests bound surviveTime by wall-clock time
 * minus the paused or hidden stretch. timeShown captures what paint draws by passing in a Graphics
 * that keeps only the text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class PlayTest
{
	static GameCanvas canvas;

	@BeforeClass
	public static void launch() throws Exception
	{
		canvas = Phone.start();
	}

	static void ticks(int count) throws Exception
	{
		// counter is sampled once, and the wait passes when it has advanced count ticks from
		// there.
		int end = (Integer) Phone.field(canvas, "counter") + count;
		Phone.waitFor(count + " ticks", () -> (Integer) Phone.field(canvas, "counter") >= end);
	}

	static String timeShown()
	{
		String[] shown = new String[1];
		// Only drawString records anything and the last call wins, so the result is the last
		// string paint draws.
		canvas.paint(new Graphics()
		{
			public void setColor(int rgb) {}
			public void fillRect(int x, int y, int width, int height) {}
			public void drawImage(Image image, int x, int y, int anchor) {}
			public void drawString(String text, int x, int y, int anchor) { shown[0] = text; }
		});
		return shown[0];
	}

	@Test
	public void newGameStartsAFreshRoundThatGrowsHarder() throws Exception
	{
		Ship ship = Phone.newRound();
		Slugs rocks = (Slugs) Phone.field(canvas, "oSlugs");
		assertEquals(canvas.getWidth() / 2, ship.getposx());
		assertEquals(canvas.getHeight() / 2, ship.getposy());
		// A fresh round has 20 rocks; with them calmed, the round runs on until a 21st is added.
		assertEquals(20, rocks.getslugsnum());
		Phone.calmRocks(ship);
		Phone.waitFor("the clock", () -> canvas.surviveTime > 0);
		Phone.waitFor("a 21st rock", () -> ((Slugs) Phone.field(canvas, "oSlugs")).getslugsnum() == 21);
	}

	@Test
	public void arrowsAndDigitKeysSteerTheShipAndReleasingAnArrowStopsIt() throws Exception
	{
		Ship ship = Phone.calmRocks(Phone.newRound());
		int x = ship.getposx(), y = ship.getposy();
		// -4 moves the ship right and '2' moves it up; picIndex is 4 moving right, 1 moving up and
		// 0 stopped.
		canvas.keyPressed(-4);
		Phone.waitFor("ship moving right", () -> ship.getposx() >= x + 10);
		assertEquals(4, Phone.field(canvas, "picIndex"));
		canvas.keyReleased(-4);
		int stopped = ship.getposx();
		ticks(3);
		// After release the ship may move at most 2 px over 3 ticks.
		assertTrue(ship.getposx() <= stopped + 2);
		assertEquals(0, Phone.field(canvas, "picIndex"));

		canvas.keyPressed('2');
		Phone.waitFor("ship moving up", () -> ship.getposy() <= y - 10);
		assertEquals(1, Phone.field(canvas, "picIndex"));
	}

	@Test
	public void aRockOnTheShipEndsTheRoundWithTheUploadQuestion() throws Exception
	{
		// Jump 0 waits for the explosion sound and checks the time display; jump 1 presses -6 at
		// game over instead and must still reach the upload question.
		for (int jump = 0; jump < 2; jump++)
		{
			Phone.crash(Phone.calmRocks(Phone.newRound()));
			if (jump == 1)
				canvas.keyPressed(-6);
			else
			{
				Phone.waitFor("explosion", () -> canvas.sound[1].getState() == Sound.SOUND_PLAYING);
				// 3050 ms is shown as seconds with three decimals, so 3.050.
				canvas.surviveTime = 3050;
				assertEquals("3.050", timeShown());
			}
			Phone.form("是否上传游戏成绩到网上进行排名？");
			Phone.press("返回");
			Phone.menu("开始游戏");
		}
	}

	@Test
	public void pauseMenuStopsTheClockAndResumesTheSameRound() throws Exception
	{
		long start = System.currentTimeMillis();
		Ship ship = Phone.calmRocks(Phone.newRound());
		Phone.waitFor("the clock", () -> canvas.surviveTime >= 300);
		long paused = System.currentTimeMillis();
		canvas.keyPressed(-6);
		Phone.menu("继续游戏");
		Phone.select("游戏帮助");
		Phone.form("操作说明");
		Phone.press("返回");
		Phone.menu("继续游戏");
		// Holds the pause over a second so that a clock running while paused would break the bound
		// below.
		Phone.waitFor("a second paused", () -> System.currentTimeMillis() - paused > 1000);
		long resumed = System.currentTimeMillis();
		Phone.select("继续游戏");
		Phone.waitFor("the round", () -> Phone.current() == canvas);
		ticks(2);
		assertSame(ship, Phone.field(canvas, "oShip"));
		assertTrue(canvas.surviveTime >= 300);
		// E.g. 5 s after start with 1.2 s paused, surviveTime must be at most 3.8 s.
		assertTrue(canvas.surviveTime <= System.currentTimeMillis() - start - (resumed - paused));

		canvas.keyPressed(-6);
		Phone.menu("继续游戏");
		// 返回 on the pause menu also resumes the round, shown by the canvas back in MAINGAME.
		Phone.press("返回");
		Phone.waitFor("the round", () -> Phone.current() == canvas && canvas.gameMode == canvas.MAINGAME);
		canvas.keyPressed(-6);
		Phone.menu("继续游戏");
		Phone.select("返回主菜单");
		Phone.menu("开始游戏");
	}

	@Test
	public void whileHiddenTheRoundStandsStill() throws Exception
	{
		long start = System.currentTimeMillis();
		Phone.calmRocks(Phone.newRound());
		Phone.waitFor("the clock", () -> canvas.surviveTime >= 300);
		long hidden = System.currentTimeMillis();
		canvas.hideNotify();
		// Set while hidden; it must still be exactly 3005 after a hidden second.
		canvas.surviveTime = 3005;
		assertEquals("3.005", timeShown());
		Phone.waitFor("a second hidden", () -> System.currentTimeMillis() - hidden > 1000);
		assertEquals(3005, canvas.surviveTime);
		long shown = System.currentTimeMillis();
		canvas.showNotify();
		ticks(2);
		assertEquals(canvas.MAINGAME, canvas.gameMode);
		assertTrue(canvas.surviveTime >= 300);
		assertTrue(canvas.surviveTime <= System.currentTimeMillis() - start - (shown - hidden));
	}
}
