package com.obnevio.album.mvp;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.ArrayList;

/** The album screen: it shows the folders that the media read found. */
public interface AlbumPresenter {

    /** folders: all media first, then one folder per bucket; checkedFiles: the found files that are picked. */
    void onMediaLoaded(ArrayList<AlbumFolder> folders, ArrayList<AlbumFile> checkedFiles);
}
