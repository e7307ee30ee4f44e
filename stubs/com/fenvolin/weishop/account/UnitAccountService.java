package com.fenvolin.weishop.account;

import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.network.api.IAccount;

/**
 * Stand-in for the account bundle's services "unitAccount_service" and "i_account" (sign-in, not rebuilt): signed
 * out until login(), which signs in at once; logout() and dealwithLogout() sign out. The state is the account
 * storage's "sp_key_unit_account_isLogin", which the pages read.
 */
public class UnitAccountService implements IUnitAccountService, IAccount {
    static final String KEY_IS_LOGIN = "sp_key_unit_account_isLogin";

    @Override
    public boolean isLogin() {
        return SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean(KEY_IS_LOGIN, false);
    }

    @Override
    public void login() {
        setLogin(true);
    }

    @Override
    public void dealwithLogout() {
        setLogin(false);
    }

    @Override
    public void logout() {
        setLogin(false);
    }

    private void setLogin(boolean login) {
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putBoolean(KEY_IS_LOGIN, login).apply();
    }
}
