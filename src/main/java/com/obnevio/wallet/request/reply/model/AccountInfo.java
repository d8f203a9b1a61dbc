/*
 * Plain data with no logic; each boolean reads false until set, each String null.
 */
package com.obnevio.wallet.request.reply.model;

/** The wallet account's security settings. */
public class AccountInfo {
    public boolean bindCellPhone;
    public String cellPhone;
    public boolean bindTradePasscode;
    public boolean bindWechat;
    public String wechatNickName;
    public boolean enable2Step;
}
