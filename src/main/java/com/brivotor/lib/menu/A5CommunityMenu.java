/*
 * Menu entry pairing an asset icon with a command that opens the community view. The constructor
 * loads the bitmap once and builds the command, and the getters just hand back those stored
 * values.
 */
package com.brivotor.lib.menu;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brivotor.lib.cmd.A5Cmd;
import com.brivotor.lib.community.A5Community;
import com.brivotor.lib.util.CommUtils;

public class A5CommunityMenu implements A5Menu{

	private String resPath;
	private Bitmap res;
	private Activity activity;
	private A5Cmd cmd;
	
	@SuppressWarnings("unused")
	private A5Community a5Community;
	
	public A5CommunityMenu(Activity activity,A5Community a5Community){
		this.activity = activity;
		this.a5Community = a5Community;
		resPath = "a5res/a5_menu_community.png";
		// The bitmap is loaded once here from the assets path, and getResource returns this same
		// instance on every call.
		res = CommUtils.getBitmapFromAssetsByName(this.activity,resPath);
	
		cmd = new A5Cmd(){
			@Override
			public void action() {
				a5Community.gotoCommunity();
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
