/*
 * Runs the in-app notification center. Notifications are pulled from the server into a local
 * ORMLite table, read back newest-first in pages, and audited through network requests whose
 * replies update the stored rows. In getNewNotificationFromServer, each unseen notification goes
 * through processNotif for friend-status side effects, then through insertToIm and buildMsgBody to
 * test whether it maps to a chat card, and is marked hidden when it does before being inserted;
 * already stored ones only have their read flag synced. Hidden rows are left out of the paging
 * queries. Table writes are wrapped in EvcDbHelper.WRITE_LOACK, while the singleton, the cached
 * action config and the fetch cursor are plain shared fields.
 */
package com.solnovio.financing.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Notification;
import com.solnovio.financing.model.User;
import com.solnovio.financing.model.message.RequestHelloMsgBody;
import com.solnovio.financing.model.message.RequestIntroMsgBody;
import com.solnovio.financing.model.message.RequestMsgBody;
import com.solnovio.financing.model.message.RequestPlanApplyMsgBody;
import com.solnovio.financing.model.message.RequestReferMsgBody;
import com.solnovio.financing.net.HttpJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.GetNotifications;
import com.solnovio.financing.net.request.NotificationAudit;
import com.solnovio.financing.net.request.NotificationContactReq;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class NotifyService {
  /**
   * Created on the first call to getInstance and reused afterwards, so config and
   * lastGetNotifFromServer live for the whole process.
   */
  private static NotifyService instance;

  public static final String TAG = "Notification";
  /**
   * Maps a notification type name to its left and right action buttons. It stays null until the
   * asset parses, so a failed read is retried on the next getConfig call.
   */
  private HashMap<String, NotificationActionConfig> config;

  public static NotifyService getInstance() {
    if (instance == null) {
      instance = new NotifyService();
    }
    return instance;
  }

  /**
   * Returns null when the asset cannot be read or parsed, and also when notifyType has no entry,
   * because a map get on a missing key returns null; callers must handle both cases.
   */
  public NotificationActionConfig getConfig(Context context, String notifyType) {
    if (config == null) {
      InputStream is = null;
      try {
        is = context.getApplicationContext().getAssets()
            .open("notificationActionConfig.json");
        Type type = new TypeToken<HashMap<String, NotificationActionConfig>>() {
        }.getType();
        config = GSONUtil.getGsonInstence().fromJson(new InputStreamReader(is), type);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (is != null) {
          try {
            // Closed in finally so the asset stream is released whether or not parsing threw.
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    if (config == null) {
      Log.e(TAG, "can not read notification config");
      return null;
    }
    return config.get(notifyType);
  }

  //以下是消息中心的内容
  public Notification getNotification(Context context, long notiId) {
    Context app = context.getApplicationContext();
    EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
    Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);
    Notification notification = null;
    try {
      // queryForId gives null when no row has this id, and the catch also leaves null on SQL
      // errors, so callers cannot tell a missing row from a failed query.
      notification = dao.queryForId(notiId);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return notification;
  }
  /**
   * 上次从服务器拉取通知的时间，作为下次拉取的起点
   */
  public long lastGetNotifFromServer = 0;

  /**
   * 获取最新的一条消息，如果数据库没有消息，返回null
   * @param context
   * @return
   */
  public Notification getLastNotifications(Context context) {
    EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
    Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);
    try {
      // Ordering by time descending with limit 1 picks the newest row that is not hidden; an empty
      // table or an SQL error both yield null.
      QueryBuilder<Notification, Long> query = dao.queryBuilder()
          .offset((long) 0).limit((long) 1).orderBy("time", false);
      query.where().eq("hidden", false);
      List<Notification> list = query.query();
      if (list != null && list.size() > 0) {
        return list.get(0);
      }else{
        return null;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * 从本地数据库获取消息分页
   * 并得到他们关联的用户
   * @param context
   * @param page 页码
   * @param pageSize 每页的数目
   */
  public List<Notification> getNotifications(Context context, int page, int pageSize) {
    long offset = 0;
    if (page <= 0) {
      page = 1;
    }
    if (pageSize <= 0) {
      pageSize = 10;
    }
    // Out-of-range input is clamped first, so page 0 behaves as page 1. For example, page 3 with
    // pageSize 10 gives offset 20, which returns rows 21 to 30 in newest-first order.
    offset = pageSize * (page - 1);

    Context app = context.getApplicationContext();
    EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
    Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);
    List<Notification> list = null;
    try {
      QueryBuilder<Notification, Long> query = dao.queryBuilder()
          .offset(offset).limit((long) pageSize).orderBy("time", false);
      query.where().eq("hidden", false);
      list = query.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // Null here means the query failed, while an empty list means the page is past the last row.
    return list;
  }

  /**
   * 设置所有消息为已读状态
   *
   * @param context
   * @return
   */
  public int setAllNotificationHasRead(Context context) {
    Context app = context.getApplicationContext();
    EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
    Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);
      int i=0;
    // The update and the return both run inside the shared write lock. The result is the number of
    // rows flipped from unread to read, which is 0 when nothing was unread or when the update
    // threw.
    synchronized (EvcDbHelper.WRITE_LOACK) {
      try {
        // The SQL has no hidden filter, so rows hidden from the list because they became chat
        // cards are marked read too.
        i = dao.updateRaw("UPDATE notification SET read=? where read=?", String.valueOf(1), String.valueOf(0));
      } catch (SQLException e) {
        e.printStackTrace();
      }
        return i;
    }
  }

  /**
   * 同意联系。本质就是赞同。
   * @param ctx
   * @param notitId
   * @param handler
   */
  public void addContact(final Context ctx, final long notitId,
                         final UiSafeHttpResponseHandler handler) {
    // The id must exist locally, because the overload reads notification.id without a null check.
    Notification notif = getNotification(ctx,notitId);
    addContact(ctx, notif, handler);
  }

  public void addContact(final Context context, final Notification notification,
                         final UiSafeHttpResponseHandler handler) {
    final Context app = context.getApplicationContext();
    // Accepts the request on the server. Only on success does it message the sender and refresh
    // their profile. A failed audit is passed to the caller's handler by the onFailure override
    // below.
    auditNotification(app, notification.id, Const.Audit.Accepted,
        new UiSafeHttpJsonResponseHandler(app) {
          @Override
          public boolean onSuccessJson(JsonElement response) {
            // 写一条消息
            if (notification.user != null) {

              RongIMService.getInstance().sentTextMsg(notification.user, "我已添加你为好友，现在可以聊天了." );

              // 加为好友,并添加为联系人
              // 强制刷新一次用户信息，已确保联系人的状态是联系人
              ContactService.getInstance().getUserInfoFromServer(app, notification.user.id,
                  new UiSafeHttpJsonResponseHandler(app,handler) {
                    @Override
                    public boolean onSuccessJson(JsonElement content) {
                      User user = GSONUtil.getGsonInstence().fromJson(content, User.class);
                      ContactService contactService = ContactService.getInstance();
                      ContactModel mContact = new ContactModel();
                      contactService.fillWithUser(mContact, user);
                      // Turns the fresh User into a ContactModel and saves or updates it, so the
                      // local contact list matches the server.
                      contactService.saveOrUpdateContactToDb(app, mContact);
                      return false;
                    }
                  });

            }else{
              // Here notification.user is null, so Gson writes the JSON literal "null", and those
              // four bytes are what the caller's success callback receives.
              String result = GSONUtil.getGsonInstence().toJson(notification.user);
              handler.trigSuccess(result.getBytes());
            }
            return false;
          }
          @Override
          public boolean onFailure(int statusCode, String errorMessage) {
            handler.trigFailure(statusCode,errorMessage);
            // Tells the caller first, then lets the base handler run its own failure handling.
            return super.onFailure(statusCode, errorMessage);
          }
        });
  }

  //通知服务器已联系
  public void contact(final Context context, final long notiId,
                      final UiSafeHttpResponseHandler handler) {
    Context app = context.getApplicationContext();
    // Only reports to the server; no local row changes, and the caller's handler receives the raw
    // reply.
    NotificationContactReq contactReq = new NotificationContactReq();
    contactReq.notificationId = notiId;
    NetworkManager.startQuery(contactReq, handler);
  }

  /**
   * 向服务器提交对消息的处理，并更新本地记录的结果
   */
  public void auditNotification(final Context context, final long notiId, final Const.Audit audit,
                                final UiSafeHttpResponseHandler handler) {
    final Context app = context.getApplicationContext();
    NotificationAudit notifyAudit = new NotificationAudit();
    notifyAudit.notificationId = notiId;
    notifyAudit.audit = audit;

    // On success the server's "result" string is copied onto the local row, which is the same
    // field insertToIm checks and buildMsgBody copies into cards.
    NetworkManager.startQuery(notifyAudit, new UiSafeHttpJsonResponseHandler(app, handler) {
      @Override
      public boolean onSuccessJson(JsonElement content) {
        JsonObject response = content.getAsJsonObject();
        EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
        Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);
        try {
          Notification entity = dao.queryForId(notiId);
          if(entity!=null){
            // A reply without "result" throws here, and the broad catch below leaves the row
            // unchanged. A row deleted locally meanwhile is simply skipped.
            entity.result = response.get("result").getAsString();
            synchronized (EvcDbHelper.WRITE_LOACK) {
              dao.update(entity);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
      }
    });

  }

  /***
   * 从服务器获取数据
   */
  public void getNewNotificationFromServer(Context context) {
    final Context app = context.getApplicationContext();
    // Taken before the request is sent, so the saved cursor is the moment the request started, not
    // when the reply arrived.
    final long nowTime = System.currentTimeMillis();

    // Zero means the cursor has not been loaded in this process yet, so the persisted value is
    // read, and that value also defaults to 0.
    if (lastGetNotifFromServer == 0) {
      lastGetNotifFromServer = ConfigUtil.getLongConfig("last_get_notif", 0);
    }
    GetNotifications silentLoadNotiReq = new GetNotifications();
    // Only the first page after the cursor is requested.
    silentLoadNotiReq.page = 1;
    silentLoadNotiReq.since = lastGetNotifFromServer;

    NetworkManager.startQuery(silentLoadNotiReq, new HttpJsonResponseHandler() {
      @Override
      public boolean onSuccessJson(JsonElement content) {
        JsonObject response = content.getAsJsonObject();
        int count = response.get("count").getAsInt();
        // When count is 0 or the data list is empty, the cursor is not advanced, so the next call
        // asks from the same point.
        if(count!=0){
          JsonElement dataElement = response.getAsJsonArray("data");
          List<Notification> notiList = GSONUtil.getGsonInstence()
                  .fromJson(dataElement, new TypeToken<ArrayList<Notification>>(){}.getType());

          if (notiList != null && notiList.size() != 0) {
            EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
            Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);
            for (Notification noti : notiList) {
              Notification existOne = null;
              try {
                // If the lookup throws, existOne stays null and the row is treated as new, so the
                // create below may also fail and is only logged.
                existOne = dao.queryForId(noti.id);
              } catch (SQLException e) {
                e.printStackTrace();
              }
              if (existOne == null) {
                // afterQuery runs before processNotif and insertToIm read the notification, and
                // beforeSave runs just before create, matching the order the entity expects for
                // load and store.
                noti.afterQuery();
                processNotif(getContext(), noti);
                if (insertToIm(getContext(), noti)) {
                  // A notification that maps to a chat card is stored hidden, so it stays out of
                  // getNotifications and getLastNotifications.
                  noti.hidden = true;
                }
                noti.beforeSave();

                synchronized (EvcDbHelper.WRITE_LOACK) {
                  try {
                    dao.create(noti);
                  } catch (SQLException e) {
                    e.printStackTrace();
                  }
                }
              } else {
                /**
                 * 已读状态以服务器的数据为准
                 */
                if (existOne.read != noti.read) {
                  // For rows already stored, only the read flag is synced and the server's value
                  // wins; other fields are not refreshed.
                  existOne.read = noti.read;
                  try {
                    synchronized (EvcDbHelper.WRITE_LOACK) {
                      dao.update(existOne);
                    }
                  } catch (SQLException e) {
                    e.printStackTrace();
                  }
                }
              }
            }
            //写入后记录时间
            ConfigUtil.setConfig("last_get_notif", nowTime, true);
            // The cursor advances after the whole batch, even if some individual inserts failed
            // and were only logged.
            lastGetNotifFromServer = nowTime;
          }
        }
        return false;
      }
    });
  }
  // 将通知写入数据库
  public void SaveNotiToDB(Notification noti){
    // Uses the same insert-or-sync-read logic as the server fetch but skips processNotif and
    // insertToIm, so no contact side effects happen and hidden keeps whatever the caller set.
    EvcDbHelper databaseHelper = EvcDbHelper.getInstance();
    Dao<Notification, Long> dao = databaseHelper.createDao(Notification.class);

    Notification existOne = null;
    try {
      existOne = dao.queryForId(noti.id);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    if (existOne == null) {
      noti.afterQuery();
      noti.beforeSave();

      synchronized (EvcDbHelper.WRITE_LOACK) {
        try {
          dao.create(noti);
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    } else {
      /**
       * 已读状态以传入的数据为准
       */
      if (existOne.read != noti.read) {
        existOne.read = noti.read;
        try {
          synchronized (EvcDbHelper.WRITE_LOACK) {
            dao.update(existOne);
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void processNotif(Context context, Notification noti) {
    boolean isFriendStatChanged = false;
    // Only AcceptTalk notifications that have a sender do anything; every other type returns
    // without changes.
    if (Const.NotifyType.AcceptTalk.name().equals(noti.type) && noti.user != null) {
      // 加为好友,并添加为联系
      ContactModel contact = ContactService.getInstance().getContact(context, noti.user.id);
      // A missing contact is saved as a friend, and an existing non-friend is upgraded. A contact
      // that is already a friend leaves isFriendStatChanged false, so no broadcast is sent.
      if (contact == null) {
        isFriendStatChanged = true;
        ContactService.getInstance().saveUserAsContact(context, noti.user, true);
      } else if (!contact.isFriend) {
        isFriendStatChanged = true;
        contact.isFriend = true;
        ContactService.getInstance().saveOrUpdateContactToDb(context, contact);
      }
      if (isFriendStatChanged) {
        // 发送变化广播
        Intent mFriendStatusChangeBroadcast = new Intent("com.solnovio.financing.contact.friend_status");
        mFriendStatusChangeBroadcast.putExtra("userId", noti.user.id);
        context.sendBroadcast(mFriendStatusChangeBroadcast);
      }
    }
  }


  //--------------------------------------------导入到即时通信-----------------------------------------

  /**
   * 和即时通信相关的部分功能
   *
   * @param context
   * @param notification
   * @return true 能生成即时通信的消息体，发送者已保存为联系人；false 只能当做普通通知
   */
  public boolean insertToIm(Context context, Notification notification) {
    // A non-empty result means the request was already handled, so it stays an ordinary
    // notification, not a chat card.
    if (notification.result != null && notification.result.length() > 0) {
      return false;
    }
    if (notification.user == null) {
      return false;
    }

    // The built content is only tested for null here, as a check that the type has a card form;
    // types that buildMsgBody does not map return false.
    MessageContent msgContent = buildMsgBody(context, notification);
    if (msgContent == null) {
      return false;
    }

    User senderUser = notification.user;
    AccountService.getInstance();
    ContactService contactService = ContactService.getInstance();
    //保存用户到本地数据库
    ContactModel contact = contactService.getContact(context, senderUser.id);
    // A sender without a local contact is stored as a non-friend, while an existing contact,
    // including a friend, is left untouched.
    if (contact == null) {
      contact = new ContactModel();
      contactService.fillWithUser(contact, senderUser);
      contact.isFriend = false;
      contactService.createContactToDB(context, contact);
    }
    return true;
  }

  /**
   * 生成不同消息对应的消息体
   *
   * @param context
   * @param notif
   * @return
   */
  private MessageContent buildMsgBody(Context context, Notification notif) {
    MessageContent contentBody = null;
    // The three request types share the RequestMsgBody fields and differ only in subclass and
    // title, all using the message as description and the notification id as reqId.
    if (Const.NotifyType.IntroApply.name().equals(notif.type) ||
        Const.NotifyType.HelloApply.name().equals(notif.type) ||
        Const.NotifyType.PlanApply.name().equals(notif.type)) {
      RequestMsgBody body;
      if (Const.NotifyType.IntroApply.name().equals(notif.type)) {
        body = new RequestIntroMsgBody();
        body.title = "约谈请求";
      } else if (Const.NotifyType.HelloApply.name().equals(notif.type)) {
        body = new RequestHelloMsgBody();
        body.title = "约谈请求";
      } else {
        body = new RequestPlanApplyMsgBody();
        body.title = "项目查阅请求";
      }
      body.desc = notif.message;
      body.reqId = notif.id;
      body.actTitle = "接受";
      body.result = notif.result;
      contentBody = body;
    } else if (Const.NotifyType.StartupRefered.name().equals(notif.type)) {
      RequestReferMsgBody body = new RequestReferMsgBody();
      // Title choice for a referral: a non-empty message is used as is. Otherwise, a sender named
      // X gives X followed by the fixed suffix, and with no sender name the suffix stands alone.
      if (TextUtils.isEmpty(notif.message)) {
        if (notif.user != null && notif.user.name != null) {
          body.title = notif.user.name + "向你提交了一个项目";
        } else {
          body.title = "向你提交了一个项目";
        }
      } else {
        body.title = notif.message;
      }
      body.reqId = notif.id;
      body.actTitle = "立即约谈";
      body.result = notif.result;
      contentBody = body;

      // Startup details are optional; without them the card has only the title, request id, action
      // label and result.
      if (notif.startup != null) {
        body.thumb = notif.startup.logo;
        body.subtitle = notif.startup.name;
        body.subdesc = notif.startup.concept;
        body.url = "http://www.ventures.example/startups/" + notif.startup.id;
      }
    } else if (Const.NotifyType.PlanAudit.name().equals(notif.type) ||
        Const.NotifyType.AcceptTalk.name().equals(notif.type)) {
      // PlanAudit and AcceptTalk become a plain informational message built from the notification
      // title. Any other type leaves contentBody null.
      contentBody = InformationNotificationMessage.obtain(notif.title);
    }
    return contentBody;
  }


  /**
   * One entry of the action-config asset as Gson fills it: the entity key and the right and left
   * buttons shown for a notification type.
   */
  public static class NotificationActionConfig {
    public String entityKey;
    public NotificationAction right;
    public NotificationAction left;
  }

  /**
   * One action button as described in the asset. Gson fills the fields from the JSON keys, which
   * must match these field names.
   */
  public static class NotificationAction {
    public String key;
    public String action;
    public String title;
    public String icon;
    public boolean canDisable;
    public String userInfo;
  }

}
