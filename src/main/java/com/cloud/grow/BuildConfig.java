package com.cloud.grow;

/** 
* 自动生成的帮助类，用于标记编译时的信息<br> 
* 包名：com.cloud.grow<br> 
* 类名：BuildConfig<br> 
*/ 
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
