/*
 * Holds the most recently published web view shard in a static field so static calls can reach it
 * from anywhere. The last setShard call wins, and every operation does nothing while no shard is
 * held.
 */
package com.ralnevan.global.android.ui;

import java.util.ArrayList;
import java.util.List;

public final class WebViewShardHolder {
	private static RalnevanWebViewActivityShard shard = null;

	public static void setShard(RalnevanWebViewActivityShard shard) {
		WebViewShardHolder.shard = shard;
	}
	
	static RalnevanWebViewActivityShard getShard() {
		return shard;
	}
	
	public static void sendMessage(String message) {
		if(shard != null) {
			shard.presentPage(message);
		}
	}
	
	public static void reload() {
		if(shard != null) {
			shard.getWebView().reload();
		}
	}

	public static void sendMessages(List<String> messages) {
		if(shard != null) {
			// The messages are copied into a new ArrayList before they are handed to the shard as
			// its result.
			shard.setResult(new ArrayList<String>(messages));
		}
	}

	public static void dismiss() {
		if(shard != null) {
			// Dismissing sets the shard's standard dismiss result rather than closing anything
			// directly.
			shard.setResult(RalnevanWebViewActivityShard.buildDismissResult());
		}
	} 
}
