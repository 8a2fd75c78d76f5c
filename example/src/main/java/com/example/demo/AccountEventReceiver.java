/*
 * Declares a receiver for the account.login and account.logout events, marked sync.
 */
package com.example.demo;

import com.alibaba.dingtalk.extension.annotation.Event;

@Event(event = {"account.login", "account.logout"}, sync = true)
public class AccountEventReceiver {
}
