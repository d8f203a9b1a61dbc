package com.obnevio.discoveryinxiang.model;

import com.obnevio.library.bean.CommonResponse;

import java.util.List;

/**
 * One page of the discovery feed: banners, notes and card holders.
 */
public class NoteFeedsModel {

    public CommonResponse commonResponse;
    public List<NoteFeedsBannerInfo> banner;
    public List<NoteFeedsItem> quateLin;
    public List<CardGroupInfo> cardHolder;
    public NotePagination notePagination;
    public boolean hasMoreCardHolder;
}
