/*
 * Wraps the account's security settings as one AccountInfo in account.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.AccountInfo;

public class GetAccountInfoReply {
    public AccountInfo account;
}
