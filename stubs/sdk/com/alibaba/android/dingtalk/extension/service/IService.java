package com.alibaba.android.dingtalk.extension.service;

/**
 * Stand-in for the client SDK's service base type: every @Service interface or class extends it.
 */
public interface IService {
}
