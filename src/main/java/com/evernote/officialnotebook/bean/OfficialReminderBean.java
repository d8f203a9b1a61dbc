/*
 * Gson-mapped, serializable flag for opening the home drawer; @Keep keeps it through shrinking for
 * reflection.
 */
package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class OfficialReminderBean implements Serializable {

    @SerializedName("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer = false;
}
