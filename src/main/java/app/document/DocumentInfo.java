/*
 * Serializable holder for a document's title, identifier, metadata file, storage directory and
 * data location.
 */
package app.document;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class DocumentInfo implements Serializable {

   private File mMetadataFile;
   private File mExternalStorageDirectory;
   private String mTitle;
   private String mGuid;
   /**
    * Kept as a String rather than a Uri: setDataUri stores uri.toString(), getDataUri parses it
    * back into a new Uri on each call, and null passes through unchanged both ways.
    */
   private String mDataUri;

   public Uri getDataUri() {
      if (null == mDataUri) {
         return null;
      }
      return Uri.parse(mDataUri);
   }

   public File getExternalStorageDirectory() {
      return mExternalStorageDirectory;
   }

   public String getGuid() {
      return mGuid;
   }

   public File getMetadataFile() {
      return mMetadataFile;
   }

   public String getTitle() {
      return mTitle;
   }

   public void setDataUri(Uri uri) {
      if (null == uri) {
         mDataUri = null;
      } else {
         mDataUri = uri.toString();
      }
   }

   public void setExternalStorageDirectory(File path) {
      this.mExternalStorageDirectory = path;
   }

   public void setGuid(String mGuid) {
      this.mGuid = mGuid;
   }

   public void setMetadataFile(File mMetadataFile) {
      this.mMetadataFile = mMetadataFile;
   }

   public void setTitle(String title) {
      this.mTitle = title;
   }

}
