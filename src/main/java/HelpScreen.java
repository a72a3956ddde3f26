/*
 * Help form listing the game summary and key controls, with a single back command that returns to
 * the menu. The owner calls setType after construction, and that value is passed back to showMenu
 * so the menu reopens with the type it was opened from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class HelpScreen extends Form implements CommandListener{
    private GameMidlet mApp;
    private Command backCmd;
    private int type;
    
    /** 构造器.
     * @param app 主MIDlet
     * 
     */
    public HelpScreen(GameMidlet app)
    {
    	//建立form
    	super("帮助");
    	mApp = app;
	    backCmd = new Command("返回", Command.BACK, 1);    
        
	    //加几行文字作为说明
        append("游戏简介:\n");
        append("驾驶自己的太空船,躲避太空的陨石.\n");
        append("\n");
        append("操作说明：\n");
        append("[方向左键/按键4]\n");
        append("向左移动\n");
        append("[方向右键/按键6]\n");
        append("向右移动\n");
        append("[方向上键/按键2]\n");
        append("向上移动\n");
        append("[方向下键/按键8]\n");
        append("向下移动\n");
        append("[功能左键]\n");
        append("确认键或游戏菜单\n");
        append("[功能右键]\n");
        append("返回\n");

	    //把返回按钮设置为可用
	    addCommand(backCmd);
	    setCommandListener(this);
    }
    
    public void setType(int type) {
    	// Call before the back command can fire; otherwise the field keeps its default of 0 and
    	// showMenu receives 0.
    	this.type = type;
    }

    /** 实现commandAction方法, 用来接受Command事件
    * 已经在构造函数里将本对象注册为监听器
    */
    
    public void commandAction(Command c, Displayable d)
    {
	// 判断是否为返回按钮, 是:显示菜单
	if (c==backCmd)
	{
            mApp.showMenu(type);
	}
    }
}
