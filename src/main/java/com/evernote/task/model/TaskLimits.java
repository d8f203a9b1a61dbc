/*
 * Carries quota figures parsed from JSON: a code, the currently available task and task-list
 * amounts, and a limit per tier for each. The task-list keys begin with a capital T in JSON while
 * the fields are lowercase, so those SerializedName values must keep that spelling.
 */
package com.evernote.task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskLimits implements Serializable{
    @SerializedName("code") public int code;
    @SerializedName("currentTaskAvailable") public long currentTaskAvailable;
    @SerializedName("taskPayWallPlus") public long taskPayWallPlus;
    @SerializedName("taskPayWallPremium") public long taskPayWallPremium;
    @SerializedName("taskPayWallProfessional") public long taskPayWallProfessional;
    @SerializedName("taskPayWallBasic") public long taskPayWallBasic;
    @SerializedName("currentTaskListAvailable") public long currentTaskListAvailable;
    @SerializedName("TaskListPayWallPlus") public long taskListPayWallPlus;
    @SerializedName("TaskListPayWallPremium") public long taskListPayWallPremium;
    @SerializedName("TaskListPayWallProfessional") public long taskListPayWallProfessional;
    @SerializedName("TaskListPayWallBasic") public long taskListPayWallBasic;
}
