/*
 * Writes a post through the new-post screen as the traveller and checks what the backend stored.
 * The title is unique, and the text mentions a user picked from the mention popup. One image comes
 * from the test gallery, and the camera request is answered by a JPEG written to the path the app
 * chose. The place comes from the first search result, and there is one suggested tag plus one
 * typed tag. It then finds the post by title and checks its two images, both tags, its place id,
 * and that the editor's notifications list it.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.mingle.register.MingleNewPostActivity;
import com.taldaro.model.MingleCard;
import com.taldaro.model.QuestionItem;
import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Writing a post: title, text with a mention, a gallery image and a camera photo, a place, tags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinglePostTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void postWithImagesMentionPlaceAndTags() throws Exception {
        // signIn hands back the context whose cache directory holds the test images.
        Context context = Backend.signIn(MingleRun.TRAVELLER);
        // The storage permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MingleGallery under the MediaStore authority, so the image picker's queries
        // read its list.
        Robolectric.setupContentProvider(MingleGallery.class, MediaStore.AUTHORITY);
        MingleGallery.images.add(jpeg(new File(context.getCacheDir(), "harbour.jpg")));
        // nanoTime keeps the title unique, so the search below finds this post and no other.
        String title = "Tram 28 at dawn " + System.nanoTime();

        Intent start = new Intent().putExtra("type", "T").putExtra("image_preface", "t_");
        MingleNewPostActivity editor = Screens.open(MingleNewPostActivity.class, start);
        ShadowActivity shadow = shadowOf(editor);
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        EditText text = editor.findViewById(R.id.edit_contents);
        text.setText("Like the Paris metro at dawn, ask ");
        // The cursor goes to the end so that both inserts append: the @ first, then the prefix
        // that starts the mention search.
        text.setSelection(text.length());
        text.getText().insert(text.getSelectionStart(), "@");
        text.getText().insert(text.getSelectionStart(), "Mi");
        // The mention matches arrive asynchronously in a popup.
        Wait.until(() -> MingleRun.latestPopup() != null && MingleRun.latestPopup().isShowing());
        // Row 0 of the register_at_list list is the first match; picking it completes the mention
        // in the text.
        MingleRun.clickPopupRow(MingleRun.latestPopup(), R.id.register_at_list, 0);
        assertTrue(text.getText().toString().contains("@Mina Editor"));

        editor.findViewById(R.id.iv_attach_image).performClick();
        GridView gallery = editor.findViewById(R.id.register_image_grid_view);
        // Position 0 is the first gallery row, the image added to MingleGallery above.
        gallery.performItemClick(null, 0, 0);
        editor.findViewById(R.id.iv_attach_camera).performClick();
        // The camera's part: it writes the photo where it was asked to.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The JPEG is written to the path ShareUtils reports as current, then RESULT_OK is
        // returned with no data, as a camera that saved to the requested file would.
        jpeg(new File(ShareUtils.getCurrentPicturePath()));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        editor.findViewById(R.id.iv_attach_location).performClick();
        Intent places = shadow.getNextStartedActivityForResult().intent;
        // pickPlace runs the place screen itself and returns its result intent, which is fed back
        // as that request's answer.
        shadow.receiveResult(places, Activity.RESULT_OK, MingleRun.pickPlace("Louvre"));

        // The first submit brings up tag suggestions rather than sending, and the list fills
        // asynchronously.
        editor.findViewById(R.id.iv_submit).performClick();
        ListView suggested = editor.findViewById(R.id.suggest_tag_list);
        Wait.until(() -> suggested.getCount() > 0);
        // The first suggestion is picked; the tag check below expects #Paris, which only this pick
        // can add.
        suggested.performItemClick(null, 0, 0);
        EditText tag = editor.findViewById(R.id.edit_tag);
        tag.setText("Lisbon");
        // The done action adds the typed tag, which is stored with a leading #.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        editor.findViewById(R.id.iv_submit).performClick();
        Wait.until(editor::isFinishing);
        // The second submit sends the post, and the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        MingleCard card = MingleRun.search(title, "contents").get(0);
        QuestionItem post = MingleRun.detail(card.id);
        // Two images: the gallery pick and the camera photo.
        assertEquals(2, post.images.size());
        assertTrue(post.tags.contains("#Lisbon") && post.tags.contains("#Paris"));
        assertEquals("p-louvre", post.place_id);
        String[] timeline = new String[1];
        // Page 0 of the editor's notifications must carry the new post's id, from the mention in
        // its text.
        UserApi.request(context, ApiUrls.Endpoints.NotificationEndpoints.path(MingleRun.EDITOR, 0), Backend.reply(timeline));
        Wait.until(() -> timeline[0] != null);
        assertTrue(timeline[0].contains("\"id\":" + card.id));
    }

    /**
     * Writes a 64x48 solid-colour JPEG at quality 90, creating parent folders first, and returns
     * its absolute path; try-with-resources closes the stream even if compress throws.
     */
    static String jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
