/*
 * Gives tests one way to run the game: start launches it and keeps the canvas in a static field
 * that newRound, calmRocks and crash then use. Screens are matched by polling Display's current
 * Displayable, and each wait fails with an assertion after 30 seconds. Commands reach the game
 * through MIDletBridge's display access, and private game fields are read and written by
 * reflection.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator's Headless emulator and drives it as the emulator would. */
class Phone
{
	interface Condition
	{
		boolean holds() throws Exception;
	}

	/**
	 * Set only by start, so newRound, calmRocks and crash need start to have run first.
	 */
	static GameCanvas canvas;

	/** Starts the game and returns its canvas. */
	static GameCanvas start() throws Exception
	{
		// Record stores are kept in memory, and the system class loader lets the tests and the
		// game share classes and statics such as GameMidlet.inc.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		waitFor("game canvas", () -> current() instanceof GameCanvas);
		return canvas = (GameCanvas) current();
	}

	/** Starts a round from the main menu, leaving a round in play through the pause menu. */
	static Ship newRound() throws Exception
	{
		// Key -6 in a round opens the pause menu; leaving it through 返回主菜单 brings back the main
		// menu.
		if (canvas.gameMode == canvas.MAINGAME)
		{
			canvas.keyPressed(-6);
			menu("继续游戏");
			select("返回主菜单");
		}
		menu("开始游戏");
		select("开始游戏");
		waitFor("a round", () -> canvas.gameMode == canvas.MAINGAME && current() == canvas);
		// oShip is read only after MAINGAME is reached, so it is this round's ship.
		return (Ship) field(canvas, "oShip");
	}

	/** Puts the round's rocks at rest in the top left corner. */
	static Ship calmRocks(Ship ship) throws Exception
	{
		// The new Slugs replaces oSlugs, so the canvas moves these zeroed rocks from then on.
		Slugs rocks = new Slugs(ship);
		for (int[] position : (int[][]) field(rocks, "pos"))
			position[0] = position[1] = 0;
		set(canvas, "oSlugs", rocks);
		return ship;
	}

	/** Puts a rock on the ship and waits for the round to end. */
	static void crash(Ship ship) throws Exception
	{
		// Only rock 0 is moved onto the ship; the game's own tick then detects the hit.
		int[][] rocks = (int[][]) field(field(canvas, "oSlugs"), "pos");
		rocks[0][0] = ship.getposx();
		rocks[0][1] = ship.getposy();
		waitFor("game over", () -> canvas.gameMode == canvas.GAMEOVER);
	}

	static void waitFor(String what, Condition condition) throws Exception
	{
		// The condition is checked before the deadline, so one that already holds returns at once;
		// otherwise it polls every 5 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	static Displayable current()
	{
		return Display.getDisplay(GameMidlet.inc).getCurrent();
	}

	/** Waits for a menu whose first item is first. */
	static List menu(String first) throws Exception
	{
		// An empty List makes getString(0) throw, which fails the wait at once instead of polling
		// on.
		waitFor("menu " + first, () -> current() instanceof List && ((List) current()).getString(0).equals(first));
		return (List) current();
	}

	/** Waits for a form that shows text. */
	static Form form(String text) throws Exception
	{
		waitFor("form " + text, () -> current() instanceof Form && text((Form) current()).contains(text));
		return (Form) current();
	}

	static String text(Form form)
	{
		// The ticker comes first, then every StringItem's text with no separators; other items
		// such as TextFields are skipped.
		String text = form.getTicker() == null ? "" : form.getTicker().getString();
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof StringItem) text += ((StringItem) form.get(i)).getText();
		return text;
	}

	static void select(String item)
	{
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(item))
			{
				// Picks the first item with exactly this label and sends SELECT_COMMAND for it;
				// with no match the test fails at once, without waiting.
				list.setSelectedIndex(i, true);
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		throw new AssertionError("no item " + item);
	}

	/** Presses the command labelled label on the current screen. */
	static void press(String label) throws Exception
	{
		Displayable screen = current();
		// MIDP has no public getCommands, so the emulator's Displayable method is reached by
		// reflection and returns a Vector of the screen's commands.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(screen))
			if (((Command) command).getLabel().equals(label))
			{
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, screen);
				return;
			}
		throw new AssertionError("no command " + label);
	}

	static Object field(Object owner, String name) throws Exception
	{
		return access(owner, name).get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		access(owner, name).set(owner, value);
	}

	private static Field access(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's own class, so an inherited field is not
		// found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
