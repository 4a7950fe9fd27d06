/*
 * Base screen for composing a post. It wires a tag fragment, a contents fragment and a menu
 * fragment around a sticky image grid, and keeps the category and image prefix taken from the
 * launching intent. Images picked from the grid or taken with the camera go into the contents
 * fragment. Their attached count is then pushed to the menu fragment and mirrored in the grid
 * adapter's selection. Submission runs through toggleTagInput, which first reveals the tag
 * fragment and on a later call either uploads attached images through ImageUploader or builds the
 * JSON body and hands it to the subclass's onRegister(JSONObject). EventBus registration lasts
 * from onCreate to onDestroy.
 */
package com.taldaro.mingle.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.media.PictureManager;
import com.taldaro.model.Question;
import com.taldaro.event.EventBus;
import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.mingle.register.image.AttachedImageAdapter;
import com.taldaro.mingle.register.popup.SubmitRegisterDialog;
import com.taldaro.mingle.register.view.StickyGridView;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.PermissionUtils;
import com.taldaro.util.ShareUtils;
import com.taldaro.cache.FileHelper;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.view.TraceCompatActivity;

import org.json.JSONObject;

public abstract class AbsMingleRegisterActivity extends TraceCompatActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, StickyGridView.StickyStateListener {

    protected static final int REQUEST_CODE_GALLERY = 5000;

    private MingleRegisterMenuFragment   menuFragment;
    private MingleInputTagFragment       tagFragment;
    private MingleRegisterContentsFragment contentsFragment;
    /**
     * Created in onCreate and released in onDestroy; it also owns the spinner behind showProgress
     * and hideProgress.
     */
    private ImageUploader                uploader;
    private StickyGridView imageGrid;
    private TextView       contentsBox;
    private TextView       categoryLabel;
    /**
     * Stays null until storage permission is known to be granted, either in onCreate or later in
     * onRequestPermissionsResult.
     */
    private AttachedImageAdapter     imageAdapter;
    private String                   category;
    /**
     * Prefix passed along with every attached image. It starts from the "image_preface" intent
     * extra and can be replaced by loadArticle or setImagePreface.
     */
    private String                   imagePreface;
    /**
     * When true, back handling checks whether the fields are empty instead of comparing them with
     * a loaded article.
     */
    private boolean                  useContentsOnly = false;
    /**
     * Baseline for hasUnsavedChanges; null until loadArticle is called.
     */
    private Question                article;
    /**
     * Set to true once a toggleTagInput call starts a submission; nothing in this class sets it
     * back to false.
     */
    private boolean                  tagEditing      = false;

    protected abstract void onRegister(JSONObject body);

    protected abstract void onFinishRegister(ContentHolders.RegisterFinishMarker marker);

    private void animateContentsBoxUp() {
        // Posting defers the height read until after layout. Called from onCreate, the box would
        // otherwise still report height 0 and not move.
        contentsBox.post(new Runnable() {

            @Override
            public void run() {
                final int height = contentsBox.getHeight();
                if (height > 0) {
                    int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    // The box slides up by its own height, so a 120 px box gets translationY -120
                    // and ends fully above its resting spot.
                    contentsBox.animate().translationY(-contentsBox.getHeight()).setDuration(duration);
                } else {
                    // A height of 0 means layout has not happened yet, so the same check is posted
                    // again for a later pass of the message queue.
                    animateContentsBoxUp();
                }
            }
        });
    }

    private boolean isImageMenuSticky() {
        return imageGrid.isSticky();
    }

    /**
     * Same label update as in onCreate, used when loadArticle switches the category.
     */
    private void updateCategoryLabel() {
        categoryLabel.setText(MingleCategoryUtil.getCategoryNameRes(category));
        categoryLabel.setTextColor(MingleCategoryUtil.getCategoryColorRes(this, category));
    }

    protected boolean isTagEditing() {
        return tagEditing;
    }

    protected void showProgress() {
        uploader.showSpinner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera writes to the path ShareUtils recorded before launch. On success the file
            // is added to the gallery and posted as an ImageInfo event with the current prefix; on
            // cancel or failure the file is deleted.
            case ShareUtils.REQUEST_TAKE_PICTURE:
                String filePath = ShareUtils.getCurrentPicturePath();
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(filePath)) {
                        PictureManager.registerPictureToGallery(this, filePath);
                        EventBus.post(new ContentHolders.ImageInfo(filePath, imagePreface));
                        // The menu count is re-read from the contents fragment. The adapter
                        // refresh only runs if the permission path has already created the
                        // adapter.
                        menuFragment.setAttachImageCount(contentsFragment.getAttachImageCount());
                        if (imageAdapter != null) {
                            imageAdapter.refresh(this);
                        }
                    }
                } else {
                    FileHelper.deleteFile(filePath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Precedence: an open image grid is closed first, then a contents-only screen checks for
        // empty fields, and otherwise the fields are compared with the loaded article. Leaving
        // with input present opens SubmitRegisterDialog instead of finishing.
        if (isImageMenuSticky()) {
            animateContentsBoxUp();
            menuFragment.setImageMenuSelected(false);
            imageGrid.hide();

        } else if (useContentsOnly) {
            // Contents-Only Register
            boolean isEmpty = true;
            // With the prefix "c_" only the contents field counts. Any other prefix requires both
            // the title and the contents to be empty before the screen may close.
            if (!TextUtils.isEmpty(imagePreface) && imagePreface.equals("c_")) {
                isEmpty = InputValidator.isEmptyContents(contentsFragment.getContents());
            } else {
                isEmpty = InputValidator.isEmptyContents(contentsFragment.getTitle())
                    && InputValidator.isEmptyContents(contentsFragment.getContents());
            }

            if (isEmpty) {
                super.onBackPressed();
            } else {
                new SubmitRegisterDialog(this).show();
            }
        } else if (!hasUnsavedChanges()) {
            super.onBackPressed();
        } else {
            new SubmitRegisterDialog(this).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The collapsed contents box is the only view routed here: a tap slides it away and moves
        // focus to the editor.
        switch (view.getId()) {
            case R.id.tv_contents_box:
                animateContentsBoxUp();
                contentsFragment.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.mingle_register_activity);

        // Passing 0 for both animations suppresses the window transition into this screen.
        overridePendingTransition(0, 0);

        // Both extras are null when the caller leaves them out.
        category = getIntent().getStringExtra("type");
        imagePreface = getIntent().getStringExtra("image_preface");
        categoryLabel = ((TextView) findViewById(R.id.tv_mingle_category));
        categoryLabel.setText(MingleCategoryUtil.getCategoryNameRes(category));
        categoryLabel.setTextColor(MingleCategoryUtil.getCategoryColorRes(this, category));

        // The fragments come from the inflated layout, so these lookups must follow
        // setContentView.
        tagFragment = (MingleInputTagFragment) getSupportFragmentManager().findFragmentById(R.id.f_input_tag);
        contentsFragment = (MingleRegisterContentsFragment) getSupportFragmentManager()
            .findFragmentById(R.id.f_register_contents);
        menuFragment = (MingleRegisterMenuFragment) getSupportFragmentManager().findFragmentById(R.id.f_register_menu);

        contentsBox = (TextView) findViewById(R.id.tv_contents_box);
        contentsBox.setOnClickListener(this);
        animateContentsBoxUp();

        imageGrid = (StickyGridView) findViewById(R.id.register_image_grid_view);
        imageGrid.setOnStickyGridStateListener(this);
        imageGrid.setOnItemClickListener(this);
        // The grid starts hidden and is given the contents box so the two can coordinate while the
        // grid is shown.
        imageGrid.setContentsBox(contentsBox);
        imageGrid.hide();

        contentsFragment.setGridView(imageGrid);
        uploader = new ImageUploader(this);

        // On API 23 and up without the permission, the adapter is deferred until the runtime
        // request is answered. Otherwise it is created at once.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.REQ_WRITE_EXTERNAL_STORAGE);
        } else {
            imageAdapter = new AttachedImageAdapter(this);
            imageGrid.setAdapter(imageAdapter);
        }

        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        uploader.release();

        EventBus.unregister(this);
    }

    /**
     * A video already attached blocks any image selection, and a toast explains why.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!contentsFragment.hasVideoId()) {

            final String imagePath = imageAdapter.getImagePath(position);
            // A tap toggles the image. Adding only happens while the validator allows more images
            // for the current count; past the limit the tap changes nothing but the refresh below.
            if (imageAdapter.isSelected(imagePath)) {
                contentsFragment.removeAttachedImage(imagePath);
                imageAdapter.select(imagePath, false);
            } else {
               if (!InputValidator.isImageOverCoount(this, contentsFragment.getAttachImageCount())) {
                   contentsFragment.addAttachedImage(imagePath, imagePreface);
                   imageAdapter.select(imagePath, true);
               }
            }
            imageAdapter.notifyDataSetChanged();

            menuFragment.setAttachImageCount(contentsFragment.getAttachImageCount());
            // The attached-image list is shown only while at least one image is attached.
            contentsFragment.setVisibleImageList(contentsFragment.hasAttachImage()? View.VISIBLE : View.GONE);
        } else {
            Toast.makeText(this, R.string.mingle_register_already_image_or_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same body as the no-image branch of registerOrUpload, but takes the post flag
     * from the event, then hands the body to the subclass.
     */
    protected void onRegister(ContentHolders.PostFlag post) {
        JSONObject json = MingleRegisterParams.getJSONParams(post.isPost, category, UserPrefs.get(this),
                contentsFragment.getTitle(), contentsFragment.getContents(), contentsFragment.getPlaceDetail(),
                tagFragment.getTags(), contentsFragment.getImageNameList(), contentsFragment.getVideoId());
        onRegister(json);
    }

    /**
     * Counterpart to removal from the contents side: the grid selection is cleared, and the list
     * visibility and menu count are recomputed from the contents fragment's current count.
     */
    protected void onRemoveAttachedImage(final ContentHolders.ImageHolder holder) {
        imageAdapter.select(holder.imagePath, false);
        imageAdapter.notifyDataSetChanged();

        contentsFragment
            .setVisibleImageList(contentsFragment.getAttachImageCount() > 0 ? View.VISIBLE : View.GONE);
        menuFragment.setAttachImageCount(contentsFragment.getAttachImageCount());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant for the storage request creates the adapter that onCreate skipped.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && requestCode == PermissionUtils.REQ_WRITE_EXTERNAL_STORAGE) {
            imageAdapter = new AttachedImageAdapter(this);
            imageGrid.setAdapter(imageAdapter);
        }

        // A denial closes the screen because the image grid needs storage access. An empty result
        // array, which is what an interrupted request returns, also closes it, with a hint to
        // check settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, R.string.runtime_permission_has_been_denied, Toast.LENGTH_LONG).show();
            finish();
        } else if (grantResults.length == 0) {
            Toast.makeText(this, R.string.runtime_permission_check_settings, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Opens the grid only when it is gone; calling again while it is visible does nothing.
     */
    protected void onSelectImageMenu(ContentHolders.ImageMenuMarker marker) {
        if (imageGrid.getVisibility() == View.GONE) {
            menuFragment.setImageMenuSelected(true);
            imageGrid.show();
            contentsFragment.clearFocus();
        }
    }

    @Override
    public void onStickyGridState(int visibility) {
        // Keeps the menu's image button in sync with the grid. Any state other than GONE,
        // including INVISIBLE, counts as selected.
        menuFragment.setImageMenuSelected(visibility == View.GONE ? false : true);

    }

    protected void setUseContentsOnly(boolean useContentsOnly) {
        this.useContentsOnly = useContentsOnly;
    }

    protected void setImagePreface(final String imagePreface) {
        this.imagePreface = imagePreface;
    }

    protected void hideProgress() {
        uploader.hideSpinner();
    }

    /**
     * Compares the current fields, using image paths rather than names, with the article given to
     * loadArticle.
     */
    protected boolean hasUnsavedChanges() {
        return MingleRegisterParams.isChangedData(article, contentsFragment.getTitle(), contentsFragment.getContents(),
                contentsFragment.getPlaceDetail(), tagFragment.getTags(), contentsFragment.getImagePathList(),
                contentsFragment.getVideoId());
    }

    /**
     * Must run after onCreate, since it uses the fragments. An empty category keeps the intent's
     * category and prefix; a non-empty one updates the label and derives a new prefix from it.
     */
    protected void loadArticle(Question article, String category) {
        this.article = article;
        if (!TextUtils.isEmpty(category)) {
            this.category = category;
            updateCategoryLabel();
            imagePreface = MingleCategoryUtil.getImagePreface(this.category);
        }

        contentsFragment.init(article);

        menuFragment.setVideoId(article.video_id);
        tagFragment.setTags(article.tags);
        contentsBox.setText(article.contents);
    }

    protected void setContentsTextLength(int length) {
        menuFragment.setContentsTextLength(length);
    }

    /**
     * With isShow true, the first call swaps the editor for the tag fragment, and a call made
     * while the tags are showing submits as a post (isPost true). With isShow false it submits
     * right away with isPost false.
     */
    protected void toggleTagInput(boolean isShow) {
        if (isShow) {
            if (tagFragment.isShowing()) {
                tagEditing = true;
                registerOrUpload(true, contentsFragment.hasAttachImage());

            } else {
                // The label fades out, switches to the tag-mode name of the category, fades back
                // in and then plays the jelly effect.
                ViewAnimations.fadeOut(categoryLabel, new ViewAnimations.AnimationEndListener() {

                    @Override
                    public void onAnimationEnd() {
                        categoryLabel.setText(MingleCategoryUtil.getCategoryNameResInTag(category));

                        ViewAnimations.fadeIn(categoryLabel, new ViewAnimations.AnimationEndListener() {

                            @Override
                            public void onAnimationEnd() {
                                ViewAnimations.jelly(categoryLabel);
                            }
                        });
                    }
                });

                tagFragment.show(contentsFragment.getContents());
                contentsFragment.hide();
                menuFragment.hide();
                imageGrid.hide();

            }
        } else {
            tagEditing = true;
            registerOrUpload(false, contentsFragment.hasAttachImage());
        }
    }

    /**
     * Both the contents fragment and the menu are told, so the attachment and the
     * video-blocks-images rule stay consistent.
     */
    protected void attachVideo(String videoId, String videoThumbnailUrl) {
        contentsFragment.onAttachVideo(videoId, videoThumbnailUrl);
        menuFragment.setVideoId(videoId);
    }

    protected void setContentsText(String contentsText) {
        contentsBox.setText(contentsText);
    }

    /**
     * Requests a thumbnail URL for the first attached image name. With no names it requests
     * nothing and returns false.
     */
    protected boolean requestFirstThumbnail() {
        if (contentsFragment.getImageNameList().size() > 0) {
            uploader.requestThumbnailUrl(contentsFragment.getImageNameList().get(0));
            return true;
        }
        return false;
    }

    /**
     * With images attached, the uploader gets the count, names and paths. Otherwise the JSON body
     * is built now and passed to onRegister without any upload.
     */
    private void registerOrUpload(boolean isPost, boolean hasAttachedImages) {
        if (hasAttachedImages) {
            uploader.uploadAttachedImage(isPost, contentsFragment.getAttachImageCount(),
                    contentsFragment.getImageNameList(), contentsFragment.getImagePathList());
        } else {
            JSONObject json = MingleRegisterParams.getJSONParams(isPost, category, UserPrefs.get(this),
                    contentsFragment.getTitle(), contentsFragment.getContents(), contentsFragment.getPlaceDetail(),
                    tagFragment.getTags(), contentsFragment.getImageNameList(), contentsFragment.getVideoId());
            onRegister(json);
        }
    }
}
