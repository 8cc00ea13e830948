package com.welvavan.sdk.login.user;

import com.welvavan.sdk.module.BaseInfo;

/**
 * Reply to sending an SMS code: countTime is how long, in milliseconds, until another may be sent.
 */
public class VCodeResult extends BaseInfo {
    /**
     * For example, 60000 means a minute must pass before another code can be sent.
     */
    public int countTime;
}
