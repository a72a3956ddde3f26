/*
 * Stand-in for the game's score server, which can't be had: a plain HTTP server on 127.0.0.1 that
 * takes ScoreCanvas's POSTs to /javagame/upscore.go and keeps the uploaded scores in memory, per
 * product code. Strings travel as ScoreCanvas writes them, one backslash-u escape a character,
 * and are kept and sent back that way. Start it with: java -cp target/classes ScoreServer <port>
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
	private static final byte UPLOAD = 10, RANKING = 11, ERROR = -10;

	/** Per product code, the uploads as nickname and score, best first. */
	private final Map<String, List<Object[]>> scores = new HashMap<>();

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/javagame/upscore.go", new ScoreServer()::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("score server on 127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	private synchronized void answer(HttpExchange exchange) throws IOException
	{
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		try
		{
			byte request = in.readByte();
			if (request == UPLOAD)
			{
				List<Object[]> list = scores.computeIfAbsent(read(in), product -> new ArrayList<>());
				Object[] upload = {read(in), in.readLong()};
				read(in); // the message is shown nowhere
				int place = 0;
				while (place < list.size() && (Long) list.get(place)[1] >= (Long) upload[1])
					place++;
				list.add(place, upload);
				out.writeByte(UPLOAD);
				write(out, escape("成绩已记录，共" + list.size() + "个成绩"));
				out.writeLong(rank(list, (Long) upload[1]));
			} else if (request == RANKING)
			{
				int wanted = in.readByte();
				List<Object[]> list = scores.getOrDefault(read(in), new ArrayList<>());
				out.writeByte(RANKING);
				out.writeLong(list.size());
				if (!list.isEmpty())
				{
					int count = Math.min(wanted, list.size());
					write(out, escape("前" + count + "名"));
					out.writeByte(count);
					for (Object[] upload : list.subList(0, count))
					{
						out.writeLong(rank(list, (Long) upload[1]));
						write(out, (String) upload[0]);
						out.writeLong((Long) upload[1]);
					}
				}
			} else
				throw new IOException("unknown request " + request);
		} catch (IOException e)
		{
			body.reset();
			out.writeByte(ERROR);
			write(out, escape("无法处理的请求"));
		}
		exchange.sendResponseHeaders(200, body.size());
		exchange.getResponseBody().write(body.toByteArray());
		exchange.close();
	}

	/** 1 for the longest survive time; equal scores share a rank. */
	private static long rank(List<Object[]> list, long score)
	{
		long rank = 1;
		for (Object[] upload : list)
			if ((Long) upload[1] > score)
				rank++;
		return rank;
	}

	private static String read(DataInputStream in) throws IOException
	{
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, "US-ASCII");
	}

	private static void write(DataOutputStream out, String text) throws IOException
	{
		out.writeInt(text.length());
		out.writeBytes(text);
	}

	private static String escape(String text)
	{
		StringBuilder escaped = new StringBuilder();
		for (char c : text.toCharArray())
			escaped.append(String.format("\\u%04x", (int) c));
		return escaped.toString();
	}
}
