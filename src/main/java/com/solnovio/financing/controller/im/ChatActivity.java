package com.solnovio.financing.controller.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.im.db.ImDbHelper;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.im.HidenInputView;
import com.solnovio.financing.view.im.TitleChat;
import com.google.gson.JsonElement;
import com.j256.ormlite.dao.Dao;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.sql.SQLException;
import java.util.List;

public class ChatActivity extends BaseActivity {
	
	/**
	 * Broadcast action that RemoveHidenViewReceiver listens for; it is registered in initData and
	 * unregistered in onDestroy.
	 */
	public static final String ACTION_REMOVE_HIDEN_VIEW = "antion_remove_hiden_view";

	public static final String INTENT_USER_ID = "targetId";
	
	private TitleChat mTitle;
	/**
	 * Zero means no target; onCreate finishes the activity in that case.
	 */
	private long mUserId;
	private HidenInputView mHidenInputView;
	
	private RemoveHidenViewReceiver mReceiver;
	/**
	 * Null until the database lookup or the server response fills it, so onResume can run while it
	 * is still null.
	 */
	private ContactModel mContact;
	/**
	 * Null until a conversation has been attached; the receiver checks this before looking for the
	 * message list.
	 */
	private ConversationFragment fragment;
	/**
	 * Ignores null or zero ids, which onCreate would reject anyway.
	 */
	public static void startChat(Context ctx, Long userId){
		if(userId != null && userId != 0){
			Intent intent = new Intent(ctx, ChatActivity.class);
			intent.putExtra(INTENT_USER_ID, userId);
			ctx.startActivity(intent);
		}
			
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 一直隐藏输入法
		// A data URI takes precedence; its targetId parameter must parse as a long.
		if(getIntent().getData() == null){
			mUserId = getIntent().getLongExtra(INTENT_USER_ID, 0);
		}
		else {
			String uid = getIntent().getData().getQueryParameter("targetId");
			mUserId = Long.parseLong(uid);
		}
		// Finishing here skips the layout and initData, so no receiver is registered and
		// onDestroy's null check covers it.
		if(mUserId == 0){
			Log.e("ChatActivity", "finish! intent is empty");
			finish();
		}
		else {
			setContentView(R.layout.chat_activity);
			
			bindView();
			
			initData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the contact is missing or not a friend, the cover stays and only its text changes:
		// an outgoing last message means we are waiting for a reply, an incoming one means the
		// request must be accepted first.
		if(mContact != null && mContact.isFriend){
			removeHidenView();
		}
		else {
			RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, String.valueOf(mUserId), 1, new RongIMClient.ResultCallback<List<Message>>() {
				
				@Override
				public void onSuccess(List<Message> messages) {
					// An empty or null result leaves the cover's text as it is; errors are
					// ignored.
					if(messages != null && messages.size() >= 1){
						Message msg = messages.get(0);
						if(msg.getMessageDirection() == Message.MessageDirection.SEND){
							mHidenInputView.setText("等待对方回应");
						}
						else {
							mHidenInputView.setText("接受请求后可对话");
						}
					}
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}
	
	private void bindView(){
		mTitle = (TitleChat) findViewById(R.id.title_chat);
		mHidenInputView = (HidenInputView) findViewById(R.id.hiden_input_view);
		
		mTitle.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle.btnTaInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InvestorDetailActivity.showUser(ChatActivity.this, mUserId, null);
			}
		});
		
	}
	
	private void initData(){
		mReceiver = new RemoveHidenViewReceiver();
		// Registered before any loading so an acceptance broadcast arriving during the network
		// fetch is still received.
		registerReceiver(mReceiver, new IntentFilter(ACTION_REMOVE_HIDEN_VIEW));

		ImDbHelper dbHelper = ImDbHelper.getInstance();
		Dao<ContactModel, Long>  dao = dbHelper.createDao(ContactModel.class);
		try {
			// A SQLException leaves mContact null, which sends the code down the network path
			// below.
			mContact = dao.queryForId(mUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		BaseRequest request = new GetRequest("/users/" + mUserId, null);
		
		// Unknown contact: the conversation is attached only after the user is fetched, and a
		// failed fetch closes the screen.
		if(mContact == null){
			
			ProgressBarResponseHandler handler = new ProgressBarResponseHandler(this, null, null, 0L, true){
				@Override
				public boolean onSuccessJson(JsonElement response) {
					
					fragment = new ConversationFragment();
					
					// For user 42 the URI has path conversation, then the lowercased private type
					// name, and query targetId=42&title=hello.
					Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", String.valueOf(mUserId)).appendQueryParameter("title", "hello").build();
					fragment.setUri(uri);
					getSupportFragmentManager().beginTransaction().replace(R.id.list, fragment).commit();
					
					User u = GSONUtil.getGsonInstence().fromJson(response, User.class);
					resetUserInfo(u);
					mContact = new ContactModel();
					// The new contact is stored as a non-friend, so the cover stays until the
					// acceptance broadcast arrives.
					ContactService.getInstance().fillWithUser(mContact, u);
					mContact.isFriend = false;
					resetTitleByContact(mContact);
					//保存到数据库
					ContactService.getInstance().createContactToDB(ChatActivity.this, mContact);

					return false;
				}
				
				@Override
				public boolean onFailure(int statusCode, String errorMessage) {
					finish();
					return super.onFailure(statusCode, errorMessage);
				}
			};
			NetworkManager.startQuery(request, handler);
		}
		else {
			// Known contact: the title shows immediately from stored data and the conversation is
			// attached without waiting.
			resetTitleByContact(mContact);
			
			fragment = new ConversationFragment();
			
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
					.appendQueryParameter("targetId", String.valueOf(mUserId)).appendQueryParameter("title", "hello").build();
			fragment.setUri(uri);
			getSupportFragmentManager().beginTransaction().replace(R.id.list, fragment).commit();
			
			if(mUserId == 189){
				mTitle.lbSubTitle.setVisibility(View.GONE);
				mTitle.lbSubTitle.setText("");
			}
			else {
				// Only the subtitle is refreshed here, from the cached or freshly fetched user.
				CacheJsonResponseHandler handlerByCache = new CacheJsonResponseHandler(this, null, request.getUrl(),
						86400000L) {

					@Override
					public boolean onSuccessJson(JsonElement response, boolean fromCache) {
						User u = GSONUtil.getGsonInstence().fromJson(response, User.class);
						resetUserInfo(u);
						return fromCache;
					}

				};
				
				NetworkManager.startQuery(request, handlerByCache);
			}
			
		}
	}
	
	private void removeHidenView(){
		mHidenInputView.setVisibility(View.GONE);
	}
	
	/**
	 * Besides setting the name, user 189 gets a 20dip title and no profile button.
	 */
	private void resetTitleByContact(ContactModel contact){
		mTitle.lbTitle.setText(contact.name);
		if(mUserId == 189){
			mTitle.lbTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			mTitle.btnTaInfo.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds the subtitle as startup name, a space, then role title: startup Acme with title CEO
	 * gives "Acme CEO", no startup with title CEO gives " CEO", and with no current role the
	 * subtitle is hidden.
	 */
	private void resetUserInfo(User u){
		Role curRole = u.getCurrentRole();
		if (curRole != null) {
			String name = "";
			if (curRole.startup != null) {
				name = curRole.startup.name;
			}

			String s = curRole.title != null ? name + " " + curRole.title : name;
			mTitle.lbSubTitle.setVisibility(View.VISIBLE);
			mTitle.lbSubTitle.setText(s);
		}
		else {
			mTitle.lbSubTitle.setVisibility(View.GONE);
			mTitle.lbSubTitle.setText("");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
	}
	
	
	/**
	 * 广播接收器，收到后隐藏遮挡的输入视图、刷新消息列表，并把联系人标记为好友
	 * 
	 * */
	private class RemoveHidenViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_REMOVE_HIDEN_VIEW)) {
				
				mHidenInputView.setVisibility(View.GONE);
				// Without an attached conversation there is no list to refresh, but the cover is
				// still hidden and the friend flag still saved.
				if(fragment != null){
					List<Fragment> fList = fragment.getChildFragmentManager().getFragments();
					// Only the first MessageListFragment child gets the refresh message.
					for (Fragment f : fList) {
						if(f instanceof MessageListFragment){
							MessageListFragment listFragment = (MessageListFragment)f;
							// 通知消息列表刷新
							android.os.Message refreshListMsg = android.os.Message.obtain();
							refreshListMsg.what = 9;
							listFragment.handleMessage(refreshListMsg);
							break;
						}
					}
				}
				
				// If the network fetch has not yet created the contact, the friend flag is not
				// persisted.
				if(mContact != null){
					mContact.isFriend = true;
					ContactService.getInstance().saveOrUpdateContactToDb(context, mContact);
				}
			}
		}

	}
}
