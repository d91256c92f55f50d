/*
 * Sends a byte payload by HTTP POST and returns the response body. Cookies carry over between
 * calls through AKClient.map under one fixed key, and AKClient counters record successes and
 * failures. Separately, read turns a text file into a map from the line index strings "0", "1",
 * ... to the lines. create takes that shape of map and makes one button per line that shows the
 * line's remaining tab-separated fields in a text area.
 */
package com.galvevo.util;

import com.galvevo.client.AKClient;

import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

public class Client {
	private Cookie [] cookies;
	/**
	 * Slot in AKClient.map where cookies are loaded and stored; every call shares it.
	 */
	private final static int key=1;
	public byte[] doPost(String SERVER_URL, byte[] sendPacket, boolean isEncode) {
		HttpClient httpclient = new HttpClient();
		byte[] buffer = null;

		PostMethod method = new PostMethod(SERVER_URL);
		// The flag travels as the IsEncode header with the value "1" or "0".
		if (isEncode)
			method.addRequestHeader("IsEncode", "1");
		else {
			method.addRequestHeader("IsEncode", "0");
		}

		method.addRequestHeader("Connection", "close");
		method.addRequestHeader("contentType", "application/json");
		RequestEntity re = new ByteArrayRequestEntity(sendPacket);
		method.setRequestEntity(re);
		// Cookies saved by an earlier successful call are sent with this request.
		cookies = AKClient.map.get(key); 
		int code = 0;
		try {
			HttpState state = new HttpState();
			state.addCookies(cookies);
			httpclient.setState(state);
			httpclient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(30000);
			httpclient.getParams().setSoTimeout(30000);

			code = httpclient.executeMethod(method);
			InputStream is = method.getResponseBodyAsStream();

			if (code == 200) {
				AKClient.EXCEPTION_SUCCESS++;
				try {
					cookies = httpclient.getState().getCookies();
					// Only a non-empty cookie set replaces the stored one, so a response without
					// cookies keeps the earlier ones.
					if ((cookies != null) && (cookies.length > 0)) {
						AKClient.map.put(key, cookies);
					}
					Header len = method.getResponseHeader("Content-Length");
					if (len == null) {
						// Without Content-Length the body is read to the end of the stream.
						buffer = readBody(is, Integer.MAX_VALUE);
					} else {
						// A non-numeric value throws NumberFormatException, which the outer catch
						// counts as a failure after success was already counted.
						int buffLen = Integer.parseInt(len.getValue());
						if (buffLen < 0) {
							return null;
						}
						buffer = readBody(is, buffLen);
					}
				} catch (IOException e) {
					return null;
				}
			} else {
				AKClient.EXCEPTION_FAIL++;
				return null;
			}
		} catch (Exception e) {
			AKClient.EXCEPTION_FAIL++;
			return null;
		} finally {
			// Runs on every path, including the early returns.
			method.releaseConnection();
		}
		return buffer;
	}

	private static byte[] readBody(InputStream is, int length) throws IOException {
		// Initial capacity is capped at 8192, so a missing length (Integer.MAX_VALUE) or a large
		// Content-Length does not preallocate that much.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		// Stops after length bytes or at end of stream. For example, length 20000 reads 8192, then
		// 8192, then 3616. A shorter stream yields fewer bytes, not an error.
		while (remaining > 0) {
			int size = is.read(chunk, 0, Math.min(chunk.length, remaining));
			if (size < 0) {
				break;
			}
			out.write(chunk, 0, size);
			remaining -= size;
		}
		return out.toByteArray();
	}
	
	 public static  Map<String, String> read(String dir){
		Map<String, String>map=new HashMap<String, String>();
		File file=new File(dir);
		FileReader r=null;
		BufferedReader r2=null;
		// Line counter; it shadows the class field key.
		int key=0;
		
		// A missing file or a read error returns the lines read so far, possibly an empty map.
		try {
			r = new FileReader(file);
			r2=new BufferedReader(r);
			String line="";
			try {
				line = r2.readLine();
				while (line != null) {
					String skey=String.valueOf(key);
					map.put(skey, line);
					key++;
					line = r2.readLine();
				}
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (r2 != null) {
				try {
					r2.close();
				} catch (IOException e) {
				}
			}
		}
	return map;	
	}
	 public static void create(final Map<String, String>map, final TextArea info1,JPanel jp){
			// Looks up the keys "0" to size-1, so a map with a gap in those keys gives null here
			// and split throws.
			for(int i=0;i<map.size();i++){
				String str="";
				String key=String.valueOf(i);
				String value=map.get(key);
				String []arr=value.split("\t");
				JButton btn=new JButton(arr[0]);
				// Fields after the first are joined without a separator. A line Go, ab, cd
				// separated by tabs gives a button Go and the text abcd.
				for(int j=1;j<arr.length;j++){
					str+=arr[j];
				}
				// Copied into a final local so the anonymous listener can capture it.
				final String text=str;
				btn.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						info1.setText(text);
					}
				});
				jp.add(btn);
			}
			
		}		 
}
