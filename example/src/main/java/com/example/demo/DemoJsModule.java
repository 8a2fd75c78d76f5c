/*
 * Example JS module whose two @JSMethod methods echo their params; the generated
 * DemoJsModule$$Generated subclass dispatches each api string to the matching method.
 */
package com.example.demo;

import com.alibaba.dingtalk.extension.annotation.JSMethod;
import com.alibaba.dingtalk.extension.annotation.JSModule;

@JSModule(description = "demo js apis")
public class DemoJsModule {

    @JSMethod("demo.toast")
    public Object toast(String params) {
        return "toast " + params;
    }

    @JSMethod("demo.share")
    public Object share(String params) {
        return "share " + params;
    }
}
