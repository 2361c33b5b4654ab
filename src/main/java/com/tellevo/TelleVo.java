/*
 * Application class that keeps a static reference to itself and installs the crash handler at
 * process start.
 */
package com.tellevo;

import com.baidu.frontia.FrontiaApplication;
import com.tellevo.parser.CrashHandler;

public class TelleVo extends FrontiaApplication{
	public static TelleVo instance;
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the crash handler starts, so getInstance works during its setup. It
		// returns null before onCreate runs.
		instance  = this;
		new CrashHandler().init(this);
		
	}
	
	public static TelleVo getInstance(){
		return instance;
	}
}
