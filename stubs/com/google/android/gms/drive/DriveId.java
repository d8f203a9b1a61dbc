// Stand-in for Google Drive (play-services-drive is not served): the id of a file in Drive, as the picker returns it.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class DriveId implements Parcelable {
    private final String resourceId;

    public DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * The file this id names. Drive itself is not here, so its metadata request answers at once with a result
     * whose status says the API is not connected.
     */
    public DriveFile asDriveFile() {
        return new DriveFile() {
            @Override
            public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
                return PendingResults.immediatePendingResult((MetadataResult) new MetadataResult() {
                    @Override
                    public Metadata getMetadata() {
                        return null;
                    }

                    @Override
                    public Status getStatus() {
                        return new Status(CommonStatusCodes.API_NOT_CONNECTED);
                    }
                });
            }
        };
    }

    @Override
    public String toString() {
        return "DriveId:" + resourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
