/*
 * Example service registered as demo.greeting.impl for target demo.greeting; greet prefixes "hello
 * ", so a null name gives "hello null".
 */
package com.example.demo;

import com.alibaba.dingtalk.extension.annotation.Service;

@Service(value = "demo.greeting.impl", target = "demo.greeting")
public class GreetingServiceImpl implements IGreetingService {
    @Override
    public String greet(String name) {
        return "hello " + name;
    }
}
