/*
 * Example extension holder: an abstract page declaring one extension point, demoToolbar, whose
 * items implement ToolbarItem and expose a label. The holder value repeats the class's own
 * qualified name.
 */
package com.example.demo;

import com.alibaba.dingtalk.extension.annotation.ExtensionHolder;
import com.alibaba.dingtalk.extension.annotation.ExtensionPoint;
import java.util.List;

@ExtensionHolder("com.example.demo.DemoPage")
public abstract class DemoPage {

    @ExtensionPoint(value = "demoToolbar", description = "toolbar items of the demo page")
    public abstract List<? extends ToolbarItem> toolbarItems();

    public interface ToolbarItem {
        String label();
    }
}
