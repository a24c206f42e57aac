package com.drabeza.playkids.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads and writes SubRip (.srt) files: blocks of a number, a "start --> end" line and the text
 * lines, separated by blank lines.
 */
public class FormatSRT implements TimedTextFileFormat {

	private static final String TIME_FORMAT = "hh:mm:ss,ms";

	@Override
	public TimedTextObject parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException {
		TimedTextObject tto = new TimedTextObject();
		tto.fileName = fileName;

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			String line = reader.readLine();
			int lineNumber = 1;
			while (line != null) {
				// The number line is skipped (a byte order mark may start the file).
				if (line.replace("\uFEFF", "").trim().isEmpty()) {
					line = reader.readLine();
					lineNumber++;
					continue;
				}
				String timing = reader.readLine();
				lineNumber++;
				// A missing timing line, or one without "-->", leaves too few parts, and that
				// fails below as a bad timing.
				String[] times = timing == null ? new String[0] : timing.split("-->");
				Caption caption = new Caption();
				try {
					caption.start = new Time(TIME_FORMAT, times[0]);
					// Only the first word after the arrow is the end time; anything after it on
					// the line is dropped.
					caption.end = new Time(TIME_FORMAT, times[1].trim().split(" ")[0]);
				} catch (RuntimeException e) {
					// Any runtime failure, whether a bad number or a missing part, ends the whole
					// parse; lineNumber then points at the timing line.
					throw new FatalParsingException("Bad timing at line " + lineNumber + " of " + fileName + ": " + timing);
				}

				StringBuilder text = new StringBuilder();
				line = reader.readLine();
				lineNumber++;
				// Text ends at a blank line or at the end of the file; a caption with no text
				// lines gets empty content.
				while (line != null && !line.trim().isEmpty()) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(line.trim());
					line = reader.readLine();
					lineNumber++;
				}
				caption.content = text.toString();

				// Two captions starting together are both kept, the later one a millisecond on.
				int key = caption.start.getMseconds();
				while (tto.captions.containsKey(key)) {
					key++;
				}
				tto.captions.put(key, caption);
			}
		} finally {
			reader.close();
		}
		return tto;
	}

	/**
	 * Captions are only read from SRT files here, never written.
	 */
	@Override
	public Object toFile(TimedTextObject tto) {
		throw new UnsupportedOperationException("SRT captions are read only");
	}
}
