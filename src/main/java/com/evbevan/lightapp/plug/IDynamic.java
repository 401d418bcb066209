/*
 * Contract the loaded jar class fulfils: a version number and four page fragments.
 */
package com.evbevan.lightapp.plug;

import com.evbevan.lightapp.view.common.BaseFragment;

public interface IDynamic 
{
	int getVersion();
	
	BaseFragment page1();
	BaseFragment page2();
	BaseFragment page3();
	BaseFragment page4();
}
