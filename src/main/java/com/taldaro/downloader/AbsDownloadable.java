/*
 * The application object acts as the client of DownloadService: enqueue stores a Book, starts and
 * binds the service, and sends the queued books as messages once a Messenger exists. At start-up
 * it binds if the service's running flag is set, and turns rows left UNPACKING back into UNPACK.
 * It also installs itself as the default uncaught exception handler, which marks IN_PROGRESS rows
 * CANCELED before handing the crash to the previous handler. pendingItems and messenger are shared
 * between enqueue and the connection callback. The queue is drained by enqueue when already
 * connected, or by onServiceConnected otherwise.
 */
package com.taldaro.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.taldaro.TraceApplication;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;

import java.util.ArrayList;

public class AbsDownloadable extends TraceApplication implements Thread.UncaughtExceptionHandler {
  private ArrayList<Book>                      pendingItems;
  private Thread.UncaughtExceptionHandler      previousHandler;
  private Messenger                            messenger   = null;
  /**
   * On connect, wraps the binder in a Messenger and sends any items enqueued while the service was
   * still binding. On disconnect, the null messenger makes enqueue keep items waiting until the
   * next connect.
   */
  private ServiceConnection                    serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      messenger = new Messenger(service);
      if (hasPendingItems()) {
        processQueue();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      messenger = null;
    }
  };

  /**
   * clear unpacking status
   */
  private void resumeUnpacking() {
    // Rows left UNPACKING from an earlier run are set back to UNPACK when the application starts.
    ArrayList<Book> items = DownloadStore.getInstance(this).select(DownloadStatus.UNPACKING);
    if (items != null && items.size() > 0) {
      for (Book item : items) {
        if (item != null) {
          DownloadStore.getInstance(this).updateStatus(item.BID, DownloadStatus.UNPACK);
        }
      }
    }
  }

  private final boolean hasPendingItems() {
    return (pendingItems != null && pendingItems.size() > 0);
  }

  private final void cancelInProgress() {
    // Runs inside the crash handler, just before the process dies. Rows still IN_PROGRESS become
    // CANCELED, and their notification is removed.
    ArrayList<Book> items = DownloadStore.getInstance(this).select(DownloadStatus.IN_PROGRESS);
    if (items != null) {
      for (Book item : items) {
        DownloadStore.getInstance(this).updateStatus(item.BID, DownloadStatus.CANCELED);
        DownloadNotifications.remove(this, item.KEY);
      }
    }
  }

  private final void startDownloadService() {
    startService(new Intent(this, DownloadService.class));
  }

  private void stopDownloadService() {
    stopService(new Intent(this, DownloadService.class));
  }

  private void unbindDownloadService() {
    unbindService(serviceConnection);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    pendingItems = new ArrayList<Book>();
    // The previous handler is saved before this object replaces it, so the default crash handling
    // still runs after the cleanup.
    previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    if (DownloadService.isRunning()) {
      bindDownloadService();
    }
    resumeUnpacking();

    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();

    // Unbinds only when the service's static running flag is set.
    if (DownloadService.isRunning()) {
      unbindDownloadService();
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    cancelInProgress();
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, ex);
    }
  }

  /**
   * Send download request to download service
   */
  private final void processQueue() {
    // Drains in FIFO order. A PENDING book goes out as REQ_DOWNLOAD_PENDING, so the service queues
    // it. Any other status goes out as REQ_DOWNLOAD_START, and a BidClose event is posted for its
    // BID.
    while (pendingItems != null && pendingItems.size() > 0) {
      Book candidate = pendingItems.remove(0);
      if (DownloadStatus.PENDING.equal(candidate.STATUS)) {
        sendMessage(DownloadService.REQ_DOWNLOAD_PENDING, candidate);
      } else {
        sendMessage(DownloadService.REQ_DOWNLOAD_START, candidate);
        EventBus.post(new BusEvents.BidClose(candidate.BID));
      }
    }
  }

  protected void sendMessage(int msgId, Object payload) {
    // Without a connection the message is dropped. A RemoteException is only printed.
    if (messenger != null) {
      try {
        messenger.send( Message.obtain(null, msgId, payload) );
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  protected void enqueue(Book item) {
    // The item waits here until the service is connected and it can be sent.
    pendingItems.add(item);
    // The service is both started and bound, so the running and bound flags are checked separately
    // and each step is skipped when already done.
    if (!DownloadService.isRunning()) {
      startDownloadService();
    }

    if (!DownloadService.isBinded()) {
      bindDownloadService();
    }

    if (messenger != null) {
      processQueue();
    }
  }

  private void bindDownloadService() {

    // BIND_AUTO_CREATE creates the service if it does not yet exist.
    bindService(new Intent(this, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }
}
