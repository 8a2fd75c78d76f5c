/*
 * Example service interface exported and declared as demo.greeting; the merged bundle records
 * GreetingServiceImpl as providing it.
 */
package com.example.demo;

import com.alibaba.android.dingtalk.extension.service.IService;
import com.alibaba.dingtalk.extension.annotation.Export;
import com.alibaba.dingtalk.extension.annotation.Service;

@Export
@Service("demo.greeting")
public interface IGreetingService extends IService {
    String greet(String name);
}
