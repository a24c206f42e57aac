package com.drabeza.playkids.to;

import org.apache.commons.lang3.StringUtils;

/**
 * Drawing lesson handed over by Unity as JSON: a title, a note for the last step and frameCount
 * step videos named path + fileName, where "#STEP#" in fileName stands for the step number.
 */
public class LearnToDrawInfo {

	private String title;
	private String note;
	private int frameCount;
	private String path;
	private String fileName;

	public boolean isValid() {
		// An empty path is allowed, so fileName alone can name the video; note is not checked and
		// may be null.
		return StringUtils.isNotBlank(title) && path != null && StringUtils.isNotBlank(fileName) && frameCount > 0;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}
}
