/*
 * The service runs book downloads one at a time for clients that talk to it through a Messenger. A
 * start request either begins a download or is stored as PENDING while another is in progress.
 * Starting is deferred: a MSG_DOWNLOAD_REQ is posted to the internal handler, which looks the
 * Downloader up in DownloadManager and starts it with that handler. The Downloader then reports
 * back with MSG_DOWNLOAD_* messages whose arg1 is the job key. Every status change is broadcast
 * and written to DownloadStore. After a completion or stop, processNext starts the next pending
 * job or stops the service. The static running and bound flags let the application side check the
 * service's state without a connection.
 */
package com.taldaro.downloader;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
  public static final int REQ_DOWNLOAD_START      = 10000;
  public static final int REQ_DOWNLOAD_CANCEL     = 10001;
  public static final int REQ_DOWNLOAD_PENDING    = 10002;
  public static final int REQ_DOWNLOAD_REMOVE     = 10003;

  public static final int MSG_DOWNLOAD_REQ        = 7000;
  public static final int MSG_DOWNLOAD_UNPACKING  = 7001;
  public static final int MSG_DOWNLOAD_COMPLETE   = 7002;
  public static final int MSG_DOWNLOAD_STOPPED    = 7003;
  private static boolean running;
  private static boolean bound;

  private DownloadManager       queue;

  /**
   * Both handlers are created in field initializers on the thread that constructs the service, so
   * they share its looper and their messages run one after another.
   */
  private Handler   handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // For every MSG_DOWNLOAD_* message, arg1 holds the job key in the DownloadManager.
      int key   = msg.arg1;
      String bid;
      switch (msg.what) {
        case MSG_DOWNLOAD_REQ:
          Downloader task = queue.get(key);
          AppConstants.invalidateBaseDir(1);
          if (task != null) {
            // The handler is passed so the task can post its UNPACKING, COMPLETE and STOPPED
            // reports back here.
            task.start(this);
          }
          break;
        case MSG_DOWNLOAD_UNPACKING:
          markUnpacking(key);
          break;
        case MSG_DOWNLOAD_COMPLETE:
          // The BID is read before markDone, which removes the key from the queue.
          bid = queue.getBID(key);
          markDone(key);
          processNext();
          EventBus.post(new BusEvents.BidUpdate(bid));
          break;
        case MSG_DOWNLOAD_STOPPED:
          // For a stop, obj carries the final status to record.
          DownloadStatus status = (DownloadStatus) msg.obj;
          updateStatus(key, status);
          processNext();
          break;
      }
    }
  };

  /**
   * Handler of incoming requests from clients.
   */
  private Messenger messenger = new Messenger( new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Book data;
      int key;
      switch (msg.what) {
        case REQ_DOWNLOAD_START:
          data  = (Book) msg.obj;
          // Only one download runs at a time, and later requests wait as PENDING.
          if (queue.hasDownloadingItem()) {
            // pending if there is a in-progress download
            queueItem(data);
          } else {
            startFromItem(data);
          }
          break;

        case REQ_DOWNLOAD_PENDING:
          data = (Book) msg.obj;
          queueItem(data);
          break;

        case REQ_DOWNLOAD_CANCEL:
          // For cancel and remove, obj holds the key as an Integer.
          key = (Integer) msg.obj;
          cancelJob(key);
          break;

        case REQ_DOWNLOAD_REMOVE:
          key = (Integer) msg.obj;
          removeDownload(key);
          break;
      }
    }
  });

  /**
   * Stays -1 until the first onStartCommand. stopSelfIfIdle passes it to stopSelf.
   */
  private int lastStartId = -1;
  /**
   * Check if the download service is bound.
   */
  public static boolean isBinded() {
    return bound;
  }

  /**
   * Check if the download service is running.
   */
  public static boolean isRunning() {
    return running;
  }

  @Override
  public IBinder onBind(Intent intent) {
    bound = true;
    return messenger.getBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    queue = new DownloadManager(this);
    running = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    running = false;
    bound = false;

    // Clearing the messenger drops the service's reference to its client-facing handler.
    messenger = null;

    stopForeground(true);
  }

  @Override
  public void onRebind(Intent intent) {
    bound = true;
    super.onRebind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    lastStartId = startId;

    // If the process is killed, the system restarts the service and redelivers the last start
    // intent.
    return START_REDELIVER_INTENT;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    bound = false;
    // Returning true makes the system call onRebind, which sets bound again, when a client binds
    // later.
    return true;
  }

  /**
   * Book is unpacking
   */
  private void markUnpacking(int key) {
    String bid = queue.getBID(key);
    // update download queue & db
    DownloadBroadcasts.updateStatus(this, bid, DownloadStatus.UNPACKING);
    DownloadStore.getInstance(this).updateStatus(bid, DownloadStatus.UNPACKING);
  }

  /**
   * Remove download
   */
  private void removeDownload(int key) {
    BookDownloader task = queue.get(key);
    if (task != null) {
      task.cancel();
    }
    queue.remove(key);
  }

  /**
   * Stop service on detecting no items in job
   */
  private void stopSelfIfIdle() {
    // Stop service
    stopForeground(true);
    // stopSelf with the last start id stops the service only if no newer start request has arrived
    // since.
    stopSelf(lastStartId);
  }

  /**
   * Start downloader
   */
  private final void startJob(Downloader candidate) {
    String bid = candidate.getBID();

    // set up downloader in the handler
    Message start = Message.obtain(handler, MSG_DOWNLOAD_REQ, candidate.getKey(), 0);
    start.sendToTarget();

    // update download queue & db
    DownloadBroadcasts.updateStatus(this, bid, DownloadStatus.IN_PROGRESS);
    DownloadStore.getInstance(this).updateStatus(bid, DownloadStatus.IN_PROGRESS);
  }

  /**
   * Start downloader from data
   */
  private final void startFromItem(Book data) {
    int key = data.KEY;

    // set up downloader in the handler
    Message start = Message.obtain(handler, MSG_DOWNLOAD_REQ, key, 0);
    start.sendToTarget();

    // update download queue & db
    DownloadBroadcasts.updateStatus(this, data.BID, DownloadStatus.IN_PROGRESS);
    DownloadStore.getInstance(this).updateStatus(data.BID, DownloadStatus.IN_PROGRESS);
    // The entry is added after the request is posted. This still works because the handler runs
    // that request later on the same looper, after this method returns.
    queue.put(data, DownloadStatus.IN_PROGRESS);
  }

  /**
   * Pend download
   */
  private final void queueItem(Book data) {
    // update download queue & db
    DownloadBroadcasts.updateStatus(this, data.BID, DownloadStatus.PENDING);
    DownloadStore.getInstance(this).updateStatus(data.BID, DownloadStatus.PENDING);
    queue.put(data, DownloadStatus.PENDING);
  }

  /**
   * Book is downloaded
   */
  private void markDone(int key) {
    String bid = queue.getBID(key);
    // update download queue & db
    DownloadBroadcasts.updateStatus(this, bid, DownloadStatus.DONE);
    DownloadStore.getInstance(this).updateStatus(bid, DownloadStatus.DONE);
    // The entry is removed only after the DONE status has been written under its BID.
    queue.remove(key);
  }

  /**
   * Cancel download
   */
  private void cancelJob(int key) {
    // Unlike removeDownload, this cancels the task but leaves its entry in the queue.
    BookDownloader task = queue.get(key);
    if (task != null) {
      task.cancel();
    }
  }

  /**
   * Update download status to UI and DB
   */
  private final void updateStatus(int key, DownloadStatus status) {
    String bid = queue.getBID(key);

    // update download queue & db
    DownloadBroadcasts.updateStatus(this, bid, status);
    DownloadStore.getInstance(this).updateStatus(bid, status);
  }

  /**
   * Start next download or stop service if no jobs left
   */
  private final void processNext() {
    // The oldest pending job is picked by the queue. With none left, the service stops itself.
    if (queue.hasPendingItem()) {
      int key = queue.getPendingDownloaderKey();
      Downloader next = queue.get(key);

      startJob(next);
    } else {
      stopSelfIfIdle();
    }
  }

  /**
   * Class for clients to access.
   */
  public class LocalBinder extends Binder {
    public DownloadService getService() {
      return DownloadService.this;
    }
  }
}
