/*
 * Plain mutable holder of eight boolean switches, each false until its setter runs. It does no
 * validation and no synchronization, so a handler sees whatever was last set, and the switches
 * must be set before any handler reads them.
 */
package com.alibaba.android.dingtalk.extension.apt;

/**
 * Switches of the processor, set by the processor that starts the run (or by a caller before it
 * starts) and read by the handlers.
 */
public class AptConfig {
    /**
     * These fields are written only through the setters below, and nothing resets them, so one
     * instance keeps its values for as long as it is held.
     */
    private boolean serviceEnabled;
    private boolean exportEnabled;
    private boolean eventEnabled;
    private boolean extensionEnabled;
    private boolean jsApiEnabled;
    private boolean registerPluginEnabled;
    private boolean warningEnabled;
    private boolean strict;

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    public void setEventEnabled(boolean eventEnabled) {
        this.eventEnabled = eventEnabled;
    }

    public boolean isExtensionEnabled() {
        return extensionEnabled;
    }

    public void setExtensionEnabled(boolean extensionEnabled) {
        this.extensionEnabled = extensionEnabled;
    }

    public void setJsApiEnabled(boolean jsApiEnabled) {
        this.jsApiEnabled = jsApiEnabled;
    }

    public boolean isRegisterPluginEnabled() {
        return registerPluginEnabled;
    }

    public void setRegisterPluginEnabled(boolean registerPluginEnabled) {
        this.registerPluginEnabled = registerPluginEnabled;
    }

    public boolean isWarningEnabled() {
        return warningEnabled;
    }

    public void setWarningEnabled(boolean warningEnabled) {
        this.warningEnabled = warningEnabled;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
