package com.example.demo;

import com.alibaba.dingtalk.extension.annotation.ExportActivity;

/**
 * Two URIs are exported for this one activity, sharing one description.
 */
@ExportActivity(uri = {"demo://home", "demo://home/detail"}, description = "home page")
public class HomeActivity {
}
