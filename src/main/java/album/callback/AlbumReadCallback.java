/*
 * Starts a background media read and passes the folders and checked files it produces on to an
 * album presenter. If the presenter is null, the result is dropped.
 */
package album.callback;

import android.content.Context;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.data.MediaReadParams;
import com.obnevio.album.data.MediaReadTask;
import com.obnevio.album.mvp.AlbumPresenter;

import java.util.ArrayList;

public class AlbumReadCallback implements MediaReadTask.Callback {
    private AlbumPresenter presenter;

    public AlbumReadCallback(AlbumPresenter albumPresenter) {
        this.presenter = albumPresenter;
    }

    public void loadMedia(Context context) {
        // This object is passed as the task's callback, so the result of each call arrives in
        // onMediaReady.
        new MediaReadTask(2, null, new MediaReadParams(context, null, null, null, false), this).execute(new Void[0]);
    }

    public void onMediaReady(ArrayList<AlbumFolder> folders, ArrayList<AlbumFile> checkedFiles) {
        AlbumPresenter albumPresenter = this.presenter;
        if (albumPresenter != null) {
            albumPresenter.onMediaLoaded(folders, checkedFiles);
        }
    }
}
