package com.cybezo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTypes$MessageBundle implements Serializable {

	public int message_count;
	public int unread_message_count;
	public List<Message> messages;

	/**
	 * Missing keys leave the counts at 0 and messages at null. Any JSONException returns null,
	 * never a half-filled bundle.
	 */
	public static DataTypes$MessageBundle readJson(String json) {
		DataTypes$MessageBundle messageBundle = null;
		try {
			messageBundle = new DataTypes$MessageBundle();
			JSONObject jsonObject = new JSONObject(json);

			// 消息条数
			if (jsonObject.has("message_count"))
				messageBundle.message_count = jsonObject.getInt("message_count");

			if (jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				if (jsonArray != null) {
					messageBundle.messages = new ArrayList<Message>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						if (jsonObject1 != null) {
							messageBundle.messages.add(Message.createMessage(jsonObject1));
						}
					}
				}

			}

			// 未读消息条数
			if (jsonObject.has("unread_message_count"))
				messageBundle.unread_message_count = jsonObject.getInt("unread_message_count");

		} catch (JSONException e) {
			messageBundle = null;
			e.printStackTrace();
		}
		return messageBundle;
	}
}
