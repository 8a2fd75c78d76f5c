package com.alibaba.android.dingtalk.bundle.base;

/**
 * Stand-in for the client SDK's bundle entry type (extension point getApplications): a marker that
 * an app module's @Bundle class implements.
 */
public interface IBundle {
}
