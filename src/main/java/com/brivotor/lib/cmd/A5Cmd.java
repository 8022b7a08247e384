package com.brivotor.lib.cmd;

/**
 * An action bound to a menu entry.
 */
public interface A5Cmd {
	public void action();
}
