/*
 * Gson reply carrying a claimed gift bag's code and how to use it.
 */
package com.welvavan.sdk.data.gamegift;

import com.welvavan.sdk.module.BaseInfo;

public class GiftRedeemCode extends BaseInfo {
    public String redeemCode;
    public String exchangeMethod;
}
