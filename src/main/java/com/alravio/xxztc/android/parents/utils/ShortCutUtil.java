/*
 * Builds launcher broadcasts that add or remove home-screen shortcuts. createShortcut and the
 * Activity-based deleteShortcut both point the shortcut at the calling activity's own class with
 * the fixed shortcut action, so a shortcut made by one is described the same way by the other. The
 * two Context-based deleteShortcut overloads instead let the caller supply the target component
 * and action, or a whole prebuilt target intent. Every method only sends a broadcast and returns
 * nothing, so the outcome depends on whichever receiver handles the action.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ShortCutUtil {
	private final static String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private final static String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private final static String SHORTCUT_DUPLICATE = "duplicate";
	/**
	 * Action set on each target intent; the delete overloads that build their own target must
	 * reuse it to describe a shortcut that createShortcut made.
	 */
	private final static String shortcut_actionString = "com.example.app.shortcut";
	
	public static void createShortcut(String shortcutNameString, Activity activity, int pictrueID) {
		// 创建快捷方式的Intent    
        Intent shortcut = new Intent();
        // 动作固定    
        shortcut.setAction(ACTION_INSTALL_SHORTCUT);        
          // 快捷方式的名称    
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutNameString);
        // 不允许重复创建    
        shortcut.putExtra(SHORTCUT_DUPLICATE, false);
        // 指定目标    
        Intent target = new Intent();
        // Uses the runtime class of the passed activity, so a subclass instance targets the
        // subclass rather than a declared base class.
        ComponentName componentName = new ComponentName(activity, activity.getClass());
        target.setComponent(componentName);
        target.setAction(shortcut_actionString);
        
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        // 指定图标    
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(activity, pictrueID);
        // pictrueID must be a drawable resource in the activity's own package, because fromContext
        // resolves it against that context's package name.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // 发送广播创建快捷方式    
        activity.sendBroadcast(shortcut);
	}  
	
	public static void deleteShortcut(String shortcutNameString, Activity activity) {
        // 删除快捷方式的Intent    
	    Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);

        // 快捷方式的名称    
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutNameString);
                        
        // 指定目标    
        Intent target = new Intent();
        ComponentName componentName = new ComponentName(activity, activity.getClass());
        target.setComponent(componentName);
        target.setAction(shortcut_actionString);
        
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        
        // 发送广播删除快捷方式    
        activity.sendBroadcast(shortcut);
	}
	
	/**
	 * componentName and addActionString should equal those of the target used when the shortcut
	 * was added, for example shortcut_actionString for shortcuts made by createShortcut, so that
	 * the broadcast names that same shortcut.
	 */
	public static void deleteShortcut(String shortcutNameString, ComponentName componentName, String addActionString, Context context) {
        // 删除快捷方式的Intent    
	    Intent shortCut = new Intent();   
	    shortCut.setAction(ACTION_UNINSTALL_SHORTCUT);

        // 快捷方式的名称    
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutNameString);
                        
        // 指定目标    
	    Intent targetIntent = new Intent();
	    targetIntent.setComponent(componentName);
	    targetIntent.setAction(addActionString);
        
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        
        // 发送广播删除快捷方式    
        context.sendBroadcast(shortCut);
	}
	
	/**
	 * Takes a complete target intent, for shortcuts whose target carries more than a component and
	 * an action.
	 */
	public static void deleteShortcut(Intent targetIntent, String shortNameString, Context context) {
        // 删除快捷方式的Intent    
	    Intent shortCut = new Intent();   
	    shortCut.setAction(ACTION_UNINSTALL_SHORTCUT);

        // 快捷方式的名称    
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortNameString);
                        
        // 指定目标    
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        
        // 发送广播删除快捷方式    
        context.sendBroadcast(shortCut);
	}
}
