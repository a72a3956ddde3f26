/*
 * Picks 退出游戏 on the main menu, waits for the canvas in QUIT, then for MIDletBridge's current
 * MIDlet to stop being GameMidlet.inc.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest
{
	@Test
	public void quitShowsTheThankYouScreenThenDestroysTheMidlet() throws Exception
	{
		GameCanvas canvas = Phone.start();
		Phone.menu("开始游戏");
		Phone.select("退出游戏");
		Phone.waitFor("quit screen", () -> canvas.gameMode == canvas.QUIT && Phone.current() == canvas);
		GameMidlet game = GameMidlet.inc;
		Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
