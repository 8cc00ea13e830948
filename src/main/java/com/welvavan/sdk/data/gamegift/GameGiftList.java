/*
 * Gson reply with BaseInfo's fields and the gift bags in data.
 */
package com.welvavan.sdk.data.gamegift;

import com.welvavan.sdk.module.BaseInfo;

import java.util.List;

public class GameGiftList extends BaseInfo {
    public List<GameGiftInfo> data;
}
