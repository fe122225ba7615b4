package com.allemex.cygg.mod.pay;

/**
 * The pay ways; an ordinal is the key of its product catalogue, its bit in payWays and the
 * payType of its orders.
 */
public enum PayType {
    google, google1, google2
}
