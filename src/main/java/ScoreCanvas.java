/*
 * Drives the online score flow as a chain of forms shown through the MIDlet's static instance: a
 * confirm form, a nickname and message entry form, a waiting form, then a result, ranking or error
 * form. Network work runs on a background thread that sends a binary POST whose first byte is the
 * mode, then parses the reply and picks the next form. Strings travel both ways as an int length
 * followed by bytes of hex-escaped text. Every back command returns to the menu with the type
 * given at construction.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class ScoreCanvas
implements CommandListener, Runnable {
	
	/** 表示上传分记本模式*/
	private final byte UPLOAD = 10;
	/** 表示查看排行榜模式*/
	private final byte RANKING = 11;
	
	/** 当前模式 */
	private byte mode = 0;
	
	//游戏得分排行榜提交串.
	private final String URL = "http://scores.example/javagame/upscore.go";
	/* 产品码, 用于区分不同游戏排行信息. */
	private final String PRODUCTCODE = "PRODUCT_CODE_PLACEHOLDER";
	// 表示排名人数的个数
	private final byte RANKINGNUM = 5;

	/** 游戏的名字 */
	private String name = null;
	
	/**
	 * Each Command object is created once and shared by every form this instance builds, which
	 * lets commandAction compare by identity.
	 */
	private Command ok = new Command("确定", Command.SCREEN, 1);
	/** 表示确定上传数据命令*/
	private Command upload = new Command("上传", Command.SCREEN, 1);
	
	/** 表示返回客户端面 */
	private Command back = new Command("返回", Command.BACK, 2);
	
	/** 表示重新上传数据*/
	private Command reUpload = new Command("重试",Command.SCREEN, 1);
	
	/** 用户的分数 */
	private long score;
	
	/** 用户的昵称 */
	private String nickName;
	
	/** 用户的留言 */
	private String words;
	
	/** 输入用户名 */
	private TextField userName;
	
	/** 输入留言 */
	private TextField userWord;
	
	/** 用于生成一个用于链接的线程 */
	private Thread connector;
	
	/** 标志前驱对象 */
	private int pre;
		
	public ScoreCanvas(String name, int pre){
		this.name = name;
		this.pre = pre;
		// A Thread can be started only once and setDataLoading starts this one, so each instance
		// performs at most one network request.
		connector = new Thread(this);
	}	
	
	/** 设定退出游戏上传成绩的相关文字信息
	 * 
	 */
	public void setUploadRequest(long score){
		// Only stores the score and shows the confirm form; nothing is sent until the user picks
		// ok and then upload.
		this.score = score;
		Form uploadScoreMode = new Form(name + "分数上传");
		uploadScoreMode.append("是否上传游戏成绩到网上进行排名？");
		uploadScoreMode.addCommand(ok);
		uploadScoreMode.addCommand(back);
		uploadScoreMode.setCommandListener(this);
		GameMidlet.inc.show(uploadScoreMode);
	}

	/** 设定排名显示相关文字信息
	 * 
	 */
	public void setRanking(){
		// 先提交,然后回来获取信息
		mode = RANKING;
		// The mode must be set before setDataLoading starts the thread, because httpRequest reads
		// it on that thread to choose the request layout.
		setDataLoading();
	}
		
	// 此处的SET表示设定展现方式
	/**显示上传分数界面 
	 * 
	 */
	private void setUploadContent(){
		// Sets the mode httpRequest will read; the text fields are kept in fields because the
		// request thread reads their contents later.
		mode = UPLOAD;
		Form uploadScoreMode = new Form(name + "分数上传");
		uploadScoreMode.append("请输入昵称:");
		// The TextField maximum sizes cap the nickname at 10 characters and the message at 25.
		userName = new TextField("昵称", "", 10, TextField.ANY);
		uploadScoreMode.append(userName);
		uploadScoreMode.append("请输入留言:");
		userWord = new TextField("留言", "", 25, TextField.ANY);
		uploadScoreMode.append(userWord);
		uploadScoreMode.addCommand(upload);
		uploadScoreMode.addCommand(back);
		uploadScoreMode.setCommandListener(this);
		GameMidlet.inc.show(uploadScoreMode);
	}
	
	/** 显示上传成绩后的提交结果
	 * 
	 */
	private void setUploadResult(String sysInf, long rankOfScore){
		Form Result = new Form(name + "积分上传");
		Ticker uploadInfo = new Ticker(sysInf);
		Result.setTicker(uploadInfo);
		Result.append("分数上传成功！");
		Result.append("您的当前排名:" + rankOfScore);
		Result.addCommand(back);
		Result.setCommandListener(this);
		GameMidlet.inc.show(Result);
	}
	
	/**显示正在上传或者获取数据请稍等
	 * 
	 */
	private void setDataLoading(){
		Form upLoading = new Form("");
		Ticker loading = new Ticker("通信中...");
		upLoading.setTicker(loading);
		upLoading.append("正在通信中,请稍候...");
		GameMidlet.inc.show(upLoading);
		// The thread starts only after the waiting form is shown, so the screen has content while
		// the network call blocks.
		connector.start();
	}

	/** 显示分数获取的排行信息
	 * 
	 * 
	 * @param gameTotal 当前游戏中有多少人玩此游戏
	 * @param rank 排行的信息及分数信息等
	 * 
	 * 
	 */
	private void setRankingResult(long gameTotal, String[][] rank,
			String sysInf) {
		Form Ranking = new Form(name + "排行榜");	
		// parserData passes a null message when the server reports zero players, so the ticker is
		// skipped in that case.
		if (sysInf != null) {
			Ticker rankInfo = new Ticker(sysInf);
			Ranking.setTicker(rankInfo);
		}
		Ranking.append("本游戏有"+ gameTotal +"玩家\n");
		if (rank != null) {
			for(int i = 0; i < rank.length; i ++){
				// Column 0, the first long read for each entry, is not shown; each row prints the
				// position, the entry's string and its second long.
				Ranking.append("第"+ (i+1) +"名: "+ rank[i][1] + "   "+ rank[i][2]+ "\n");
			}
		}
		Ranking.addCommand(back);
		Ranking.setCommandListener(this);
		GameMidlet.inc.show(Ranking);
	}
	
	/** 显示错误信息
	 * 
	 */
	private void setError(String error){
		Form errorMode = new Form("错误信息");
		errorMode.append(error);
		if(mode == UPLOAD){
			errorMode.addCommand(back);
		}else{
			errorMode.addCommand(back);
		}
		errorMode.setCommandListener(this);
		GameMidlet.inc.show(errorMode);
	}
	
	
	public void commandAction(Command c, Displayable d) {
		if(c == upload){
			setDataLoading();
		}else if(c == reUpload){
			setUploadContent();
		}else if(c == back){
			// Back always returns to the menu of the type given at construction, whichever form it
			// was pressed on.
			GameMidlet.inc.showMenu(pre);
		}else if(c == ok){
			setUploadContent();
		}
	}

	public void run() {
		httpRequest();
	}
	
	/** 网上排名底层的实现操作
	 * 
	 * @return byte 通讯状态标识
	 */
	private byte httpRequest(){
		byte commRSFromService = -1;
		HttpConnection hc = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
			try{
				// The third argument requests timeout exceptions, so a stalled connection can end
				// in the catch block below.
				hc = (HttpConnection) Connector.open(URL, Connector.READ_WRITE, true);
				hc.setRequestMethod(HttpConnection.POST);
				hc.setRequestProperty("Content-Type",
						"application/octet-stream");
				dos = hc.openDataOutputStream();
				// 表示上传分数到服务端或者从服务端获取数据
				byte commRQFromClient = mode;	
				// Upload layout is mode byte, code string, nickname string, score as an 8-byte
				// long, message string; ranking layout is mode byte, count byte, code string. All
				// strings use writeData's length-prefixed escaped form.
				if(mode == UPLOAD){
					nickName = userName.getString();
					words = userWord.getString();
					dos.writeByte(commRQFromClient);
					writeData(dos, PRODUCTCODE);
					writeData(dos, nickName);
					dos.writeLong(score);
					writeData(dos, words);														
				}else{					
					dos.writeByte(commRQFromClient);
					dos.writeByte(RANKINGNUM);						
					writeData(dos, PRODUCTCODE);
				}
				dos.flush();
				// Nulled after closing so the finally block does not close it a second time.
				dos.close();
				dos = null;
				//获取服务器返回信息
				dis = hc.openDataInputStream();
				// 读取目前为止服务端传回的通讯标识
				commRSFromService = parserData(dis, commRQFromClient);
				
			} catch (Exception e) {
				// Any failure while connecting, writing or parsing shows the weak-signal error
				// form, and the returned code stays -1.
				setError("信号弱,更换地点再次尝试!");
				e.printStackTrace();
			}finally{
				// Each resource is closed in its own try, so a failure closing one still lets the
				// others close.
				try {
					if (dos != null) {
						dos.close();
						dos = null;
					}
				} catch (IOException e) {
				}
				try {
					if (dis != null) {
						dis.close();
						dis = null;
					}
				} catch (IOException e) {
				}
				try {
					if (hc != null) {
						hc.close();
						hc = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// -1 on failure, the server's byte when it does not echo the request, 1 after a result
		// form; run discards the value.
		return commRSFromService;
	}
	
	/** 解析从服务端返回的数据
	 * 
	 * @param dis  输入流
	 * @param commRQFromClient 前发请求的代码
	 * @return byte 通讯状态标识
	 * @throws Exception
	 */
	private byte parserData(DataInputStream dis, byte commRQFromClient) throws Exception{

		// Returns -1 when the status byte cannot be read, the server's byte when it differs from
		// the request, and 1 after showing a result form.
		byte commRSFromServer = -1;

		byte commState = -1;

		String uploadStateOfSysInf = null;
		
		if (dis == null) {
			setError("信号弱,更换地点再次尝试!");
			return commRSFromServer;
		} else {
			// 服务端返回的通讯状态标识
			try {
				commRSFromServer = dis.readByte();
			} catch (IOException e) {
				commRSFromServer = -1;
				setError("网络通信繁忙,请稍后再试!");
				return commRSFromServer;
			}
			// 请求和回应不对应则返回服务端的标识
			if (commRSFromServer != commRQFromClient) {
				// Only the -10 reply carries a message string, which is read and shown as the
				// error; other mismatched codes return without reading more, leaving the current
				// form.
				if (commRSFromServer == -10) {
					uploadStateOfSysInf = readData(dis);
					setError(uploadStateOfSysInf);
				}
				return commRSFromServer;
			} else {
				switch (commRQFromClient) {
				case UPLOAD:
					// 操作完成为1
					commState = 1;
					// Upload reply after the echoed byte: a message string shown in the ticker,
					// then the player's rank as a long.
					uploadStateOfSysInf = readData(dis);
					// 当前为你本游戏的第几名
					long rankOfScore = dis.readLong();
					// 进行排名结果的显示
					setUploadResult(uploadStateOfSysInf, rankOfScore);			
					return commState;
				default:
					commState = 1;
					// 当前产品的玩家总数
					long gameTotal = dis.readLong();
					// 排名为0,说明现在没有人提交分数
					if (gameTotal == 0) {
						setRankingResult(gameTotal, null, null);
						return commState;
					} else {
						// Remaining reply: message string, entry count byte, then per entry a
						// long, a string and a long. The array is sized from the server's count,
						// not from RANKINGNUM.
						String sysInf = readData(dis);
						byte rankingNum =dis.readByte();
						String[][] rankInfo = new String[rankingNum][3];						
						for (int i = 0; i < rankingNum; i++) {
							rankInfo[i][0] = new Long(dis.readLong()).toString();
							rankInfo[i][1] = readData(dis);
							rankInfo[i][2] = new Long(dis.readLong()).toString();
						}
						setRankingResult(gameTotal, rankInfo, sysInf);
					}
					return commState;
				}
			}
		}
	}

	
	/** 从流中读取字符 将读取的数据转型成String
	 * 
	 * @param dis 输入流
	 * @return String
	 * @throws EOFException
	 * @throws Exception
	 */
	private String readData(DataInputStream dis) throws EOFException, Exception{
		int count = 0;
		
		StringBuffer buffer = null;
		
		String result =""; 
		
		String str;
		
		try{
			// Format is a 4-byte length followed by that many single bytes; a length of 0 returns
			// at once without decoding.
			count = dis.readInt();
			
			if(count == 0) return result;
			
			buffer = new StringBuffer();
			
			for (int i = 0; i < count; i++) {
				// Bytes are widened to chars one at a time, which keeps ASCII text such as the
				// hex-escaped form intact.
				buffer.append((char)(dis.readByte()));
			}
			
			str = buffer.toString();
			
			//16进制转换成Unicode编码
			result = decodeUnicode(str).toString();
		}catch(EOFException e){
			e.printStackTrace();
			// Logged and rethrown so the caller's catch shows the error form.
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return result;
	}
	
	
	/** 把16进制串转换成Unicode字符
	 * 
	 * @param dataStr
	 * @return StringBuffer
	 */
	public StringBuffer decodeUnicode(String dataStr) {
		// Splits the text at each backslash-u marker and passes each piece to decodeToken. start
		// begins at -2 so the first search runs from index 0. Example: marker+0041, x, marker+0042
		// is 13 chars with markers at 0 and 7, giving tokens of 7 and 6 chars that decode to A
		// followed by x, then B. Text before the first marker becomes a token of its own and is
		// copied unchanged.
		final StringBuffer buffer = new StringBuffer();
		int start = -2;
		int end = dataStr.indexOf("\\u", start);
		
		// The loop stops when start catches up with end, which happens once end has been pushed to
		// the string length.
		while (start != end) {
			if (end == -1) {
				// 没有转义序列, 原样返回
				buffer.append(dataStr);
				break;
			}
			if (start < 0) {
				start = 0;
			}
			if (end == 0) {
				end = dataStr.indexOf("\\u", start + 2);
				if (end == -1) {
					end = dataStr.length();
				}
			}
			decodeToken(dataStr.substring(start, end), buffer);
			start = end;
			end = dataStr.indexOf("\\u", start + 2);
			if (end == -1) {
				end = dataStr.length();
			}
		}
		return buffer;
	}
	
	/** 把一个以\\u开头的片段转换成字符, 其后的文字原样追加
	 * 
	 * @param token
	 * @param buffer
	 */
	private static void decodeToken(String token, StringBuffer buffer) {
		if (token.indexOf("\\u") >= 0) {
			// Requires four hex digits right after the marker; whatever follows them in the token
			// is appended unchanged.
			String charStr = token.substring(2, 6);
			String rest = token.substring(6, token.length());
			char letter = (char) Integer.parseInt(charStr, 16); // 16进制parse整形字符串。
			buffer.append(new Character(letter).toString());
			buffer.append(rest);
		} else {
			buffer.append(token);
		}
	}
	
	/**将写来的数据连词成unicode码写入输出流
	 * 
	 * @param dos 输出流
	 * @param data
	 */
	private void writeData(DataOutputStream dos, String data){
		byte[] dataByte = null;
		try {
			// Each char becomes six ASCII characters before counting bytes, so a 10-character
			// nickname is sent with length 60.
			dataByte = gbEncoding(data).getBytes();
			dos.writeInt(dataByte.length);
			dos.write(dataByte, 0, dataByte.length);
		} catch (Exception e) {
			// Write errors are only logged here and not rethrown.
			e.printStackTrace();
		}
	}
	
	//将字符串转成unicode
	public static String gbEncoding(final String gbString) {
		// Each char is emitted as the backslash-u marker plus its code in lowercase hex padded to
		// four digits; e.g. 'A' is 65, hex 41, padded to 0041.
		char[] utfBytes = gbString.toCharArray();
		String unicodeBytes = "";
		for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
			String hexB = Integer.toHexString(utfBytes[byteIndex]);
			while (hexB.length() < 4) {
				hexB = "0" + hexB;
			}
			unicodeBytes = unicodeBytes + "\\u" + hexB;
		}
		return unicodeBytes;
	}
}
