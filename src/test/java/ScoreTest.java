import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoreTest
{
	@BeforeClass
	public static void launch() throws Exception
	{
		Phone.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	static long upload(String nickname, long survive, long rank) throws Exception
	{
		Ship ship = Phone.calmRocks(Phone.newRound());
		Phone.waitFor("survive time", () -> Phone.canvas.surviveTime >= survive);
		Phone.crash(ship);
		long score = Phone.canvas.surviveTime;
		Phone.form("是否上传游戏成绩到网上进行排名？");
		Phone.press("确定");
		Form form = Phone.form("请输入昵称:");
		((TextField) form.get(1)).setString(nickname);
		Phone.press("上传");
		Phone.form("分数上传成功！您的当前排名:" + rank);
		Phone.press("返回");
		Phone.menu("开始游戏");
		return score;
	}

	static String ranking() throws Exception
	{
		Phone.select("排行榜");
		Form form = Phone.form("玩家");
		Phone.press("返回");
		Phone.menu("开始游戏");
		return Phone.text(form);
	}

	@Test
	public void uploadsAreRankedLongestSurviveTimeFirst() throws Exception
	{
		HttpServer server = ScoreServer.start(0);
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// A fresh server starts empty, so the ranking shows 0 players.
		assertTrue(ranking().startsWith("本游戏有0玩家\n"));
		long shorter = upload("rock", 0, 1);
		// The second round survives 500 ms longer, so it takes rank 1 and pushes rock to 2.
		long longer = upload("陨石王", shorter + 500, 1);
		String ranking = ranking();
		assertTrue(ranking, ranking.contains("本游戏有2玩家\n第1名: 陨石王   " + longer + "\n第2名: rock   " + shorter + "\n"));
		server.stop(0);
	}

	@Test
	public void withTheServerDownTheErrorFormLeadsBackToTheMenu() throws Exception
	{
		// Binding port 0 and then closing it gives a port with nothing listening, so connections
		// are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		Phone.menu("开始游戏");
		Phone.select("排行榜");
		Phone.form("信号弱,更换地点再次尝试!");
		Phone.press("返回");
		Phone.menu("开始游戏");
	}
}
