package com.zalnovio.app.core;

import java.io.File;

/**
 * Holds the folder that downloaded files are saved in.
 */
public class DownloadTask {

	private static File sDownloadFolder;

	private DownloadTask() {
	}

	public static void setDownloadFolder(File downloadFolder) {
		sDownloadFolder = downloadFolder;
	}
}
