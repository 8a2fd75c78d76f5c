package com.alibaba.android.dingtalk.extension.plugin;

/**
 * Stand-in for the client SDK's JS module type: the generated subclass of a @JSModule class sends
 * each api to its @JSMethod method, which takes the call's parameters and returns its result.
 */
public interface JsModule {
    Object invoke(String api, String params);
}
