/*
 * Example bundle class whose @Bundle description ExampleStartTest expects in the merged bundle
 * XML.
 */
package com.example.demo;

import com.alibaba.android.dingtalk.bundle.base.IBundle;
import com.alibaba.dingtalk.extension.annotation.Bundle;

@Bundle(description = "示例应用")
public class DemoBundle implements IBundle {
}
