/*
 * Menu entry that shows the more-games icon from the app's assets and, when its command runs, asks
 * the community object to open more games; every value is set once in the constructor.
 */
package com.brivotor.lib.menu;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brivotor.lib.cmd.A5Cmd;
import com.brivotor.lib.community.A5Community;
import com.brivotor.lib.util.CommUtils;

public class A5MoreGamesMenu implements A5Menu{

	private A5Community a5Community;
	private String resPath;
	private Bitmap res;
	private Activity activity;
	private A5Cmd cmd;
	public A5MoreGamesMenu(Activity activity,A5Community a5Community){
		this.activity = activity;
		this.a5Community = a5Community;
		resPath = "a5res/a5_menu_more_games.png";
		// Loaded once here; getResource later returns this stored bitmap rather than reloading it.
		res = CommUtils.getBitmapFromAssetsByName(this.activity,resPath);
		
		cmd = new A5Cmd(){
			@Override
			public void action() {
				a5Community.gotoMoreGames();
			}
		};
		
	}
	public A5Cmd getCmd() {
		return cmd;
	}


	public String getResPath() {
		return resPath;
	}

	public Bitmap getResource() {
		return res;
	} 

}
