package com.drabeza.playkids.subtitles;

import java.io.IOException;
import java.io.InputStream;

public interface TimedTextFileFormat {
	
	 TimedTextObject parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException;
	 
	 /**
	  * Returns Object, so the caller must know each format's concrete output type.
	  */
	 Object toFile(TimedTextObject tto); 
}
