package com.fenvolin.weishop.network.api;

/**
 * Stand-in for the network library's IAccount (outside code, not in the repository): the account as the network
 * layer sees it, handed out by Framework.service("i_account").
 */
public interface IAccount {
    void logout();
}
