package com.fenvolin.weishop.network;

/**
 * Stand-in for the network bundle's HTTP methods (outside code, not in the repository); the files name GET.
 */
public enum HttpMethod {
    GET
}
