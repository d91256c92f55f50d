/*
 * AK 服务器的替身（stand-in），不是真正的 AK 服务器：真正的服务器无法获得。
 * 用 JDK 自带的 com.sun.net.httpserver 在 127.0.0.1 上监听 /AK/s（默认端口 9090，参数可指定），
 * 把请求中的 opcode 和 data 作为应答返回；请求中没有 opcode 时应答中含 error。
 * 请求头 IsEncode: 1 时经 HTTPEncodeUtil 解密请求、加密应答。
 * 请求没有带 Cookie 时设置一个会话 Cookie。
 */
package akserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.galvevo.encode.HTTPEncodeUtil;

public class AKServer {
	private static final String encoding = "utf-8";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		start(port);
		System.out.println("AK服务器替身: http://127.0.0.1:" + port + "/AK/s");
	}

	/**
	 * 在 127.0.0.1 的 port 端口启动替身；port 为 0 时由系统选一个空闲端口
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/AK/s", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ex.getRequestBody().readAllBytes();
				boolean encoded = "1".equals(ex.getRequestHeaders().getFirst("IsEncode"));
				String request = "";
				if (encoded) {//加密请求：经 HTTPEncodeUtil 解密，应答再加密
					byte[] buff = new byte[body.length];
					int len = HTTPEncodeUtil.Decode(body, body.length, buff, buff.length);
					if (len >= 0) {
						request = new String(buff, 0, len, encoding);
					}
				} else {
					request = new String(body, encoding);
				}
				byte[] out = answer(request).getBytes(encoding);
				if (encoded) {
					byte[] buff = new byte[out.length * 2];
					out = Arrays.copyOf(buff, HTTPEncodeUtil.Encode(out, out.length, buff, buff.length));
				}
				if (ex.getRequestHeaders().getFirst("Cookie") == null) {
					String session = UUID.randomUUID().toString().replace("-", "");
					ex.getResponseHeaders().add("Set-Cookie", "AKSESSION=" + session + "; Path=/");
				}
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * 应答：请求的 opcode 和 data；没有 opcode 时返回 error
	 */
	static String answer(String request) {
		Matcher opcode = Pattern.compile("'opcode'\\s*:\\s*(\\d+)").matcher(request);
		if (!opcode.find()) {
			return "{'error':'请求中没有opcode'}";
		}
		return "{'opcode':" + opcode.group(1) + ",'data':" + data(request) + "}";
	}

	/**
	 * 请求中 'data' 后面的 {...}，按括号配对取出；没有时为 {}
	 */
	static String data(String request) {
		Matcher m = Pattern.compile("'data'\\s*:\\s*\\{").matcher(request);
		if (m.find()) {
			int depth = 0;
			for (int i = m.end() - 1; i < request.length(); i++) {
				char c = request.charAt(i);
				if (c == '{') {
					depth++;
				} else if (c == '}' && --depth == 0) {
					return request.substring(m.end() - 1, i + 1);
				}
			}
		}
		return "{}";
	}
}
