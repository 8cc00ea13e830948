package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

/**
 * How to reach customer service.
 */
public class ContactBean extends BaseInfo {
    /**
     * Null when the reply has no text field.
     */
    public String text;
}
