/*
 * Hands every broadcast this receiver gets to LineFreeCoinsReceiver and then to AdXAppTracker,
 * passing on the same context and intent. Two private helpers build launcher broadcasts that
 * install or remove a shortcut to TestLanguageActivity, labelled with the app_name string and, for
 * installs, shown with the ic_launcher icon.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.AdX.tag.AdXAppTracker;
import com.igg.android.godsrush_en.R;

import jp.naver.line.freecoins.sdk.LineFreeCoinsReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	 // Each SDK receiver has its own try block, so an exception from the first is printed and
    	 // swallowed and the second still gets the intent.
    	 try {
    		 new LineFreeCoinsReceiver().onReceive(context, intent);
		     } 
		     catch (Exception e) {
		     e.printStackTrace();
		     }
     try {
	     new AdXAppTracker().onReceive(context, intent);
	    } 
	    catch (Exception e) {
	     e.printStackTrace();
	     }
    
    }

    
    
	/**
	 * Sends an install-shortcut broadcast whose click action is a MAIN/LAUNCHER intent for the
	 * component built below; the "duplicate" extra set to true lets each call add another copy.
	 */
	private void addShortcut(Context context){  
	    Intent shortcut = new Intent("android.intent.action.CREATE_SHORTCUT");
	    shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	 
	    //快捷方式名称  
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));  
	    shortcut.putExtra("duplicate", true); //允许重复创建  
	      
	    ComponentName comp = new ComponentName(context.getPackageName(),".TestLanguageActivity");//（包名,要启动的Activity）  
	 
	    Intent mintent =new Intent(Intent.ACTION_MAIN);
	    mintent.addCategory(Intent.CATEGORY_LAUNCHER);
	    mintent.setComponent(comp);  
	    //点击快捷方式后动作    
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mintent);  
	  
	   Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);  
	    context.sendBroadcast(shortcut);                    
	}  

	/**
	 * Sends the matching uninstall broadcast, carrying the same name extra and a MAIN/LAUNCHER
	 * intent whose class is the package name followed by ".TestLanguageActivity".
	 */
	private void delShortcut(Context context){
		Intent sender = new Intent();
		sender.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

		String appClass = context.getPackageName() + "." + "TestLanguageActivity";
		sender.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getString(R.string.app_name));
		ComponentName comp = new ComponentName(context.getPackageName(), appClass);
		Intent mintent =new Intent(Intent.ACTION_MAIN);
	    mintent.addCategory(Intent.CATEGORY_LAUNCHER);
	    mintent.setComponent(comp);
	    sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mintent);

		context.sendBroadcast(sender);
	}

}
