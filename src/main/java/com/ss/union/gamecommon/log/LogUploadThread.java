/*
 * Runs one consumer loop over a shared queue of LogEvents: a FlushEvent sends whatever
 * GameLogDatabase has pending, and a BatchEvent posts its own JSON array to a separate URL. Both
 * paths wrap the events with a common header, serialize it under this object's monitor, and make
 * up to two gzip POSTs, trying again only after a timeout or IO error. Stored events leave the
 * database only after a successful reply. quit() ends the loop by setting a flag and interrupting
 * the blocked take().
 */
package com.ss.union.gamecommon.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.util.HttpUtils;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.LoginConstants;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件上传线程。
 */
public class LogUploadThread extends Thread {
  private final Context context;
  private final BlockingQueue<LogEvent> eventQueue;
  private volatile boolean stopped = false;
  private final JSONObject header;
  /**
   * Read once at construction; later changes to the LogUtils debug setting do not reach this
   * thread.
   */
  private final boolean debugEnabled;

   /**
   * 创建事件上传线程，保存上传时使用的header
   */
  LogUploadThread(Context context, JSONObject header, BlockingQueue<LogEvent> eventQueue) {
    super("LogReaper");
    this.context = context;
    this.header = header;
    this.eventQueue = eventQueue;
    this.debugEnabled = LogUtils.isDebugEnabled();
  }

   /**
   * 获取事件存储
   */
  private  GameLogDatabase getEventStore(Context context) {
    return GameLogDatabase.getDatabase(context);
  }

  /**
   * 获取当前url
   */
  private String getLogUrl() {
    return LoginConstants.APP_LOG_URL;
  }

  /**
   * 发送事件集合。
   */
  private void sendPendingEvents() {
    // Without network nothing is polled, so pending events stay in the store for a later flush; an
    // empty poll also returns without a request.
    if (HttpUtils.isNetworkAvailable(context)) {
      try {
        GameLogDatabase store = getEventStore(context);
        JSONObject fullpack = new JSONObject();
        fullpack.put("magic_tag", "ss_app_log");
        fullpack.put("header", header);
        JSONArray pendingEvents = store.pollEvents();
        if (pendingEvents.length() <= 0) {
          return;
        }
        fullpack.put("event", pendingEvents);
        String log;
        synchronized (this) { // the header's writers hold this lock
          log = fullpack.toString();
        }
        if (this.debugEnabled) {
          Log.e("LGAppLog", "sendEvent: log ---" + log);
        }

        // 仅在超时或IO异常时重试
        for (int i = 0; i < 2; i++) {
          boolean retry = false;
          try {
            boolean ret = postLog(getLogUrl(), log);
            if (this.debugEnabled) {
              Log.e("LGAppLog", "sendEvent:  the result of event for send is " + ret);
            }
            if (ret) {
              // Only events the server took leave the store; the others are sent again with the
              // next flush.
              store.removePolledEvents();
              break;
            }
          } catch (SocketTimeoutException e) {
            retry = true;
          } catch (IOException e) {
            retry = true;
          } catch (Throwable throwable) {
            Log.e("LGAppLog", "send event exception: " + throwable);
          }
          if (!retry) {
            break;
          }
        }
      } catch (Exception e) {
        LogUtils.e("LGAppLog", "send event exception: " + e);
      }
    }
  }

  @Override
  public void run() {
    // An interrupt ends the loop only when stopped is set; otherwise it is swallowed and take() is
    // called again.
    while (true) {
      try {
        LogEvent event = eventQueue.take();
        dispatch(event);
      } catch (InterruptedException e) {
        if (stopped) {
          break;
        }
      }
    }
  }

   /**
   * 发送事件。
   */
  private boolean postLog(String url, String payload) throws Throwable {
    // Sends the UTF-8 bytes gzip-compressed as JSON. A null or empty body means failure; a body
    // that is not JSON makes the JSONObject constructor throw, which callers treat as a
    // non-retried error.
    String result = HttpUtils.post(
            url, payload.getBytes("UTF-8"), HttpUtils.CompressionType.GZIP, "application/json; charset=utf-8");
    boolean ret = false;
    if (result != null && result.length() != 0) {
      if (this.debugEnabled) {
        LogUtils.d("LGAppLog", "app_log response: " + result);
      }

      JSONObject response = new JSONObject(result);
      // Success needs both magic_tag "ss_app_log" and message "success" in the reply.
      if ("ss_app_log".equals(response.optString("magic_tag")) && "success".equals(response.optString("message"))) {
        ret = true;
      }

      if (ret) {
        try {
          long serverTime = response.optLong("server_time");
          if (serverTime > 0L) {
            JSONObject obj = new JSONObject();
            obj.put("server_time", serverTime);
            obj.put("local_time", System.currentTimeMillis() / 1000L);
          }
        } catch (Exception e) {
        }
      }
    }

    return ret;
  }

   /**
   * 更新header中的bd_did和install_id
   */
  synchronized void updateDeviceIds(String bd_did, String iid) {
    try {
      header.put("bd_did", bd_did);
      header.put("install_id", iid);
    } catch (Exception e) {
      if (this.debugEnabled) {
        LogUtils.e("LGAppLog", "updateDeviceIDAndInstallID exception: " + e);
      }
    }
  }

   /**
   * 将map中的信息添加到header
   */
  synchronized void addHeaderInfo(Map<String, Object> headers) {
    // Entries with an empty key or a null value are skipped; if a put throws, entries already
    // copied stay in the header.
    try {
      if (headers != null && !headers.isEmpty()) {
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
          String key = entry.getKey();
          Object value = entry.getValue();
          if (!TextUtils.isEmpty(key) && value != null) {
            this.header.put(key, value);
          }
        }
      }
    } catch (Exception e) {
      LogUtils.log("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
    }

  }
  synchronized void updateOaid(String oaid) {
    try {
      this.header.put("oaid", oaid);
    } catch (Exception e) {
      LogUtils.e("LGAppLog", "updateOaid exception: " + e);
    }
  }
  // 根据event进行派发处理
  private void dispatch(LogEvent event) {
    // Null events, flushes with skipFlush set and any other LogEvent subclass are dropped without
    // sending.
    if (event != null) {
      if (event instanceof FlushEvent) {
        if (!((FlushEvent) event).skipFlush) {
          this.sendPendingEvents();
        }
      } else if (event instanceof BatchEvent) {
        this.sendEventBatch(((BatchEvent) event).batch);
      }
    }
  }
   /**
   * 发送事件集合。
   */
  private void sendEventBatch(EventBatch events) {
    // Unlike sendPendingEvents, the package has no magic_tag, goes to BATCH_EVENT_URL and touches
    // no store; a batch that fails both attempts or finds no network is not kept, and its
    // timestamp is not sent.
    if (events != null && HttpUtils.isNetworkAvailable(context)) {
      try {
          JSONObject fullpack = new JSONObject();
          fullpack.put("header", header);
          fullpack.put("event", events.events);
          String log;
          synchronized (this) { // the header's writers hold this lock
              log = fullpack.toString();
          }
          // 仅在超时或IO异常时重试
          for (int i = 0; i < 2; i++) {
              boolean retry = false;
              try {
                  if (postLog(LoginConstants.BATCH_EVENT_URL, log)) {
                      break;
                  }
              } catch (SocketTimeoutException e) {
                  retry = true;
              } catch (IOException e) {
                  retry = true;
              } catch (Throwable throwable) {
                  Log.e("LGAppLog", "send event exception: " + throwable);
              }
              if (!retry) {
                  break;
              }
          }
      } catch (Exception e) {
          LogUtils.e("LGAppLog", "send event exception: " + e);
      }
    }
  }
   /**
   * 终止线程。
   */
  public void quit() {
    // stopped is set before the interrupt, so run() sees true when take() throws.
    this.stopped = true;
    this.interrupt();
  }

}
