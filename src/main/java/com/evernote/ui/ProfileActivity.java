/*
 * Shows the signed-in account's profile so the user can edit the display name and replace the
 * avatar with a camera shot or a single album image. The camera and album pickers return through
 * onActivityResult, which starts ProfilePhotoTask on the thread pool and sets uploading. Editing
 * the name sets changed. Both flags decide whether the toolbar shows save and whether leaving asks
 * for confirmation. saveProfile then runs ProfileUsernameTask, or sets saveWhenReady while an
 * upload is running and photoBitmap is still null. The camera output Uri and the typed name go
 * into the instance state so they survive recreation.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;
import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ProfileActivity extends EvernoteActivity implements AvatarImageView.ImageLoadedListener {
    protected static final Logger2 LOGGER = new Logger2("ProfileActivity", null);

    /**
     * Read from the launching intent's EXTRA_GA_TRACKER_CATEGORY extra, falling back to "account"
     * when the extra is absent.
     */
    protected String gaTrackerCategory;
    /**
     * Source image that compressAndUploadPhoto encodes. It must be non-null before that method
     * runs, and saveProfile treats null during an upload as "photo not ready yet".
     */
    protected Bitmap photoBitmap;

    private TextView avatarEmptyState;
    protected AvatarImageView avatarView;
    private MaterialProgressSpinner progressSpinner;
    protected EditText fullNameEdit;
    protected TextView fullNameView;
    private TextView emailView;
    protected LinearLayout photoPickLayout;
    protected View profileOverlay;
    private Uri photoUri;
    PluralFormatter helper;
    private Toolbar toolbar;
    protected ProgressDialog progressDialog;
    /**
     * Set by saveProfile when the save has to wait because an upload is running but photoBitmap is
     * still null.
     */
    protected boolean saveWhenReady = false;
    /**
     * Flips to true on the first edit of the name field and is never cleared in this class. It
     * drives save-button visibility, the back-press confirmation and whether saveProfile does any
     * work.
     */
    protected boolean changed = false;
    /**
     * Set once the window detaches, so saveProfile stops showing the progress dialog on a window
     * that is going away.
     */
    protected boolean destroyed = false;
    /**
     * Set true when a picked photo starts processing in onActivityResult. Together with changed,
     * it decides whether save is offered.
     */
    private boolean uploading = false;

    private boolean canResolveIntent(Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }

    /**
     * The capture intent is built without an output Uri so it can also be used by
     * canResolveIntent. takePhoto adds EXTRA_OUTPUT only just before launching it.
     */
    private Intent createImageCaptureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    private Intent createAlbumIntent() {
        // EXTRA_MAX_COUNT of 1 limits the album to one selection, which matches onActivityResult
        // reading only the first checked image.
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        return intent;
    }

    /**
     * Has three outcomes. With nothing changed and nothing uploading, it just finishes. While an
     * upload is running and photoBitmap is still null, it only shows the dialog and records
     * saveWhenReady. Otherwise it starts the name task.
     */
    protected void saveProfile() {
        if (uploading || changed) {
            if (!isFinishing() && !destroyed) {
                // The dialog is skipped when the activity is finishing or its window has detached.
                progressDialog.show();
            }

            if (uploading && photoBitmap == null) {
                saveWhenReady = true;
                return;
            } else {
                new GenericAsyncTask<>(new ProfileUsernameTask(this)).execute(null);
            }
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 as the enter animation means the screen underneath appears without animation
        // while this one shrinks and fades out.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    /**
     * Reveals the avatar view and removes the camera icon, the empty-state text and the loading
     * spinner. The spinner is stopped before it is hidden so it does not keep animating off
     * screen.
     */
    public void showAvatarPlaceholder() {
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        avatarEmptyState.setVisibility(View.GONE);
        progressSpinner.stop();
        progressSpinner.setVisibility(View.GONE);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void takePhoto() {
        // We require camera permission
        PermissionManager permission = PermissionManager.get();
        Permission camera = Permission.CAMERA;
        // Without camera permission, it asks for it and returns. onRequestPermissionsResult calls
        // takePhoto again on a grant, so this check runs a second time.
        if (!permission.isGranted(camera)) {
            PermissionManager.get().requestPermissionAsyncInActivity(camera, this);
            return;
        }

        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);

        try {
            Intent takePhotoIntent = createImageCaptureIntent();

            if (canResolveIntent(takePhotoIntent)) {
                // The temporary Uri is kept in photoUri because the camera writes to it.
                // onActivityResult reads it back for request code 1, and onSaveInstanceState
                // preserves it if the activity is recreated meanwhile.
                photoUri = NetworkUtils.createTempUri(true);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 1 marks a camera result in onActivityResult.
                startActivityForResult(takePhotoIntent, 1);
            } else {
                ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            }
        } catch (Exception e) {
            LOGGER.error("could not create file for picture", e);
            ToastUtils.showResourceAtGravity(R.string.pic_upload_error, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
        }
    }


    protected void pickPhotoFromGallery() {
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        // Request code 2 marks an album result in onActivityResult.
        startActivityForResult(createAlbumIntent(), 2);
    }

    /**
     * Re-encodes photoBitmap as JPEG, starting at quality 100. After each failed updateAvatar call
     * it retries 10 points lower, up to ten attempts. It runs on whichever thread calls it and
     * lets the exception escape, so the caller must handle the failure.
     */
    protected void compressAndUploadPhoto() {
        // Stops any avatar load already under way before a new image is sent.
        avatarView.cancelLoad();
        int compression = 100;
        ByteArrayOutputStream bytes;
        boolean uploaded;
        do {
            bytes = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, compression, bytes);

            // lower the JPEG quality by 10
            compression -= 10;
            uploaded = getAccount().identities().updateAvatar(bytes.toByteArray());
        } while (!uploaded && compression >= 10);
        // The loop stops once an upload succeeds or quality would drop below 10; the error is
        // raised only when every try from 100 down to 10 failed.
        if (!uploaded) {
            throw new RuntimeException("Photo too big");
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers are ignored, and the overlay stays as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2:
            case 1: {
                // Hides the picker sheet and its dimming overlay before processing starts.
                profileOverlay.setVisibility(View.GONE);
                photoPickLayout.setVisibility(View.GONE);
                // Camera results use the Uri this activity supplied, because the camera writes to
                // EXTRA_OUTPUT. Album results start from the returned data Uri.
                Uri selectedImage = requestCode == 1 ? photoUri : data.getData();
                if (requestCode == 2) {
                    // For the album, the first checked AlbumFile's display name, parsed as a Uri,
                    // replaces the data Uri. When the list is empty or the name is null, the data
                    // Uri is kept.
                    ArrayList<AlbumFile> pathList = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (pathList != null && pathList.size() > 0) {
                        AlbumFile albumFile = pathList.get(0);
                        if (albumFile != null && albumFile.getDisplayName() != null) {
                            selectedImage = Uri.parse(albumFile.getDisplayName());
                        }
                    }
                }
                // When no image Uri was found, nothing is uploaded and the spinner stays hidden.
                if (selectedImage != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.start();
                    uploading = true;
                    // Refreshing the action bar re-runs onPrepareOptionsMenu, so save becomes
                    // visible now that uploading is true.
                    refreshActionBar();
                    new GenericAsyncTask<>(new ProfilePhotoTask(this, selectedImage)).execute(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
            case 8290: {
                PermissionExplanationActivity.ExplanationType explanationType = (PermissionExplanationActivity.ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the photo picker first if it is open. Otherwise it leaves immediately when
        // nothing was edited, or asks whether to save or discard the edits.
        boolean photoDialog = profileOverlay.getVisibility() != View.GONE;
        if (photoDialog) {
            photoPickLayout.setVisibility(View.GONE);
            profileOverlay.setVisibility(View.GONE);
        } else if (!changed) {
            finish();
        } else {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.profile_are_you_sure_title)
                    .setMessage(R.string.profile_are_you_sure_body)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveProfile();
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        // Finishes before any account data is read, because everything below calls
        // getAccount().info().
        if (!Global2.accountManager().isLoggedIn()) {
            LOGGER.error("ProfileActivity: not logged in", null);
            finish();
            return;
        }

        // Stored in helper; this class does not read it again.
        helper = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();

        if (savedInstanceState != null) {
            // Restores the camera output Uri in case the activity was recreated while the camera
            // app was open.
            photoUri = savedInstanceState.getParcelable("imageUri");
        }

        gaTrackerCategory = getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        if (gaTrackerCategory == null) {
            gaTrackerCategory = "account";
        }

        fullNameView = (TextView) findViewById(R.id.full_name_view);
        fullNameEdit = (EditText) findViewById(R.id.full_name_edit);
        emailView = (TextView) findViewById(R.id.email_view);
        avatarEmptyState = (TextView) findViewById(R.id.avatar_empty_state);
        progressSpinner = (MaterialProgressSpinner) findViewById(R.id.progress_spinner);
        avatarView = (AvatarImageView) findViewById(R.id.avatar_view);
        profileOverlay = findViewById(R.id.profile_overlay);
        photoPickLayout = (LinearLayout) findViewById(R.id.photo_pick_layout);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_uploading));
        progressSpinner.setRepeat(true);

        // Initialize the fields
        String username = getAccount().info().getUsername();
        // Picks the starting name. After recreation the typed text wins, defaulting to an empty
        // string. Otherwise the account's full name is used when non-empty, and the username is
        // the fallback.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("EXTRA_NAME", "");
        } else {
            if (!TextUtils.isEmpty(getAccount().info().getFullName())) {
                username = getAccount().info().getFullName();
            }
        }
        fullNameView.setText(username);
        // The edit text is filled before the TextWatcher is attached further down, so this initial
        // value does not mark the profile as changed.
        fullNameEdit.setText(username);
        if (!TextUtils.isEmpty(getAccount().info().getEmail())) {
            emailView.setText(getAccount().info().getEmail());
        } else {
            emailView.setText("");
        }

        avatarView.setImageLoadedListener(this);

        // A photoLastUpdated of 0 means no stored photo, so the camera icon stays and no load
        // starts. Otherwise the spinner runs while the photo URL loads at the extra-large avatar
        // width.
        if (getAccount().info().getPhotoLastUpdated() != 0) {
            progressSpinner.start();
            progressSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
            avatarView.loadUrlWithSize(getAccount().info().getPhotoUrl(), AvatarSize.XLARGE.getWidthPx());
        }

        profileOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the picker sheet dismiss it. Returning true consumes every touch
                // on the overlay, so views beneath it never receive one while it is shown.
                if (!ViewUtils.isPointInView(photoPickLayout, (int) event.getX(), (int) event.getY())) {
                    photoPickLayout.setVisibility(View.GONE);
                    profileOverlay.setVisibility(View.GONE);
                }

                return true;
            }
        });

        // If we can't resolve the existing intents, we can't provide a click listener.
        boolean disableTaps = !canResolveIntent(createAlbumIntent()) && !canResolveIntent(createImageCaptureIntent());
        if (disableTaps) {
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        } else {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboardFromActivity(ProfileActivity.this);
                    profileOverlay.setVisibility(View.VISIBLE);
                    photoPickLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        fullNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every edit into the read-only name view. changed and the action-bar
                // refresh are applied only on the first edit.
                fullNameView.setText(s.toString());
                if (!changed) {
                    changed = true;
                    refreshActionBar();
                }
            }
        });

        View takePhoto = findViewById(R.id.take_photo);
        if (canResolveIntent(createImageCaptureIntent())) {
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
        } else {
            takePhoto.setVisibility(View.GONE);
        }

        View selectPhoto = findViewById(R.id.choose_from_photos);
        if (canResolveIntent(createAlbumIntent())) {
            selectPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPhotoFromGallery();
                }
            });
        } else {
            selectPhoto.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewCompat.setElevation(toolbar, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checked by saveProfile before it shows the progress dialog.
        destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {
            case R.id.save:
                saveProfile();
                return true;
            default:
        }

        return super.onOptionsItemSelected(i);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the toolbar's own menu is adjusted. Returning false for any other menu keeps it
        // from being shown.
        if (menu != null && getToolbar() != null && getToolbar().getMenu() == menu) {
            MenuItem save = menu.findItem(R.id.save);
            if (save != null) {
                // Save is offered only while a photo is uploading or the name has been edited.
                save.setVisible(uploading || changed);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a camera grant is acted on. Denials and other permissions fall through without any
        // message.
        switch (PermissionManager.get().resultFor(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                // We got permission to access camera, let's continue
                takePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current text is saved under EXTRA_NAME, which onCreate prefers over the account
        // values after recreation.
        outState.putString("EXTRA_NAME", fullNameEdit.getText().toString());
        // The Uri is written only when a camera capture has been started.
        if (photoUri != null) {
            outState.putParcelable("imageUri", photoUri);
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.user_profile;
    }
}
