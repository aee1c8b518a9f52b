package com.tech.best.ringtones2016.model;

/**
 * One featured ringtone of the server info: its path is the file's path in storage.
 */
public class Ring {
	private String id;
	private String name;
	private String path;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
