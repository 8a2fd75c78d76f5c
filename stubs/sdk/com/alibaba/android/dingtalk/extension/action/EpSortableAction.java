package com.alibaba.android.dingtalk.extension.action;

/**
 * Stand-in for the client SDK's sortable action: extensions of this type keep their @Extension sort.
 */
public interface EpSortableAction {
}
