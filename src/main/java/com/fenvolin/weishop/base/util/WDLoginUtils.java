package com.fenvolin.weishop.base.util;

import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.qualator.framework.Framework;

/**
 * Sign-in helpers over the account service ("unitAccount_service").
 */
public final class WDLoginUtils {

    /**
     * Not instantiable. The account service is looked up on each login call.
     */
    private WDLoginUtils() {
    }

    /**
     * Opens the sign-in of the account service.
     */
    public static void login() {
        ((IUnitAccountService) Framework.service("unitAccount_service")).login();
    }
}
