/*
 * Keeps one value of type T, null when built with no argument; get returns whatever the
 * constructor or the last set stored.
 */
package com.renronor.util;

/**
 * Holds one value. Subclasses may override set to filter or react to new values; the constructor
 * stores its value directly.
 */
public class Holder<T> {
	private T value;

	public Holder() {
	}

	public Holder(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
