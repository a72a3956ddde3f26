/*
 * Shows a fixed about form with the app name, version, provider and site. Its one back command
 * returns to whichever menu variant setType last recorded.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class AboutScreen extends Form implements CommandListener
{
	private Command backCmd;
	private GameMidlet mApp;
	private int type;

	public AboutScreen(GameMidlet app)
	{
		super("关于");
		mApp = app;
		backCmd = new Command("返回", Command.BACK, 1);
		append("应用程序名称:\n");
		append("跳跳蛋\n");
		append("版本号:\n");
		append("1.0\n");
		append("内容提供：\n");
		append("示例软件\n");
		append("网址\n");
		append("www.vendor.example\n\n");
		addCommand(backCmd);
		setCommandListener(this);
	}

	/**
	 * Stores the menu variant that the back command passes to showMenu. It stays 0 until this is
	 * called.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	public void commandAction(Command cmd, Displayable d)
	{
		if (cmd == backCmd)
		{
			mApp.showMenu(type);
		}
	}
}
