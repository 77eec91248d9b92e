package com.peltavex.shop;

import android.app.Application;

/**
 * 项目的ApplicationContext
 */
public class ApplicationContext extends Application { 
}
