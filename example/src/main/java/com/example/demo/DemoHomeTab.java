/*
 * Example extension for the homeTab target; its only behavior is returning the fixed tab title
 * "Demo".
 */
package com.example.demo;

import com.alibaba.android.dingtalk.extension.action.IHomeTab;
import com.alibaba.dingtalk.extension.annotation.Extension;

@Extension(id = "demo.homeTab", target = "homeTab")
public class DemoHomeTab implements IHomeTab {
    @Override
    public String title() {
        return "Demo";
    }
}
