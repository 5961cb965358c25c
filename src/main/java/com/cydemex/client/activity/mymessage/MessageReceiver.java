/*
 * Handles JPush custom-message broadcasts. Each message is parsed into a MsgInfo and stored in the
 * message table, and a notice is sent to any listeners. If MyMessageActivity is in the foreground,
 * the message is also re-broadcast so that page can update.
 */
package com.cydemex.client.activity.mymessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydemex.client.bean.MsgInfo;
import com.cydemex.client.database.MessageTable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息: 存入消息表, 消息页面显示时再通知它
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other JPush action is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// An empty JSONObject is the fallback when extras are missing or fail to parse, so
		// createFromJson always gets an object.
		JSONObject object = new JSONObject();
		if (!TextUtils.isEmpty(extras)) {
			try {
				object = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MsgInfo info = MsgInfo.createFromJson(object);
		// The push text replaces whatever msg createFromJson set from the extras.
		info.msg = message;
		MessageTable table = new MessageTable();
		table.insert(info);
		// Listeners are notified only after the insert, so they read the new row.
		table.notifyDataChanged();

		if (MyMessageActivity.isForeground) {
			Intent msgIntent = new Intent(MyMessageActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MyMessageActivity.KEY_MESSAGE, message);
			if (!TextUtils.isEmpty(extras)) {
				// KEY_EXTRAS is left out when extras are empty, so the receiving page must handle
				// its absence.
				msgIntent.putExtra(MyMessageActivity.KEY_EXTRAS, extras);
			}
			context.sendBroadcast(msgIntent);
		}
	}
}
