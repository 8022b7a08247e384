package com.brivotor.lib.community;

/**
 * Implemented by the game; the menus call it when their entry is chosen.
 */
public interface A5Community {
	public void gotoCommunity();

	public void gotoMoreGames();

	public void gotoRecommend();
}
