package com.brivotor.lib.ui;

/**
 * One text of the notice banner with its colour.
 */
public class A5NoticeCell {
	public String text;
	public int color;

	public A5NoticeCell(String text, int color) {
		this.text = text;
		this.color = color;
	}
}
