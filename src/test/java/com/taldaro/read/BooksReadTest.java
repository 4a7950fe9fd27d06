package com.taldaro.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.ContainerActivity;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.BookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BooksHost.DataPartition.class, BooksHost.PlayStore.class})
public class BooksReadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        BooksHost.reset();
        BooksHost.device(app);
        UserPrefs.clear(app);
        UserPrefs.set(app, new String[] {"user_id", "name"}, new String[] {"1001", "Editor"});
    }

    @Test
    public void freeTitleFromTheStoreDownloadsToTheShelf() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        main.findViewById(R.id.tv_read_tab_store).performClick();
        BooksHost.await(() -> {
            RecyclerView grid = main.findViewById(R.id.read_store_grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        RecyclerView grid = main.findViewById(R.id.read_store_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        BooksHost.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        BooksHost.await(() -> DownloadStore.getInstance(app).get("B1001") != null
                && DownloadStatus.DONE.equal(DownloadStore.getInstance(app).get("B1001").STATUS));

        main.findViewById(R.id.tv_read_tab_shelf).performClick();
        ListView shelf = main.findViewById(R.id.list_view);
        BooksHost.await(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == 1);
        shelf.performItemClick(null, 0, 0);
        assertEquals(BookActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BooksHost.await(() -> DownloadStore.getInstance(app).get("B1001") == null);
        controller.pause().stop().destroy();
    }

    /** The content server is a licence server: its replacement refuses every code, and the app says so. */
    @Test
    public void redeemShowsTheLicenceRefusal() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        main.findViewById(R.id.tv_read_tab_redeem).performClick();
        BooksHost.await(() -> main.findViewById(R.id.input_access_code) != null);
        ((EditText) main.findViewById(R.id.input_access_code)).setText("TRIP-2024");
        main.findViewById(R.id.btn_access_code).performClick();
        BooksHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.access_code_invalid), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
