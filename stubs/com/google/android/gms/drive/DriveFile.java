// Stand-in for Google Drive (play-services-drive is not served): a file in Drive.
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
}
