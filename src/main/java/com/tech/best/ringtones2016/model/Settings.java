/*
 * Holds the server, country and storage strings given at construction, a last-update Long with a
 * built-in default, and a mutable list of Ring entries, each exposed through a getter and a
 * setter.
 */
package com.tech.best.ringtones2016.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    private String server;
    private String country;
    private String storage;
    private Long lastUpdate = 1457836462781l;
    private List<Ring> ringtones = new ArrayList<>();

	public Settings(String server, String country, String storage){
        this.country = country;
        this.server = server;
        this.storage = storage;
	}
	
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public Long getLastUpdate() {
		// Falls back to the same default the field starts with when setLastUpdate was given null.
		return lastUpdate == null ? 1457836462781l : lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

    public List<Ring> getRingtones() {
        // Returns the stored list itself, so changes made by callers alter this object's state.
        return ringtones;
    }

    public void setRingtones(List<Ring> ringtones) {
        this.ringtones = ringtones;
    }
}
