package com.taldaro.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.ContainerActivity;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
        controller.pause().stop().destroy();
    }
}
