/*
 * Example JS subject for demo.location; a DemoLocationSubject$$Generated subclass is compiled for
 * it.
 */
package com.example.demo;

import com.alibaba.dingtalk.extension.annotation.JSSubject;

@JSSubject("demo.location")
public class DemoLocationSubject {
}
