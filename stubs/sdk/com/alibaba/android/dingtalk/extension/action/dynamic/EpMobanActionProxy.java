package com.alibaba.android.dingtalk.extension.action.dynamic;

import java.util.List;

/**
 * Stand-in for the client SDK's proxy of a dynamic action: a generated subclass answers the values of
 * the action's @Slot methods by key.
 */
public abstract class EpMobanActionProxy<T> {
    private T action;

    public T getAction() {
        return action;
    }

    public void setAction(T action) {
        this.action = action;
    }

    public abstract String getClassId();

    public abstract List<String> getSupportKeys();

    public abstract String getStringValue(String key);

    public abstract Boolean getBoolValue(String key);

    public abstract Integer getIntValue(String key);
}
