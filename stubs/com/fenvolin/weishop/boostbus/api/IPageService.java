package com.fenvolin.weishop.boostbus.api;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for the boostbus' IPageService (the host's service "page_service", not in the repository): the pages
 * that are open.
 */
public interface IPageService {
    int getOpenedPageNum();

    /** Whether an open page has this alias. */
    boolean findPage(String alias);

    Activity getTopActivity();

    /** Whether a page of the manifest has this alias. */
    boolean hasConfig(String alias);

    /** The aliases of the manifest's pages. */
    List<String> getAllAliasNames();
}
