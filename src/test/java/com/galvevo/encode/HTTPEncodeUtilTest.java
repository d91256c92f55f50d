/*
 * Runs HTTPEncodeUtil.main with System.out captured as UTF-8, restoring it even if main throws. It
 * then checks the fourth printed line: a number, then "--", then a {'key':['value',...]} text
 * whose length equals that number.
 */
package com.galvevo.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HTTPEncodeUtilTest {
	@Test
	public void mainPrintsTheDecodedInput() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "utf-8"));
		try {
			HTTPEncodeUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] decoded = printed.toString("utf-8").split("\n")[3].split("--");
		assertTrue(decoded[1], decoded[1].matches("\\{'key':\\['value'(,'value')*\\]\\}"));
		assertEquals(String.valueOf(decoded[1].length()), decoded[0]);
	}
}
