/*
 * Describes one ringtone entry, with fluent setters that return this for chaining, plain getters
 * and setters, and Gson helpers. getType and getListType supply TypeTokens so Gson keeps the
 * generic element types when converting a single ringtone or a list. toString uses the single type
 * to render the object as JSON. Equality and hashing depend only on path, so two entries with
 * different ids but the same path count as equal in sets and maps. newRingtone builds an entry
 * preset as online, stopped and unclicked.
 */
package com.tech.best.ringtones2016.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class Ringtone {
	private String id;
    private boolean isZing = false;

	private String title;
	private String artist;
	private String path;

	private String status;
    private String click;
    private boolean online;
    /**
     * Seeded once from the clock when the class loads, and shared by every newRingtone call.
     */
    private static final Random random = new Random(System.currentTimeMillis());

	public Ringtone(){
	}
	
	public Ringtone(String id, String title, String path){
		this.id = id;
		this.title = title;
		this.path = path;
	}

	public Ringtone id(String value){
		this.id = value;
		return this;
	}

    public Ringtone zing(boolean value){
        this.isZing = value;
        return this;
    }

	public Ringtone title(String value){
		this.title = value;
		return this;
	}

	public Ringtone artist(String value){
		this.artist = value;
		return this;
	}
	
	public Ringtone online(boolean value){
		this.online = value;
		return this;
	}

	public Ringtone path(String value){
		this.path = value;
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String value) {
		this.click = value;
	}
	
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

    public boolean isZing() {
        return isZing;
    }

    public void setZing(boolean isZing) {
        this.isZing = isZing;
    }


    public static Type getType(){
        // The anonymous subclass captures the type argument so it survives erasure and Gson can
        // read it.
        return new TypeToken<Ringtone>() {}.getType();
    }

    public static Type getListType(){
        return new TypeToken<List<Ringtone>>() {}.getType();
    }

    @Override
    public String toString(){
        return new Gson().toJson(this, getType());
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;
        // super.equals is Object identity, so the same instance matches before any paths are
        // compared.
        if (super.equals(object)) {
            sameSame = true;
        } else if (object instanceof Ringtone) {
            Ringtone that = (Ringtone) object;
            sameSame = this.path.equals(that.path);
        }
        return sameSame;
    }

    @Override
    public int hashCode() {
        // Equal paths give equal hashes, as equals needs.
        return path != null ? path.hashCode() : 0;
    }

    public static Ringtone newRingtone(String name, String path){
        // nextInt(100000) yields 0 to 99999, so ids range from 10000 to 109999; a draw of 42 gives
        // "10042".
        Ringtone ringtone = new Ringtone(String.valueOf(random.nextInt(100000) + 10000), name, path);
        ringtone.click = "false";
        ringtone.online = true;
        ringtone.status = "stop";
        ringtone.isZing = true;
        return ringtone;
    }
}
