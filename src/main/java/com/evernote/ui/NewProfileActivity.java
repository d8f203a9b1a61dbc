/*
 * Lets the signed-in user edit their profile nickname, introduction and avatar. onCreate fills the
 * fields from the intent, saved state or DiscoveryUtils, and records the starting nickname and
 * introduction as a baseline. Once the views are filled, the edit watchers set dirty, which makes
 * the save item visible. A new avatar comes from the camera (request 1) or the album picker
 * (request 2) and is loaded in the background by ProfilePhotoLoader. Saving runs uploadAvatar,
 * which posts the bitmap as multipart form data when one exists, then always reaches
 * submitProfile, which sends only the changed fields and finishes on success.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.FileUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends EvernoteActivity {

    protected static final Logger2 LOG = new Logger2("NewProfileActivity", null);
    private TextView avatarEmptyView;
    /**
     * Set by the first text change in either edit field after onCreate has filled them. It drives
     * the save item's visibility and the unsaved-changes dialog.
     */
    protected boolean dirty;
    protected EditText fullNameEdit;
    protected TextView fullNameView;
    private TextView emailView;
    protected EditText introEdit;
    /**
     * Set when save is pressed while a picked image has no bitmap yet; no upload starts in that
     * case.
     */
    protected boolean pendingSave;
    private Toolbar toolbar;
    /**
     * Becomes true as soon as a camera or album result gives a URI, before the bitmap has loaded.
     */
    private boolean imagePicked;
    /**
     * Read by uploadAvatar. When imagePicked is true and this is still null, save sets pendingSave
     * instead of uploading.
     */
    protected Bitmap avatarBitmap;
    /**
     * Set in onDetachedFromWindow so that save does not show the progress dialog after the window
     * is gone.
     */
    protected boolean detached;
    protected AvatarImageView avatarView;
    protected View profileOverlay;
    protected LinearLayout photoPickLayout;
    /**
     * Output target handed to the camera app, which returns no URI of its own. It is kept in the
     * saved state so a result arriving after recreation still finds the file.
     */
    private Uri imageUri;
    protected ProgressDialog uploadingDialog;

    private MaterialProgressSpinner progressSpinner;
    /**
     * Baselines compared against the trimmed edit text in submitProfile to decide which fields
     * count as changed.
     */
    private String originalNickname;
    private String originalIntro;


    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * With no bitmap, this goes straight to submitProfile(null) so the text changes are still
     * sent. Otherwise it writes the bitmap to a PNG file, posts it, and calls submitProfile from
     * the OkHttp callback on either outcome; those callbacks run on an OkHttp worker thread.
     */
    protected void  uploadAvatar() {
        Bitmap selectedBitmap = avatarBitmap;
        if (null != selectedBitmap) {
            File selectedImage = FileUtils.saveBitmapAsPng(false, this, "file.png", selectedBitmap);

            // If the account lookup throws, the token stays empty and the request is still sent
            // with an empty auth header.
            String token = "";
            try {
                token = com.evernote.util.Global2.accountManager().getAccount().info().getAuthToken();
            } catch (Exception e) {
                LOG.log("Got Exception in doPost while building request", e);
            }
            // Metadata about the file, sent as a JSON string in the serviceData form field next to
            // the file part.
            JSONObject serviceData = new JSONObject();
            try {
                serviceData.put("type", 1);
                serviceData.put("mime", "image/png");
                serviceData.put("extension", "png");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody newRequestBody = RequestBody.create(MediaType.parse("image/*"), selectedImage);
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            MultipartBody multipartBody = multipartBuilder
                    .setType(MultipartBody.FORM)
                    .addPart(MultipartBody.Part.createFormData("file", selectedImage.getName(), newRequestBody))
                    .addFormDataPart("serviceType", "3")
                    .addFormDataPart("serviceData", serviceData.toString())
                    .build();

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            // The endpoint is built from the account's service URL, so it follows whichever
            // service that account belongs to.
            String url = this.getAccount().info().getServiceUrl() + "/files/common-services/uploaded/single";
            requestBuilder.url(url);
            requestBuilder.header("auth", token);
            requestBuilder.method("POST", multipartBody);

            okhttp3.Request request = requestBuilder.build();
            final OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // With no body, this returns before either submitProfile or the temp-file
                    // delete runs.
                    if (response.body() == null) {
                        return;
                    }
                    String result = response.body().string();
                    LOG.debug("Upload Img success. " + result, null);
                    String url = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns an empty string when the key is missing, and a parse
                        // failure leaves url null. Either way submitProfile sees an empty URL and
                        // sends isAvatarUrlSet false.
                        url = jsonObject.optString("publicAccessUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LOG.debug("Upload Img url : " + url, null);
                    submitProfile(url);
                    // submitProfile only enqueues its request, so the temp file is deleted right
                    // after the profile call is queued.
                    LOG.log("Temp Img file is del : " + selectedImage.delete(),null);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.log("Upload Img failed. " + e.getMessage(),null);
                    LOG.log("Temp Img file is del : " + selectedImage.delete(),null);
                    // An upload failure still submits the text changes, just without an avatar
                    // URL.
                    submitProfile(null);
                }
            });
        } else {
            submitProfile(null);
        }
    }

    /**
     * Builds a JSON body that carries a field only when it differs from its baseline, with a
     * matching is*Set flag in every case. For example, original "Ann" and edit text " Ann " trim
     * to equal values, so nickname is left out and isNicknameSet is false. TextUtils.equals also
     * treats two nulls as equal.
     */
    private void submitProfile(String url) {
        String token = "";
        try {
            token = com.evernote.util.Global2.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOG.log("Got Exception in doPost while building request", e);
        }
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.equals(originalNickname, fullNameEdit.getText().toString().trim())) {
                params.put("nickname", fullNameEdit.getText().toString().trim());
                params.put("isNicknameSet", true);
            } else {
                params.put("isNicknameSet", false);
            }
            if (!TextUtils.equals(originalIntro, introEdit.getText().toString().trim())) {
                params.put("introduction", introEdit.getText().toString().trim());
                params.put("isIntroductionSet", true);
            }else {
                params.put("isIntroductionSet", false);
            }
            // A null or empty URL (no image, or a failed or unparseable upload) sends
            // isAvatarUrlSet false.
            if (!TextUtils.isEmpty(url)) {
                params.put("avatarUrl", url);
                params.put("isAvatarUrlSet", true);
            }else {
                params.put("isAvatarUrlSet", false);
            }
            // The background image is never changed from this screen.
            params.put("isBackgroundImageUrlSet", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest2 request = HttpClient.getInstance().newRequest();
        request.jsonBody(params);
        request.header("auth", token);
        String profileUrl = this.getAccount().info().getServiceUrl() + "/third/profile/public/restful/public-user-profile";
        request.url(profileUrl);

        // The final copy lets the callback see which avatar URL was actually submitted.
        final String finalUrl = url;
        request.enqueue(new HttpCallback2() {

            @Override
            public void onFailure(int statusCode, String response) {
                // The progress dialog is dismissed on failure as well as on success, and on
                // failure the screen stays open so the user can save again.
                uploadingDialog.dismiss();
                // A 400 status gets its own message about the nickname or introduction; any other
                // failure shows the generic profile error.
                if (statusCode == 400) {
                    ToastUtils.showResourceAtGravity(R.string.modify_nickname_or_intro, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                } else {
                    ToastUtils.showResourceAtGravity(R.string.profile_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                }
                LOG.debug("public-user-profile : onFailure " + response, null);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                uploadingDialog.dismiss();
                LOG.debug("public-user-profile : onSuccess " + response, null);
                // When a new avatar URL was accepted, it is written into the locally stored user
                // info together with the current user id.
                if (!TextUtils.isEmpty(finalUrl)) {
                    CommonUserInfo commonUserInfo = DiscoveryUtils.getInstance().getUserInfo();
                    commonUserInfo.avatarUrl = finalUrl;
                    commonUserInfo.userId = getAccount().getUserId();
                    DiscoveryUtils.getInstance().saveUserInfo(commonUserInfo);
                }
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called from Glide's success callback; it swaps the empty state and camera icon for the
     * loaded avatar and stops the spinner.
     */
    public void showLoadedAvatar() {
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        avatarEmptyView.setVisibility(View.GONE);
        progressSpinner.stop();
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Returns true when some installed activity handles the intent. onCreate uses this to decide
     * which photo sources to offer.
     */
    private boolean canResolve(Intent paramIntent)
    {
        return paramIntent.resolveActivity(getPackageManager()) != null;
    }

    @Override
    public Toolbar getToolbar()
    {
        return toolbar;
    }

    private Intent createAlbumIntent()
    {
        Intent localIntent = new Intent(this, AlbumActivity.class);
        // Limits the album picker to a single image; its result returns under request code 2.
        localIntent.putExtra("EXTRA_MAX_COUNT", 1);
        return localIntent;
    }

    private Intent createCameraIntent()
    {
        // Standard image-capture action; its result returns under request code 1.
        return new Intent("android.media.action.IMAGE_CAPTURE");
    }

    /**
     * Without the CAMERA permission, this requests it and returns. onRequestPermissionsResult
     * calls takePhoto again once the permission is granted.
     */
    protected void takePhoto()
    {
        PermissionManager permmgr = PermissionManager.get();
        Permission perm = Permission.CAMERA;
        if (!permmgr.isGranted(perm))
        {
            PermissionManager.get().requestPermissionInActivity(perm, this);
            return;
        }

        // Registers a pin-lock bonus for this flow before leaving the app for the camera.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);
        try
        {
            Intent localIntent = createCameraIntent();
            if (canResolve(localIntent))
            {
                // The output URI is created before launch and kept in imageUri, because
                // onActivityResult reads it from there rather than from the result intent.
                imageUri = NetworkUtils.createImageUri(true);
                localIntent.putExtra("output", imageUri);
                startActivityForResult(localIntent, 1);
                return;
            }
            ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            return;
        }
        catch (Exception localException)
        {
            // Any exception from creating the URI or launching the camera ends with a toast
            // instead of a crash.
            LOG.log("could not create file for picture", localException);
            ToastUtils.showResourceAtGravity(R.string.pic_upload_error, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
        }
    }

    protected void pickFromGallery()
    {
        // Registers the gallery pin-lock bonus before opening the album picker.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        startActivityForResult(createAlbumIntent(), 2);
    }

    public void onActionBarHomeIconClicked()
    {
        // Routed through onBackPressed so the home icon also closes the picker overlay or asks
        // about unsaved edits.
        onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);
        // Without a logged-in account, the activity finishes and returns before any view is bound.
        if (!com.evernote.util.Global2.accountManager().isLoggedIn()){
            LOG.log("ProfileActivity: not logged in", null);
            finish();
            return;
        }

        ComponentLocator
                .INSTANCE
                .find(this, PluralFormatterProvider.class)
                .getFormatter();

        if (savedInstanceState != null)
        {
            // Restores the camera output URI saved in onSaveInstanceState.
            imageUri = ((Uri)savedInstanceState.getParcelable("imageUri"));
        }
        getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        fullNameView = ((TextView)findViewById(R.id.full_name_view));
        fullNameEdit = ((EditText)findViewById(R.id.full_name_edit));

        introEdit = ((EditText)findViewById(R.id.self_intro_edit));
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the introduction at 50 characters. For example, pasting 60 characters keeps
                // the first 50. The setText call fires this watcher again, but the text is then
                // exactly 50 characters, so it stops there, and setSelection moves the cursor to
                // the end.
                if (s.toString().length() > 50){
                    introEdit.setText(s.toString().substring(0, 50));
                    introEdit.setSelection(50);
                }
            }
        });


        emailView = (TextView)findViewById(R.id.email_view);
        avatarEmptyView = (TextView)findViewById(R.id.avatar_empty_state);
        progressSpinner = ((MaterialProgressSpinner)findViewById(R.id.progress_spinner));
        avatarView = ((AvatarImageView)findViewById(R.id.avatar_view));
        profileOverlay = findViewById(R.id.profile_overlay);

        photoPickLayout = ((LinearLayout)findViewById(R.id.photo_pick_layout));
        uploadingDialog = new ProgressDialog(this);
        uploadingDialog.setMessage(getString(R.string.profile_uploading));

        progressSpinner.setRepeat(true);

        // The baseline comes from the intent extra, falling back to the stored nickname. The shown
        // name may instead come from saved state, so after a rotation the field keeps the user's
        // text while the baseline stays the same. For example, intent "Ann", typed "Bo", rotate:
        // the field shows "Bo" and "Bo" is still sent as a change.
        String name = getIntent().getStringExtra("EXTRA_NAME");
        String baselineName = TextUtils.isEmpty(name) ? DiscoveryUtils.getInstance().getNickname() : name;
        if(savedInstanceState != null){
            name = savedInstanceState.getString("EXTRA_NAME", "");
        }
        // An empty saved name also falls back to the stored nickname. A field the user cleared
        // therefore shows the stored nickname again after recreation.
        if (TextUtils.isEmpty(name)){
            name = DiscoveryUtils.getInstance().getNickname();
        }

        fullNameView.setText(name);
        // The text is filled before the name watcher is added further down, so this first fill
        // does not mark the screen dirty.
        fullNameEdit.setText(name);
        originalNickname = baselineName;

        String intro = DiscoveryUtils.getInstance().getIntroduction();
        originalIntro = intro;
        if (!TextUtils.isEmpty(intro)) {
            // This runs after the length-cap watcher is attached but before the dirty watcher, so
            // a stored introduction is capped without setting dirty.
            introEdit.setText(intro);
        }


        // A missing email shows as an empty field rather than leftover layout text.
        if(!TextUtils.isEmpty(getAccount().info().getEmail())){
            emailView.setText(getAccount().info().getEmail());
        }else{
            emailView.setText("");
        }

        // The spinner runs until the avatar loads. A failed load returns false, so the placeholder
        // is shown and the spinner is stopped.
        progressSpinner.start();
        progressSpinner.setVisibility(View.VISIBLE);

        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(com.obnevio.oldEverTask.R.drawable.ic_list_avatar);
        RequestBuilder<Drawable> requestBuilder = Glide.with(avatarView)
                .load(DiscoveryUtils.getInstance().getAvatarUrl()).apply(requestOptions);
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressSpinner.stop();
                progressSpinner.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                showLoadedAvatar();
                return false;
            }
        });
        requestBuilder.into(this.avatarView);

        // A touch that ViewUtils.isPointInView places outside photoPickLayout closes the picker
        // and overlay. Returning true consumes every touch, so views underneath get none while the
        // overlay is shown.
        this.profileOverlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent){
                if (!ViewUtils.isPointInView(photoPickLayout, (int)paramMotionEvent.getX(), (int)paramMotionEvent.getY())){
                    photoPickLayout.setVisibility(View.GONE);
                    profileOverlay.setVisibility(View.GONE);
                }

                return true;
            }
        });
        int canPickPhoto = 0;
        // Tapping the avatar opens the picker only if at least one of the album or camera intents
        // resolves.
        if ((canResolve(createAlbumIntent())) || (canResolve(createCameraIntent()))) {
            canPickPhoto = 1;
        }
        if (canPickPhoto != 0) {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    KeyboardUtils.hideKeyboardFromActivity(NewProfileActivity.this);
                    profileOverlay.setVisibility(View.VISIBLE);
                    photoPickLayout.setVisibility(View.VISIBLE);

                }
            });
        } else {
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        }
        fullNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the edit into the header name view. Only the first change flips dirty
                // and calls refreshActionBar, which lets onPrepareOptionsMenu show the save item.
                fullNameView.setText(s.toString());
                if (!dirty) {
                    dirty = true;
                    refreshActionBar();
                }
            }
        });
        introEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable paramEditable)
            {
                if (!dirty)
                {
                    dirty = true;
                    refreshActionBar();
                }
            }
        });

        // Each source button is wired on its own and hidden when its intent does not resolve.
        View paramBundle = findViewById(R.id.take_photo);
        if (canResolve(createCameraIntent())) {
            paramBundle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    takePhoto();
                }
            });
        } else {
            paramBundle.setVisibility(View.GONE);
        }
        paramBundle = findViewById(R.id.choose_from_photos);
        if (canResolve(createAlbumIntent())) {
            paramBundle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    pickFromGallery();
                }
            });
        } else {
            paramBundle.setVisibility(View.GONE);
        }

        // The toolbar is stored here because getToolbar returns it and onPrepareOptionsMenu only
        // acts on this toolbar's menu.
        this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewCompat.setElevation(toolbar, 0.0f);
        this.toolbar.setNavigationIcon(R.drawable.ic_back_green);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checked by the save handler before it shows the uploading dialog.
        detached = true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is handled; a cancelled pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode){
            case 1:
            case 2:
                profileOverlay.setVisibility(View.GONE);
                photoPickLayout.setVisibility(View.GONE);
                Uri imgeuri = null;
                //1，是拍照,2，是选择文件
                if (requestCode == 1) {
                    imgeuri = imageUri;
                } else {
                    // For the album result, the intent's data URI is only a fallback; the
                    // checked-image list below replaces it when present.
                    imgeuri = data.getData();
                }
                if (requestCode == 2) {
                    // The first checked AlbumFile's display name is parsed as the image URI and
                    // overrides data.getData().
                    ArrayList<AlbumFile> albumUrls = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (albumUrls != null && albumUrls.size() > 0) {
                        AlbumFile file = albumUrls.get(0);
                        if (file != null && file.getDisplayName() != null) {
                            imgeuri = Uri.parse(file.getDisplayName());
                        }
                    }
                }
                // A null URI from either source is ignored, leaving the picker state unchanged.
                if (imgeuri != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.start();
                    // imagePicked is set right away so the save item shows while
                    // ProfilePhotoLoader decodes the image on the thread-pool executor.
                    this.imagePicked = true;
                    refreshActionBar();
                    new GenericAsyncTask(new ProfilePhotoLoader(this, imgeuri)).execute(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // Request code 8290 is consumed here and not passed to the superclass.
            case 8290:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onBackPressed()
    {
        // The first back press only closes an open photo picker.
        int view_dismiss = (profileOverlay.getVisibility() != View.GONE) ? 1 : 0;
        if (view_dismiss != 0){
            photoPickLayout.setVisibility(View.GONE);
            profileOverlay.setVisibility(View.GONE);
            return;
        }
        // Only dirty is checked here, so a picked image with no text edits leaves without asking.
        // In the dialog, the positive button (cancel label) keeps editing and the negative button
        // (confirm label) finishes without saving.
        if (dirty) {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.new_profile_exit_title)
                    .setMessage(R.string.new_profile_exit_desc)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }else {
            finish();
        }
    }

    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        switch (paramMenuItem.getItemId())
        {
            default:
                return super.onOptionsItemSelected(paramMenuItem);
            case R.id.save: {
                // Pressing save with nothing changed just closes the screen.
                if (imagePicked || dirty) {
                    // The progress dialog is shown only while the activity is neither finishing
                    // nor detached. It is dismissed in submitProfile's callbacks.
                    if ((!isFinishing()) && (!detached))
                    {
                        uploadingDialog.show();
                    }
                    // A picked image whose bitmap has not loaded yet defers the save through
                    // pendingSave; otherwise the upload-then-submit chain starts.
                    if ((this.imagePicked) && (this.avatarBitmap == null)) {
                        this.pendingSave = true;
                    } else {
                        uploadAvatar();
                    }
                }else {
                    finish();
                }
                return true;
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Only the toolbar's own menu is handled; returning false for any other menu keeps it from
        // being shown.
        boolean res = (menu != null) && (getToolbar() != null) && (getToolbar().getMenu() == menu);
        if (!res){
            return false;
        }

        MenuItem save = menu.findItem(R.id.save);
        if (save != null) {
            // The save item is visible only once an image was picked or a field was edited.
            save.setVisible((imagePicked || dirty));
        }
        return true;
    }

    public void onRequestPermissionsResult(int paramInt, @NonNull String[] paramArrayOfString, @NonNull int[] paramArrayOfInt)
    {
        super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
        // Only a granted CAMERA result re-enters takePhoto; a denial or any other result does
        // nothing.
        switch (PermissionManager.get().resultFor(Permission.CAMERA, paramArrayOfString, paramArrayOfInt))
        {
            case GRANTED:
                takePhoto();
                break;
            default:
                break;
        }
    }

    protected void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        // The name is saved only when non-empty, which is what makes onCreate fall back to the
        // stored nickname for a cleared field.
        if (!TextUtils.isEmpty(this.fullNameEdit.getText())) {
            paramBundle.putString("EXTRA_NAME", this.fullNameEdit.getText().toString());
        }
        // Keeps the camera output URI so onActivityResult can find the photo after the activity is
        // recreated.
        if (imageUri != null) {
            paramBundle.putParcelable("imageUri", imageUri);
        }
    }

    public int getOptionMenuResId()
    {
        return R.menu.user_profile;
    }
}
