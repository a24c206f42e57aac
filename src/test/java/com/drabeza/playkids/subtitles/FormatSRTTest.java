/*
 * Parses SRT text with FormatSRT from an in-memory UTF-8 stream and checks the TimedTextObject it
 * returns. Captions are keyed by their start time in milliseconds, and a caption's lines are
 * joined with a newline. A timing line without its arrow makes parsing throw
 * FatalParsingException. getCaptionAt gives a caption's text from its start up to, but not
 * including, its end.
 */
package com.drabeza.playkids.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FormatSRTTest {

	private static TimedTextObject parse(String srt) throws Exception {
		return new FormatSRT().parseFile("video", new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsCaptionsKeyedByStartTime() throws Exception {
		// The input mixes a leading byte order mark, CRLF and LF line ends, extra fields after the
		// end time and more than one blank line between captions.
		TimedTextObject tto = parse("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\nthere\r\n\r\n"
				+ "2\n01:02:03,004 --> 01:02:04,000 X1:10 X2:20\nSecond\n\n\n"
				+ "3\n01:02:03,004 --> 01:02:05,000\nSame start\n");

		assertEquals(3, tto.captions.size());
		assertEquals("Hello\nthere", tto.captions.get(1000).content);
		assertEquals(2500, tto.captions.get(1000).end.getMseconds());
		// 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
		assertEquals("Second", tto.captions.get(3723004).content);
		assertEquals(3724000, tto.captions.get(3723004).end.getMseconds());
		// The third caption starts at the same time as the second, and the test expects it under
		// the next millisecond, 3723005, so neither caption is lost.
		assertEquals("Same start", tto.captions.get(3723005).content);
	}

	@Test
	public void refusesABrokenTimingLine() throws Exception {
		try {
			parse("1\n00:00:01,000 00:00:02,000\nNo arrow\n");
			fail("parsed a timing line without its arrow");
		} catch (FatalParsingException expected) {
		}
	}

	@Test
	public void showsACaptionFromItsStartUntilItsEnd() throws Exception {
		TimedTextObject tto = parse("1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n");

		assertEquals("", tto.getCaptionAt(999));
		assertEquals("One", tto.getCaptionAt(1000));
		assertEquals("One", tto.getCaptionAt(1999));
		// At exactly 2000 ms the first caption's end has been reached and nothing shows.
		assertEquals("", tto.getCaptionAt(2000));
		assertEquals("Two", tto.getCaptionAt(3500));
		assertEquals("", tto.getCaptionAt(60000));
	}
}
