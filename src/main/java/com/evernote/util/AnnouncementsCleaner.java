/*
 * Deletes the announcements folder under the app's base storage path if it exists; a
 * FileNotFoundException from the recursive delete is logged through the upgrader's logger and not
 * rethrown.
 */
package com.evernote.util;

import java.io.File;
import java.io.FileNotFoundException;

class AnnouncementsCleaner implements Runnable {
    AnnouncementsCleaner() {
    }

    @Override
    public void run() {
        try {
            File dir = new File(Global.file().getBasePath() + "/announcements");
            if (dir.exists()) {
                AppUpgrader.log.info("deleteAnnouncementsDirectoryIfExist() path = " + dir.getPath(), null);
                FileUtils.deleteRecursively(dir);
            }
        } catch (FileNotFoundException e) {
            AppUpgrader.log.info("Failed to delete annoucements dir", e);
        }
    }
}
