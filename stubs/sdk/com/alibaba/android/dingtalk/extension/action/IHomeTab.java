package com.alibaba.android.dingtalk.extension.action;

/**
 * Stand-in for a client SDK extension point type placed by an extension-fragment (a slot of the home
 * container).
 */
public interface IHomeTab {
    String title();
}
