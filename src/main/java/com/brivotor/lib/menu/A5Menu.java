package com.brivotor.lib.menu;

import android.graphics.Bitmap;

import com.brivotor.lib.cmd.A5Cmd;

/**
 * A menu entry: its icon from the assets and the command it runs.
 */
public interface A5Menu {
	public A5Cmd getCmd();

	public String getResPath();

	public Bitmap getResource();
}
