// Stand-in for Google Drive (play-services-drive is not served): the metadata of a file in Drive.
package com.google.android.gms.drive;

public abstract class Metadata {

    public abstract DriveId getDriveId();

    public abstract String getAlternateLink();

    public abstract String getTitle();
}
