/*
 * Callback for a chosen album file, answered later through a ResultCallback.
 */
package album.callback2;

import com.obnevio.album.bean.AlbumFile;

public interface ItemClickListener {
    void onAlbumSelected(AlbumFile albumFile, ResultCallback resultCallback);
}
