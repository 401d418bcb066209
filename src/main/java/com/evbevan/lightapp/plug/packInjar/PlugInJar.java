/*
 * Implementation that JarController loads by the name in Constants.ClassName. Each page call
 * builds a new fragment instance, and getVersion reports the Version constant. The loader needs a
 * public no-argument constructor, which the implicit default constructor provides.
 */
package com.evbevan.lightapp.plug.packInjar;

import com.evbevan.lightapp.plug.IDynamic;
import com.evbevan.lightapp.plug.packInjar.view.Page1Fragment;
import com.evbevan.lightapp.plug.packInjar.view.Page2Fragment;
import com.evbevan.lightapp.plug.packInjar.view.Page3Fragment;
import com.evbevan.lightapp.plug.packInjar.view.Page4Fragment;
import com.evbevan.lightapp.view.common.BaseFragment;

/**************************************************************************************
 ** 动态库实现
 *************************************************************************************/
public class PlugInJar implements IDynamic
{
	/**
	 * Reported through getVersion; JarController answers 0 instead when this class could not be
	 * loaded.
	 */
	public static final int Version = 1;
	
	@Override
	public BaseFragment page1() 
	{
		return new Page1Fragment();
	}

	@Override
	public BaseFragment page2() 
	{
		return new Page2Fragment();
	}

	@Override
	public BaseFragment page3() 
	{
		return new Page3Fragment();
	}

	@Override
	public BaseFragment page4() 
	{
		return new Page4Fragment();
	}
	
	@Override
	public int getVersion() 
	{
		return Version;
	}
}
