/*
 * Annotation processor that turns on every feature flag and strict mode in the shared AptContext
 * config. It then configures the ExtensionBundle handlers, and only after that calls the base
 * init, so both are in place when the base class initializes. Strict mode makes AptUtil.warn throw
 * instead of log. The bundle created in the constructor is the one returned as the annotation
 * parser.
 */
package com.alibaba.dingtalk.extension;

import com.alibaba.android.dingtalk.extension.apt.AbsAptProcessor;
import com.alibaba.android.dingtalk.extension.apt.AptContext;
import com.alibaba.android.dingtalk.extension.apt.bundle.ExtensionBundle;
import com.alibaba.android.dingtalk.extension.apt.bundle.HandlerRegistry;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.SourceVersion;

public class OpenAptProcessor extends AbsAptProcessor {
    ExtensionBundle parser;

    public OpenAptProcessor() {
        parser = new ExtensionBundle();
    }

    @Override
    public void init(ProcessingEnvironment env) {
        AptContext.getInstance().getConfig().setServiceEnabled(true);
        AptContext.getInstance().getConfig().setExportEnabled(true);
        AptContext.getInstance().getConfig().setEventEnabled(true);
        AptContext.getInstance().getConfig().setExtensionEnabled(true);
        AptContext.getInstance().getConfig().setJsApiEnabled(true);
        AptContext.getInstance().getConfig().setStrict(true);
        parser.configureHandlers();
        super.init(env);
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public HandlerRegistry getAnnotationParser() {
        return parser;
    }
}
