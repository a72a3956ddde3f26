/*
 * Checks start-up and the main menu through Phone on one shared launch. The class-wide launch
 * follows the canvas from CPLOGO through TITLE to a GMenuScreen and notes whether sound 0 was ever
 * seen playing on the way. The tests share that running game and JUnit fixes no order, so each
 * test leaves the main menu showing for the next. The sound test switches the stored setting off,
 * replays the title, and switches it back on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class MenuTest
{
	static GameCanvas canvas;
	static boolean titleMusic;

	@BeforeClass
	public static void launch() throws Exception
	{
		canvas = Phone.start();
		assertEquals(canvas.CPLOGO, canvas.gameMode);
		Phone.waitFor("title", () -> canvas.gameMode == canvas.TITLE);
		Phone.waitFor("main menu", () -> {
			// ORed because the music may stop before the menu appears, so one playing poll is
			// enough.
			titleMusic |= canvas.sound[0].getState() == Sound.SOUND_PLAYING;
			return Phone.current() instanceof GMenuScreen;
		});
	}

	@Test
	public void launchRecordsItsTimeAndEndsOnTheMainMenuAfterTheTitleMusic() throws Exception
	{
		List menu = Phone.menu("开始游戏");
		String[] items = {"开始游戏", "排行榜", "音效  开", "游戏帮助", "关于", "退出游戏"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], menu.getString(i));
		assertTrue(titleMusic);
		RecordStore time = RecordStore.openRecordStore("time", false);
		// Expects record 1 to hold the launch time as decimal text; being under a minute old shows
		// this run wrote it.
		long firstLaunch = Long.parseLong(new String(time.getRecord(1)));
		assertTrue(System.currentTimeMillis() - firstLaunch < 60000);
	}

	@Test
	public void aLogoScreenShownLateStillLoadsEveryImage() throws Exception
	{
		GameCanvas late = new GameCanvas(GameMidlet.inc);
		// Lets the new canvas run more than three ticks before it is ever shown.
		Phone.waitFor("ticks unpainted", () -> (Integer) Phone.field(late, "counter") > 3);
		GameMidlet.inc.show(late);
		Phone.waitFor("title", () -> late.gameMode == late.TITLE);
		for (String images : new String[] {"backImg", "shipImg", "dieImg", "slugImg", "fireImg"})
			for (Object image : (Object[]) Phone.field(late, images))
				assertNotNull(images, image);
		Phone.menu("开始游戏");
	}

	@Test
	public void helpAndAboutGoBackToTheMenuThatOpenedThem() throws Exception
	{
		String[] menus = {"开始游戏", "继续游戏"};
		for (int type = 0; type < 2; type++)
			for (String item : new String[] {"游戏帮助", "关于"})
			{
				// Type 0 and 1 give the menus whose first items are menus[0] and menus[1]; help
				// and about must each return to that same menu.
				GameMidlet.inc.showMenu(type);
				Phone.menu(menus[type]);
				Phone.select(item);
				Phone.form(item.equals("关于") ? "版本号" : "操作说明");
				Phone.press("返回");
				Phone.menu(menus[type]);
			}
		GameMidlet.inc.showMenu(0);
	}

	@Test
	public void soundToggleFlipsInPlaceAndIsStored() throws Exception
	{
		List menu = Phone.menu("开始游戏");
		Phone.select("音效  开");
		Phone.waitFor("label 关", () -> menu.getString(2).equals("音效  关"));
		assertSame(menu, Phone.current());
		RecordStore store = RecordStore.openRecordStore("HipHop_Sound", false);
		// Byte 3 of record 1 holds the sound flag, which is 0 once sound is switched off.
		assertEquals(0, store.getRecord(1)[3]);
		store.closeRecordStore();
		// A fresh canvas reports sound off too, so the setting outlives the canvas that changed
		// it.
		assertFalse(new GameCanvas(GameMidlet.inc).isSoundOn());

		// the title again, now with the sound off: no music
		canvas.resetGameMode(canvas.TITLE);
		GameMidlet.inc.show(canvas);
		Phone.waitFor("main menu", () -> {
			// Asserting inside the poll checks every moment between title and menu, not just the
			// end.
			assertFalse(canvas.sound[0].getState() == Sound.SOUND_PLAYING);
			return Phone.current() instanceof GMenuScreen;
		});

		Phone.select("音效  关");
		// Switching sound back on leaves the stored setting as the other tests expect.
		Phone.waitFor("label 开", () -> Phone.menu("开始游戏").getString(2).equals("音效  开"));
		assertTrue(new GameCanvas(GameMidlet.inc).isSoundOn());
	}
}
