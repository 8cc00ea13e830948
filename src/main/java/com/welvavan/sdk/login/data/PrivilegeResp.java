/*
 * A member level and its list of named, described privileges; Privilege is Serializable so the
 * list serializes with it.
 */
package com.welvavan.sdk.login.data;

import com.welvavan.sdk.module.BaseInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The privileges that the user's member level gives.
 */
public class PrivilegeResp extends BaseInfo implements Serializable {
    public int level;
    public List<Privilege> privileges;

    public static class Privilege implements Serializable {
        public String name;
        public String desc;
    }
}
