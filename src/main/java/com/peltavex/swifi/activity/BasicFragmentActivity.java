package com.peltavex.swifi.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 使用Fragment的界面基类
 */
public class BasicFragmentActivity extends FragmentActivity {
}
