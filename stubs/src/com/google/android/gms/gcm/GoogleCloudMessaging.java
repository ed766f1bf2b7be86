// Stand-in for GoogleCloudMessaging of Google Play services (com.google.android.gms.gcm), a push service
// no registry serves: register() makes an id from the sender and the package, without network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	Context context;

	GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		String key = context.getPackageName();
		for (String id : senderIds) {
			key += ":" + id;
		}
		// Uses no network and never throws; the real register contacts the service and can throw
		// IOException.
		return "stub-" + UUID.nameUUIDFromBytes(key.getBytes());
	}
}
