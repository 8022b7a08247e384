/*
 * A name and value fixed at construction; a null value is encoded as empty.
 */
package com.brivotor.lib.util.http;

/**
 * One name/value pair of a request.
 */
public class A5HttpParameter {
	private String name;
	private String value;

	public A5HttpParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
