/*
 * Puts a first launch eight days back into the "time" store and waits for the canvas to reach
 * EXPIRE, then QUIT.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExpiryTest
{
	@Test
	public void aWeekAfterTheFirstLaunchTheTitleLeadsToTheExpiryScreen() throws Exception
	{
		GameCanvas canvas = Phone.start();
		RecordStore time = RecordStore.openRecordStore("time", true);
		// Stored as decimal text, the same format MenuTest reads back with Long.parseLong.
		byte[] firstLaunch = Long.toString(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).getBytes();
		time.addRecord(firstLaunch, 0, firstLaunch.length);
		time.closeRecordStore();
		Phone.waitFor("expiry screen", () -> canvas.gameMode == canvas.EXPIRE);
		Phone.waitFor("quit screen", () -> canvas.gameMode == canvas.QUIT);
	}
}
