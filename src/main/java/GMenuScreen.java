/*
 * Builds an implicit list menu in two variants: 0 for the main menu, and 1 for the in-game menu.
 * Each selection is routed to the app by comparing the chosen item's text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class GMenuScreen extends List implements CommandListener
{
	private GameMidlet mApp;
	private int type;
	private Command backCmd;

	public GMenuScreen(GameMidlet app, int type)
	{
		super("陨石雨", List.IMPLICIT);
		mApp = app;
		this.type = type;
		backCmd = new Command("返回", Command.BACK, 1);
		// Variant 0 starts with the start and ranking items; otherwise there is only a continue
		// item plus a back command. So the sound item sits at index 2 in variant 0 and at index 1
		// in variant 1.
		if (type == 0)
		{
			append("开始游戏", null);
			append("排行榜", null);
		} else
		{
			append("继续游戏", null);
			addCommand(backCmd);
		}

		if (mApp.getSoundState())
		{
			append("音效  开", null);
		} else
		{
			append("音效  关", null);
		}

		append("游戏帮助", null);
		append("关于", null);
		if (type == 0)
		{
			append("退出游戏", null);
		} else
		{
			append("返回主菜单", null);
		}
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s)
	{
		// Selections are matched by label, so each string compared here must equal its appended
		// text exactly.
		if (c == List.SELECT_COMMAND)
		{
			String text = getString(getSelectedIndex());
			if (text.equals("开始游戏"))
			{
				mApp.newGameCanvas();
			} else if (text.equals("继续游戏"))
			{
				mApp.resumeGameRequest();
			} else if (text.equals("排行榜"))
			{
				mApp.rankMode();
			} else if (text.equals("音效  开"))
			{
				set(2 - type, "音效  关", null);
				// Relabels the sound item in place: 2 - type gives index 2 for variant 0 and index
				// 1 for variant 1.
				mApp.setSoundState(false);
			} else if (text.equals("音效  关"))
			{
				set(2 - type, "音效  开", null);
				mApp.setSoundState(true);
			} else if (text.equals("游戏帮助"))
			{
				mApp.helpRequest(type);
			} else if (text.equals("关于"))
			{
				mApp.aboutRequest(type);
			} else if (text.equals("退出游戏"))
			{
				mApp.quitRequest();
			} else if (text.equals("返回主菜单"))
			{
				mApp.showMenu(0);
			}

		} else if (c == backCmd)
		{
			mApp.resumeGameRequest();
		}
	}
}
