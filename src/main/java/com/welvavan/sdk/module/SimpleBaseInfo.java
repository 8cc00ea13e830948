package com.welvavan.sdk.module;

/**
 * A reply that carries nothing beyond its status and message.
 */
public class SimpleBaseInfo extends BaseInfo {
}
