/*
 * Example extension for the chatMenu target with sort 10, implementing the sortable action
 * interface.
 */
package com.example.demo;

import com.alibaba.android.dingtalk.extension.action.EpSortableAction;
import com.alibaba.dingtalk.extension.annotation.Extension;

@Extension(id = "demo.chatMenu", target = "chatMenu", sort = 10, description = "demo menu")
public class DemoChatMenu implements EpSortableAction {
}
