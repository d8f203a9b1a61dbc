package app.folder;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Keeps the working folders in the app's files, each named by a random UUID, so old ones can be
 * recognised and deleted.
 */
public class ContextFolderManager implements FolderManager {
    private final Context context;

    public ContextFolderManager(Context context) {
        this.context = context;
    }

    @Override
    public File getRootFolder() {
        File root = new File(context.getFilesDir(), "markup");
        root.mkdirs();
        return root;
    }

    @Override
    public File getDirectory() {
        File directory = new File(getRootFolder(), UUID.randomUUID().toString());
        directory.mkdirs();
        return directory;
    }
}
