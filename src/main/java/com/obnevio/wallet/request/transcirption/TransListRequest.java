package com.obnevio.wallet.request.transcirption;

/** A page of the voice service's lists: pageToken is null for the first page, else the token the last page gave. */
public class TransListRequest {
    public int pageSize;
    public int requestType;
    public String pageToken;
}
