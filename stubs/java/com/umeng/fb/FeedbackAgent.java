/*
 * Stand-in for the Umeng feedback service's FeedbackAgent: the feedback service is not part of
 * this build; startFeedbackActivity() only says so in a toast and opens nothing.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈服务不可用", Toast.LENGTH_SHORT).show();
	}
}
