package com.tech.best.ringtones2016.model;

/**
 * One notification of the server's notifies, as Gson fills it.
 */
public class Notify {
	private String id;
	private String name;
	private String description;
	private String objectId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getObjectId() {
		return objectId;
	}
}
