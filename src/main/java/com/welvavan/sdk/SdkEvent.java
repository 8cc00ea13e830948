package com.welvavan.sdk;

/**
 * The event class under which the SDK's messages are sent through EventNotifyCenter.
 */
public class SdkEvent {
}
