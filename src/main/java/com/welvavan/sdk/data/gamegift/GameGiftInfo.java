package com.welvavan.sdk.data.gamegift;

/**
 * A gift bag of the game. collectionStatus: 0 condition not met, 1 can be claimed, 2 claimed, when
 * redeemCode and exchangeMethod hold the user's code.
 */
public class GameGiftInfo {
    public long id;
    public String gameName;
    public String giftName;
    public String collectionTime;
    public String detail;
    /**
     * A reply without collectionStatus leaves 0, which reads as condition not met.
     */
    public int collectionStatus;
    public String collectionCondition;
    public int remain;
    public String redeemCode;
    public String exchangeMethod;
}
