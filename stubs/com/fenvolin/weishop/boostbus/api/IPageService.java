package com.fenvolin.weishop.boostbus.api;

import android.app.Activity;

/**
 * Stand-in for the boostbus' IPageService (the host's service "page_service", not in the repository): the pages
 * that are open.
 */
public interface IPageService {
    int getOpenedPageNum();

    /** Whether an open page has this alias. */
    boolean findPage(String alias);

    Activity getTopActivity();
}
