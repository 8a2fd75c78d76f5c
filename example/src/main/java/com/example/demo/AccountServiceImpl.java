package com.example.demo;

import com.alibaba.android.dingtalk.extension.service.IAccountService;

/** Provided in bundle.xml by hand, without an annotation. */
public class AccountServiceImpl implements IAccountService {
    /**
     * Returns a fixed name, so the example keeps no account state.
     */
    @Override
    public String currentUser() {
        return "demo";
    }
}
