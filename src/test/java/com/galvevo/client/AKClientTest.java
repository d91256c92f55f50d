/*
 * Drives an AKClient window against a local AKServer that is started once for the whole class. It
 * clicks the window's buttons and combo boxes in code and checks the text they leave in the
 * request and result areas. Before each test a fresh client is built, pointed at the server and
 * set to the unencoded mode; after the test it is disposed. Tests therefore share only the server
 * and AKClient's static counters and session map. Single sends are asserted right after the click,
 * while load-test summaries are polled for.
 */
package com.galvevo.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galvevo.util.Client;
import com.sun.net.httpserver.HttpServer;

import akserver.AKServer;

public class AKClientTest {
	static HttpServer server;
	static String address;
	AKClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed and the bound port is read back from the server below, so the test does
		// not depend on any fixed port being free.
		server = AKServer.start(0);
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/AK/s";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void open() {
		client = new AKClient();
		client.url.setText(address);
		// The item is chosen by its text ("not encoded"); encodedSubmitAndLoadTest switches to the
		// other item, "加密".
		client.encodeJbox.setSelectedItem("不加密");
	}

	@After
	public void close() {
		client.dispose();
	}

	/**
	 * Searches only the direct children of the content pane's first component, so a button nested
	 * deeper is not found. A missing label fails the test with an AssertionError naming it.
	 */
	private JButton button(String label) {
		for (Component c : ((Container) client.getContentPane().getComponent(0)).getComponents()) {
			if (c instanceof JButton && label.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private void loadTestEndsWith(String summary) throws InterruptedException {
		// Clearing first keeps a summary left by an earlier run from satisfying the check at once.
		client.resultInfo.setText("");
		client.test.doClick();
		// Polls every 20 ms for at most 500 rounds, about 10 seconds, then asserts with the full
		// result text as the failure message.
		for (int i = 0; i < 500 && !client.resultInfo.getText().endsWith(summary); i++) {
			Thread.sleep(20);
		}
		assertTrue(client.resultInfo.getText(), client.resultInfo.getText().endsWith(summary));
	}

	@Test
	public void protocolButtonsFillTheRequest() {
		button("注册").doClick();
		assertEquals(client.rege, client.sendInfo.getText());
		button("语言").doClick();
		assertEquals("{'opcode':107,'data':{'language':1}}", client.sendInfo.getText());
	}

	@Test
	public void registrationLanguageAndServerLists() {
		client.reg.doClick();
		assertEquals(client.rege, client.sendInfo.getText());
		// Index 2 must produce language 2, and index 0 language 1.
		client.languageJbox.setSelectedIndex(2);
		assertEquals("{'opcode':107,'data':{'language':2}}", client.sendInfo.getText());
		client.languageJbox.setSelectedIndex(0);
		assertEquals("{'opcode':107,'data':{'language':1}}", client.sendInfo.getText());
		// The server list must sit in the same container as the address field.
		assertSame(client.url.getParent(), client.serverJbox.getParent());
		client.serverJbox.setSelectedIndex(1);
		assertEquals(client.fwqList[1], client.url.getText());
	}

	@Test
	public void submitShowsTheAnswerAndKeepsTheSession() {
		// The map is static, so it is cleared to make sure entry 1 comes from this send.
		AKClient.map.clear();
		client.sendInfo.setText("{'opcode': 107, 'data': {'language':2}}");
		client.send.doClick();
		// The request is sent with spaces, and the result is expected without them.
		assertEquals("{'opcode':107,'data':{'language':2}}", client.resultInfo.getText());
		assertEquals("AKSESSION", AKClient.map.get(1)[0].getName());

		// An empty request and an empty address must each give "protocol or address cannot be
		// empty".
		client.sendInfo.setText("");
		client.send.doClick();
		assertEquals("协议或地址不能为空", client.resultInfo.getText());
		client.sendInfo.setText("{'opcode':1}");
		client.url.setText("");
		client.send.doClick();
		assertEquals("协议或地址不能为空", client.resultInfo.getText());
	}

	@Test
	public void loadTestSumsUpAndStartsFromZero() throws InterruptedException {
		client.count.setText("3");
		client.sendInfo.setText("{'opcode':107,'data':{'language':2}}");
		loadTestEndsWith("连接成功次数:3\n连接失败次数:0\n返回error次数0");
		// A request without an opcode still connects three times, but each answer counts as an
		// error: 3 successes, 0 failures, 3 errors.
		client.sendInfo.setText("{'data':{}}");
		loadTestEndsWith("连接成功次数:3\n连接失败次数:0\n返回error次数3");

		// An empty count and a count of 0 are rejected with their own messages before any request
		// is sent.
		client.count.setText("");
		loadTestEndsWith("请输入压力测试次数");
		client.count.setText("0");
		loadTestEndsWith("测试次数不能为0");
	}

	@Test
	public void loadTestCountsRefusedConnectionsAndKeepsTheRequest() throws InterruptedException {
		// Nothing is expected to listen on loopback port 1, so both attempts are counted as
		// connection failures, not errors.
		client.url.setText("http://127.0.0.1:1/AK/s");
		client.sendInfo.setText("{'opcode':3}");
		client.send.doClick();
		client.sendInfo.setText("{'opcode':3}");
		client.count.setText("2");
		loadTestEndsWith("连接成功次数:0\n连接失败次数:2\n返回error次数0");
		// The load test must leave the request text unchanged.
		assertEquals("{'opcode':3}", client.sendInfo.getText());
	}

	@Test
	public void encodedSubmitAndLoadTest() throws InterruptedException {
		client.encodeJbox.setSelectedItem("加密");
		client.sendInfo.setText("{'opcode': 2, 'data': {'area':'中国'}}");
		client.send.doClick();
		// In encoded mode the result area must still show the answer as readable text.
		assertEquals("{'opcode':2,'data':{'area':'中国'}}", client.resultInfo.getText());

		client.count.setText("3");
		loadTestEndsWith("连接成功次数:3\n连接失败次数:0\n返回error次数0");
		// The load test must keep the request exactly as typed, spaces included.
		assertEquals("{'opcode': 2, 'data': {'area':'中国'}}", client.sendInfo.getText());
	}

	@Test
	public void resetEmptiesTheResult() {
		client.resultInfo.setText("x");
		client.reset.doClick();
		assertEquals("", client.resultInfo.getText());
	}

	@Test
	public void postToAWrongPathCountsAFailure() {
		// EXCEPTION_FAIL is static, so its value is saved here and restored after the check. A
		// post to an unregistered path must return null and raise the count by exactly one.
		int failures = AKClient.EXCEPTION_FAIL;
		assertNull(new Client().doPost(address.replace("/AK/s", "/wrong"), new byte[1], false));
		assertEquals(failures + 1, AKClient.EXCEPTION_FAIL);
		AKClient.EXCEPTION_FAIL = failures;
	}

	@Test
	public void answerWithoutContentLengthIsReadWhole() {
		// 9000 bytes are sent with a response length of 0, which HttpServer sends chunked. The
		// client must read to the end of the stream rather than rely on a Content-Length.
		final byte[] answer = new byte[9000];
		Arrays.fill(answer, (byte) 'a');
		server.createContext("/chunked", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		assertArrayEquals(answer, new Client().doPost(address.replace("/AK/s", "/chunked"), new byte[1], false));
	}
}
