package com.obnevio.wallet.request.param;

/**
 * The body of /third/wallet/orders/v1/list: which page of the user's orders, newest first.
 */
public class ListOrdersRequest {

    public CommonParams commonParams = new CommonParams();

    public static class CommonParams {
        /** 1-based. */
        public int pageNumber = 1;
        public int pageSize;
    }
}
