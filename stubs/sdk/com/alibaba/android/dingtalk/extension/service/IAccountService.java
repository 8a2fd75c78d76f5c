package com.alibaba.android.dingtalk.extension.service;

/**
 * Stand-in for a service the client SDK declares (declared-services of its bundle.xml), for modules
 * to provide.
 */
public interface IAccountService extends IService {
    String currentUser();
}
