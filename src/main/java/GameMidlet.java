/*
 * Owns one game canvas and builds the menu, help and about forms, switching which one the device
 * display shows when those screens or the canvas ask. Sound state and game-mode changes are passed
 * straight to the canvas. The constructor publishes the instance through the static field inc,
 * which the score forms use to reach show and showMenu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet{
	private GameCanvas gameCanvas;
	private GMenuScreen menu;
	private HelpScreen help;
	private AboutScreen about;
	private Display display;
	
	/** 表示引用自己 */
	public static GameMidlet inc = null;
	
	/**
	 * 构造器，初始化MIDlet中的内容
	 */
	public GameMidlet() {
		super();
		// Assigned before any screen is built, so everything created below can already reach the
		// MIDlet through the static field.
		GameMidlet.inc = this;
		gameCanvas = new GameCanvas(this);
		menu = new GMenuScreen(this, 0);
		help = new HelpScreen(this);
		about = new AboutScreen(this);
		display = Display.getDisplay(this);
	}
	

	/**
	 *  重载MIDlet的方法之一
	 */
	protected void startApp(){
		display.setCurrent(gameCanvas);
	}

	/**
	 *  重载MIDlet的方法之一
	 */
	protected void pauseApp(){
		
	}

	/**
	 *  重载MIDlet的方法之一
	 */
	protected void destroyApp(boolean unconditional){
		this.notifyDestroyed();
	}

	public void showMenu(int type) {
		gameCanvas.type = type;
		menu = null;
		// A fresh menu is built on every call so it reflects the given type, which is also stored
		// on the canvas first.
		menu = new GMenuScreen(this, type);
		display.setCurrent(menu);
	}
	
	public void resumeGameRequest() {
		gameCanvas.gameMode = gameCanvas.MAINGAME;
		// The new startTime is now minus the stored value; with now at 10000 ms and a stored 3000
		// it becomes 7000, so a later now minus startTime reads 3000 plus the time since resuming.
		gameCanvas.startTime = System.currentTimeMillis() - gameCanvas.startTime;
		display.setCurrent(gameCanvas);
	}
	
	/**
	 * 开始新游戏
	 *
	 */
	public void newGameCanvas() {
		gameCanvas.resetGameMode(gameCanvas.MAINGAME);
		display.setCurrent(gameCanvas);	
	}
	
	/**
	 * 主菜单帮助界面请求及界面管理 
	 *
	 */
	public void helpRequest(int helpType) {
		help = null;
		help = new HelpScreen(this);
		help.setType(helpType);
		display.setCurrent(help);
	}
	/**
	 * 主菜单关于界面请求及界面管理
	 *
	 */
	public void aboutRequest(int aboutType) {
		about = null;
		about = new AboutScreen(this);
		about.setType(aboutType);
		display.setCurrent(about);
	}
	
	/** 返回声音系统的当前的状态
	 *  @return boolean  true  表示声音系统处于开启状态
	 * 					 false 表示声音系统处于关闭状态
	 */
	public boolean getSoundState(){
		return gameCanvas.isSoundOn();
	}
	
	/** 设置声音系统的当前的状态
	 * 
	 */
	public void setSoundState(boolean state){
		gameCanvas.setSoundOn(state);
	}
	
	/** 在游戏中菜单中,退出游戏的请求 
	 * 
	 */
	public void quitRequest(){
		gameCanvas.resetGameMode(gameCanvas.QUIT);
		display.setCurrent(gameCanvas);
	}
	
	/** 显示用户界面
	 * 
	 */
	public void show(Displayable d){
		// Score forms that are not held in fields here are shown through this method, reached via
		// the static instance.
		Display.getDisplay(this).setCurrent(d);
	}

	/** 显示用户得分排行 
	 * 
	 */
	public void rankMode(){
		gameCanvas.resetGameMode(gameCanvas.RANKING);
	}
	
}
