package com.fenvolin.weishop.account.api;

/**
 * Stand-in for the account bundle's IUnitAccountService (the host's service "unitAccount_service", not in the
 * repository): sign-in state, sign-in and the handling of a sign-out.
 */
public interface IUnitAccountService {
    boolean isLogin();

    void login();

    void dealwithLogout();
}
