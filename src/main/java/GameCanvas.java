/*
 * Runs a full-screen game as a mode state machine driven by one loop thread. Each tick advances
 * the ship and rocks while in the main game, then repaints, sleeps and bumps counter. The paint
 * method for the current mode reads counter to time its screen and calls resetGameMode to move on:
 * logo loading, then title, then game or expiry, then game over and upload. resetGameMode zeroes
 * counter, stops sound and does each mode's setup, handing menus, ranking and upload to other
 * screens. Key events set the ship's direction flags, and two record stores keep the sound setting
 * and the first-launch time.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends FullCanvas implements Runnable
{
	/**
	 * counter counts loop ticks since the last resetGameMode, so each screen's timing below is in
	 * ticks of wait ms plus paint time.
	 */
	private int SW, SH, counter = 0;
	/**
	 * Menu variant passed to showMenu: 0 for the main menu, 1 after pausing a game.
	 */
	protected int type;
	private long wait;
	/**
	 * volatile because key and visibility events set it while the loop thread reads it; while true
	 * the loop neither ticks nor repaints.
	 */
	private volatile boolean paused;
	private Thread mainThd;
	private Image logo;
	// The last loading step that has run.
	private int loadStep;
	private GameMidlet mApp;

	protected final byte CPLOGO = 2, GAMEOVER = 3, EXPIRE = 4, MENU = 5,
			UPLOAD = 6, RANKING = 7, HELP = 8, QUIT = 9, MAINGAME = 10,
			ABOUT = 11, SETTING = 12, TITLE = 13;

	protected byte gameMode;
	/**
	 * PCM plays sound only while this is true, and loadOption sets it true when nothing is stored.
	 */
	protected boolean soundOn;

	// ===sound control===
	Sound[] sound;
	private int oldSndIdx;

	private static RecordStore record = null;
	private static byte[] byteStream;

	// Main game object
	private Ship oShip;//自机
	private Slugs oSlugs;
	// Main game Image
	private Image[] backImg,shipImg,dieImg,slugImg;
	/**
	 * Index into shipImg chosen by the last direction key, 0 when it is released; values 1 to 4
	 * also pick the flame image fireImg[picIndex - 1].
	 */
	private int picIndex;

	// surviveTime
	protected long startTime, surviveTime;
	private Image[] fireImg;
	/**
	 * Set when the screen is hidden during a game, so showNotify converts startTime back exactly
	 * once.
	 */
	private boolean bPhone;

	public GameCanvas(GameMidlet app)
	{
		mApp = app;
		paused = false;
		SW = getWidth();
		SH = getHeight();
		wait = 50;
		// Must run before resetGameMode, whose snd_stop indexes sound[oldSndIdx]; oldSndIdx would
		// otherwise still be 0 with no array.
		initSound();
		bPhone = false;
		resetGameMode(CPLOGO);
		loadOption();
		type = 0;
		mainThd = new Thread(this);
		mainThd.start();
	}

	private void logoLoad(int gamemode)
	{
		switch (gamemode)
		{
			case CPLOGO:
				logo = getImage("CPLogo", "png");
				break;
			case TITLE:
				logo = getImage("TITLE","gif");
		}
	}

	/**
	 * Loads "/name.id" from the application's resources and returns null instead of throwing on
	 * any failure.
	 */
	private Image getImage(String name, String id)
	{
		Image img = null;
		try
		{
			img = Image.createImage("/" + name + "." + id);
		} catch (Exception e)
		{
			img = null;
			System.out.println("create image error");
		}
		return img;
	}

	/**
	 * Called with each logo-screen tick in turn, spreading loading over ticks 1 to 6; case 1
	 * allocates the arrays the later cases fill, so it has to run first.
	 */
	private void loadImage(int count)
	{
		switch (count)
		{
			case 1:
				backImg=new Image[5];
				shipImg=new Image[5];
				dieImg = new Image[3];
				slugImg = new Image[2];
				fireImg = new Image[4];
				break;
			case 2:
				for (int i = 0; i < backImg.length; i++)
					backImg[i] = getImage("back" + (i + 1), "gif");
				break;
			case 3:
				slugImg[0] = getImage("rock1", "gif");
				slugImg[1] = getImage("rock2", "gif");
				break;
			case 4:
				for (int i = 0; i < shipImg.length; i++)
					shipImg[i] = getImage("ship" + (i + 1), "gif");
				break;
			case 5:
				for (int i = 0; i < dieImg.length; i++)
					dieImg[i] = getImage("die" + (i + 1), "gif");
				break;
			case 6:
				for (int i = 0; i < fireImg.length; i++)
					fireImg[i] = getImage("fire" + (i + 1), "gif");
				break;
		}
	}

	protected void paint(Graphics g)
	{
		paintApplet(g);
	}

	/**
	 * Clears to white first; modes without a case here, such as MENU, paint only that white
	 * screen.
	 */
	private void paintApplet(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, SW, SH);
		switch (gameMode)
		{
			case CPLOGO:
				paintCPLogo(g);
				break;
			case TITLE:
				paintTitle(g);
				break;
			case MAINGAME:
				paintMainGame(g);
				break;
			case GAMEOVER:
				paintGameOver(g);
				break;
			case EXPIRE:
				paintExpire(g);
				break;
			case QUIT:
				paintQuit(g);
				break;
		}
	}

	private void paintExpire(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, SW, SH);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		// Lines are stacked 20 px apart starting 40 px above the centre.
		int x, y = (SH / 2) - 40;
		x = SW / 2;
		g.drawString("您的游戏已过期", x, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString("如需正式版", SW / 2, y += 20, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString("请访问", SW / 2, y += 20, Graphics.TOP | Graphics.HCENTER);
		g.drawString("mgame.qq.com", SW / 2, y += 20, Graphics.TOP
				| Graphics.HCENTER);
		// After 40 ticks on this screen the app is asked to quit.
		if (counter > 40)
		{
			mApp.quitRequest();
		}

	}

	private void paintQuit(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, SW, SH);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		int x, y = (SH / 2) - 40;
		x = SW / 2;
		g.drawString("感谢使用", x, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString("示例软件产品！", SW / 2, y += 20, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString("请访问", SW / 2, y += 20, Graphics.TOP | Graphics.HCENTER);
		g.drawString("game.vendor.example", SW / 2, y += 20, Graphics.TOP
				| Graphics.HCENTER);
		// After 40 ticks the app is destroyed directly.
		if (counter > 40)
		{
			mApp.destroyApp(true);
		}

	}

	private void paintMainGame(Graphics g)
	{
		g.setColor(0x51115);
		g.fillRect(0, 0, SW, SH);
		// backImg[4] is the full backdrop; one of backImg[0] to [3], changing every 10 ticks, is
		// drawn at the bottom centre, and rocks alternate two frames every 3 ticks.
		g.drawImage(backImg[4], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(backImg[Math.abs((counter / 10) % 4)], SW / 2, SH, Graphics.BOTTOM | Graphics.HCENTER);
		for (int i = 0; i < oSlugs.getslugsnum(); i++)
			g.drawImage(slugImg[Math.abs((counter / 3) % 2)], oSlugs
					.getposx(i), oSlugs.getposy(i), Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(shipImg[picIndex], oShip.getposx(), oShip.getposy(), Graphics.HCENTER | Graphics.VCENTER);
		// Flames go on the side opposite the movement. Up (1) and down (3) draw two flames 4 px
		// either side, 9 px below or above the ship. Left (2) and right (4) draw one flame 9 px to
		// the right or left.
		switch (picIndex)
		{
			case 1:
				g.drawImage(fireImg[picIndex-1], oShip.getposx() + 4, oShip
						.getposy() + 9, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(fireImg[picIndex-1], oShip.getposx() - 4, oShip
						.getposy() + 9, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				g.drawImage(fireImg[picIndex-1], oShip.getposx() + 9, oShip
						.getposy(), Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 3:
				g.drawImage(fireImg[picIndex-1], oShip.getposx() + 4, oShip
						.getposy() - 9, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(fireImg[picIndex-1], oShip.getposx() - 4, oShip
						.getposy() - 9, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 4:
				g.drawImage(fireImg[picIndex-1], oShip.getposx() - 9, oShip
						.getposy(), Graphics.HCENTER | Graphics.VCENTER);
				break;
		}
		g.setColor(0xffffff);
		// Formats ms as seconds with three decimals: 12345 gives "12", and "1345".substring(1)
		// gives "345", so the result is "12.345". Adding 1000 pads the fraction, so 7 ms shows as
		// "007".
		g.drawString(surviveTime / 1000 + "." + (1000 + surviveTime % 1000 + "").substring(1), SW - 5,
				0, Graphics.TOP | Graphics.RIGHT);
	}

	private void paintGameOver(Graphics g)
	{
		g.setColor(0x51115);
		g.fillRect(0, 0, SW, SH);
		g.drawImage(backImg[4], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(backImg[Math.abs((counter / 10) % 4)], SW / 2, SH, Graphics.BOTTOM | Graphics.HCENTER);
		for (int i = 0; i < oSlugs.getslugsnum(); i++)
			g.drawImage(slugImg[Math.abs((counter / 3) % 2)], oSlugs
					.getposx(i), oSlugs.getposy(i), Graphics.HCENTER | Graphics.VCENTER);
		// The explosion sound starts at tick 2. The three death frames show 5 ticks each until
		// tick 15, and after tick 20 the survive time goes to the upload screen.
		if (counter == 2) PCM(1, 1);
		if (counter < 15)
			g.drawImage(dieImg[Math.abs((counter / 5) % 3)], oShip.getposx(),
					oShip.getposy(), Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0xffffff);
		g.drawString(surviveTime / 1000 + "." + (1000 + surviveTime % 1000 + "").substring(1), SW - 5,
				0, Graphics.TOP | Graphics.RIGHT);
		if (counter > 20) resetGameMode(UPLOAD);
	}

	private void paintCPLogo(Graphics g)
	{
		if (logo == null) return;

		// Centres the logo together with about 50 px of text and bar below it; with SH 208 and a
		// 100 px logo its top is at 29.
		int height = (SH - logo.getHeight() - 50) / 2;
		g.setColor(0xFFFFE1);
		g.fillRect(0, 0, SW, SH);
		g.drawImage(logo, SW / 2, height, Graphics.TOP | Graphics.HCENTER);

		g.setColor(0x72bc);
		height += logo.getHeight() + 5;
		g.fillRect(20, height, SW - 40, 2);
		height += 4;

		g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		g.setColor(0x000000);
		g.drawString("www.vendor.example", SW / 2, height,
				Graphics.TOP | Graphics.HCENTER);
		height += 20;

		g.setColor(0x72bc);
		g.drawString("加载中...", SW / 2, height, Graphics.TOP | Graphics.HCENTER);
		height += 20;

		g.setColor(0x72bc);
		// The bar grows 8 px per tick and fills its 80 px frame at tick 10, when the mode moves to
		// the title.
		g.fillRect(SW / 2 - 40, height, counter * 8, 10);
		g.setColor(0x000000);
		g.drawRect(SW / 2 - 40, height, 80, 10);
		// Catches up on steps whose ticks passed without a paint.
		while (loadStep < counter)
			loadImage(++loadStep);
		// Steps past 6 do nothing in loadImage, and the catch-up loop runs before this check, so
		// all six steps have run before the title starts.
		if (counter >= 10)
		{
			resetGameMode(TITLE);
		}
	}

	private void paintTitle(Graphics g)
	{
		if (logo == null) return;
		// Title music starts on tick 1. After 20 ticks the logo is dropped and the trial check
		// chooses between EXPIRE and the main menu.
		if (counter == 1) PCM(0, 1);
		g.drawImage(logo, SW / 2, SH / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (counter >= 20)
		{
			logo = null;
			if (expire())
				resetGameMode(EXPIRE);
			else
			{
				type = 0;
				resetGameMode(MENU);
			}

		}
	}

	public void run()
	{
		while (true)
		{
			// An exception thrown during a tick is printed and the loop continues with the next
			// tick.
			try
			{
				if (!paused)
				{
					if (gameMode == MAINGAME)
					{
						oShip.move();
						oSlugs.move();
						oSlugs.incslugsnum();
						// Recomputed every tick from startTime, so pauses shift startTime rather
						// than stopping a timer.
						surviveTime = System.currentTimeMillis() - startTime;
						if (oShip.isdead())
							resetGameMode(GAMEOVER);
					}

					repaint();
					sleep(wait);
					counter++;
					if (counter > Integer.MAX_VALUE) counter = 0;
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void sleep(long mm)
	{
		try
		{
			Thread.sleep(mm);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	// reset game mode
	public void resetGameMode(byte mode)
	{
		// Zeroing counter restarts every tick-based timer in the paint methods for the new mode.
		gameMode = mode;
		counter = 0;
		snd_stop();
		switch (mode)
		{
			case CPLOGO:
			case TITLE:
				logoLoad(mode);
				break;
			case MAINGAME:
				init();
				break;
			case MENU:
				// MENU, RANKING and UPLOAD pass control to other screens; RANKING and UPLOAD build
				// a new ScoreCanvas each time.
				mApp.showMenu(type);
				break;
			case RANKING:
				(new ScoreCanvas("陨石雨排行榜", 0)).setRanking();
				break;
			case UPLOAD:
				(new ScoreCanvas("陨石雨上传", 0)).setUploadRequest(surviveTime);
				break;
		}
	}

	// init game object
	private final void init()
	{
		oShip = new Ship();
		// Slugs receives the ship, and both get the screen size before the first tick moves them.
		oSlugs = new Slugs(oShip);
		oSlugs.setscreen(SW, SH);
		oShip.setscreen(SW, SH);
		picIndex = 0;
		startTime = System.currentTimeMillis();
		surviveTime = 0;
	}

	protected void keyRepeated(int key)
	{
		keyAction(key);
	}

	public void keyPressed(int key)
	{
		try
		{
			keyAction(key);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void keyReleased(int key)
	{
		if (gameMode == MAINGAME)
		{
			// Clears the flag for the released key's game action; setting picIndex to 0 then
			// removes the flames.
			switch (getGameAction(key))
			{
				case Canvas.UP:
					oShip.up = false;
					break;
				case Canvas.DOWN:
					oShip.down = false;
					break;
				case Canvas.LEFT:
					oShip.left = false;
					break;
				case Canvas.RIGHT:
					oShip.right = false;
					break;
			}
			picIndex=0;
		}
	}

	private void keyAction(int key)
	{
		// Any key press clears a pause.
		if (paused) paused = false;
		switch (gameMode)
		{
			case GAMEOVER:
				// In game over, key -6 skips the rest of the death animation and goes straight to
				// upload.
				if (key == -6) resetGameMode(UPLOAD);

				break;
			case MAINGAME:

				switch (key)
				{
					case -6:
						// Key -6 opens menu variant 1 and turns startTime into the elapsed ms; a
						// game started at 1000 and paused at 5000 leaves 4000.
						type = 1;
						startTime=System.currentTimeMillis()-startTime;
						resetGameMode(MENU);
						break;
					// Each negative code shares a case with number key 2, 4, 8 or 6 for up, left,
					// down and right, and also picks the matching ship image.
					case -1:
					case Canvas.KEY_NUM2:
						oShip.up = true;
						picIndex=1;
						break;
					case -3:
					case Canvas.KEY_NUM4:
						oShip.left = true;
						picIndex=2;
						break;
					case -2:
					case Canvas.KEY_NUM8:
						oShip.down = true;
						picIndex=3;
						break;
					case -4:
					case Canvas.KEY_NUM6:
						oShip.right = true;
						picIndex=4;
						break;
				}
				break;
		}
	}

	// pause or stop all action
	public void hideNotify()
	{
		paused = true;
		snd_stop();
		if (gameMode == MAINGAME)
		{
			// Same conversion as pausing: startTime becomes the elapsed ms, and bPhone marks that
			// showNotify must convert it back.
			startTime=System.currentTimeMillis()-startTime;
			bPhone=true;
		}
	}

	// reStart action
	public void showNotify()
	{
		paused = false;
		// Menu, ranking and upload modes are re-entered so their screens appear again; about and
		// help are requested again with the saved variant.
		if (gameMode == MENU || gameMode == RANKING || gameMode == UPLOAD)
			resetGameMode(gameMode);
		if (gameMode == ABOUT)
		{
			mApp.aboutRequest(type);
		}
		if (gameMode == HELP)
		{
			mApp.helpRequest(type);
		}
		if(gameMode==MAINGAME&&bPhone){
			// Converts back: with 4000 ms elapsed and a return at 9000, startTime becomes 5000.
			// surviveTime then resumes at 4000, leaving out the hidden time.
			startTime=System.currentTimeMillis()-startTime;
			bPhone=false;
		}
	}

	//===============audioPlayer==============	

	private void initSound()
	{
		// -1 means no sound is recorded as current; snd_stop acts only when the index is not -1.
		oldSndIdx = -1;
		sound = new Sound[2];
		sound[0] = setSound("/title_20s.ott", 1);
		sound[1] = setSound("/explode_20s.ott", 1);
	}

	/**
	 * Plays sound idx only while soundOn is true, and skips a repeat of the same sound when action is
	 * 0; the index is recorded even when nothing plays.
	 */
	private void PCM(int idx, int action)
	{
		if (soundOn)
			if (oldSndIdx != idx || action != 0)
			{
				if (oldSndIdx != -1) snd_stop();
				if (sound[idx] != null)
				{
					sound[idx].setGain(100);
					sound[idx].play(action);
				}
			}
		oldSndIdx = idx;

	}

	private void snd_stop()
	{
		// Stops the last sound only if it is still playing, then clears oldSndIdx so the next PCM
		// call plays even the same index.
		if (oldSndIdx != -1 && sound[oldSndIdx] != null)
		{
			if (sound[oldSndIdx].getState() == Sound.SOUND_PLAYING)
				sound[oldSndIdx].stop();
			oldSndIdx = -1;
		}
	}

	/**
	 * Reads the whole resource in 1 KB chunks and builds a Sound from the bytes; an IOException
	 * leaves null, which PCM and snd_stop skip.
	 */
	private Sound setSound(String midiFileName, int action)
	{
		Sound sound = null;

		try
		{

			InputStream in = this.getClass().getResourceAsStream(midiFileName);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int c = -1;
			byte[] tmp = new byte[1024];
			while ((c = in.read(tmp)) != -1)
			{
				bout.write(tmp, 0, c);
			}

			in.close();
			sound = new Sound(bout.toByteArray(), action);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return sound;
	}

	public boolean isSoundOn()
	{
		return soundOn;
	}

	public void setSoundOn(boolean soundOn)
	{
		this.soundOn = soundOn;
		saveOption(soundOn ? 1 : 0);
	}

	/**
	 * Opens or creates the store; a stored int of 0 means sound off, any other value means on, and
	 * an empty store means on.
	 */
	protected void loadOption()
	{
		try
		{
			try
			{
				record = RecordStore.openRecordStore("HipHop_Sound", true);
				if (record.getNumRecords() > 0)
				{
					byteStream = record.getRecord(1);
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(byteStream));

					soundOn = dis.readInt() != 0;
				} else
				{
					soundOn = true;
				}

				record.closeRecordStore();
			} catch (RecordStoreException exep)
			{
				exep.printStackTrace();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the store without creating it, so loadOption must have created it already; record 1 is
	 * added the first time and overwritten after that.
	 */
	private void saveOption(int soundOn)
	{
		try
		{
			try
			{
				record = RecordStore.openRecordStore("HipHop_Sound", false);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(b);
				try
				{
					d.writeInt(soundOn);
					byteStream = b.toByteArray();
					if (record.getNumRecords() == 0)
					{
						record.addRecord(byteStream, 0, byteStream.length);
					} else
					{
						record.setRecord(1, byteStream, 0, byteStream.length);
					}
					record.closeRecordStore();

				} catch (IOException ie)
				{
					ie.printStackTrace();
				}

			} catch (RecordStoreNotFoundException exep)
			{
				exep.printStackTrace();
			}
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	// trial check: expires one week after the first recorded launch
	public boolean expire()
	{
		// b records whether a launch time was already stored.
		boolean b = false;
		Date dd = new Date();
		long dday = dd.getTime();
		String subDate = dday + "";
		try
		{
			RecordStore RecordTime = RecordStore.openRecordStore("time", true);
			if (RecordTime.getNumRecords() > 0)
			{
				b = true;
				dd = new Date();
				dday = dd.getTime();
				byte[] rds = RecordTime.getRecord(1);
				subDate = new String(rds);

				// The first launch time is kept as a decimal ms string; the trial counts as
				// expired once 7 days (604,800,000 ms) have passed since it.
				long lastDate = Long.parseLong(subDate);
				long curDate = System.currentTimeMillis();
				long mm = 7 * 24 * 60 * 60 * 1000;

				if (curDate - lastDate < mm)
				{
					return false;
				} else
				{
					return true;

				}

			}

			RecordTime.closeRecordStore();
		} catch (Exception m)
		{
			m.printStackTrace();
		}

		// Reached when no launch time was found: it stores the current ms as a string, and the
		// method reports not expired.
		if (b == false)
		{

			try
			{
				RecordStore RecordTime = RecordStore.openRecordStore("time",
						true);
				dd = new Date();
				dday = dd.getTime();
				byte[] rds = Long.toString(dday).getBytes();
				RecordTime.addRecord(rds, 0, rds.length);

				RecordTime.closeRecordStore();

			} catch (RecordStoreException m)
			{
				m.printStackTrace();
			}
		}

		return false;
	}

}
