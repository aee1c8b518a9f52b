/*
 * Base for objects that produce a request URL; toString returns that URL.
 */
package com.tech.best.request;

public abstract class ToURL {
	public abstract String url();
	
	public String toString() {
		return url();
	}
}
