package com.alibaba.android.dingtalk.extension.plugin;

/**
 * Stand-in for the client SDK's JS subject type: the generated subclass of a @JSSubject class gives
 * its subject api.
 */
public interface JsSubject {
    String getSubjectId();
}
