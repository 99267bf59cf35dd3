/*
 * Sends one task report as an HTTP POST. reportTask collects the app key, device identifier, OS
 * version, the channel kept in shared preferences, the task and config ids, the current time in
 * seconds and the notify switch state. It adds the common params and posts the form. Both response
 * callbacks are empty, so outcomes are not passed on.
 */
package com.sh.sdk.shareinstall.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.listener.TaskReportListener;
import com.sh.sdk.shareinstall.net.http.HttpUtils;
import com.sh.sdk.shareinstall.net.http.callback.RequestCallback;
import com.sh.sdk.shareinstall.util.DeviceUtils;
import com.sh.sdk.shareinstall.util.ParamUtils;
import com.sh.sdk.shareinstall.util.SpUtils;
import com.sh.sdk.shareinstall.util.SwitchUtils;

import java.util.HashMap;

public class TaskReporter {

	private Context context;
	private String appKey;
	private TaskReportListener reportListener;

	public TaskReporter(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public void setTaskReportListener(TaskReportListener reportListener) {
		this.reportListener = reportListener;
	}

	public void reportTask(String callType, String generaltaskId,
			String configId, String taskType, String channelId) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("appkey", appKey);
		paramMap.put("v", "1.2.4");
		paramMap.put("ime", DeviceUtils.getImei(context));
		paramMap.put("os", "android");
		paramMap.put("osver", DeviceUtils.getOsVersion());

		paramMap.put("channel",
				SpUtils.getString(context, "sp_si_channel", ""));

		paramMap.put("type", callType);
		paramMap.put("configid", configId);
		paramMap.put("configtime", System.currentTimeMillis() / 1000 + "");
		paramMap.put("generaltaskid", generaltaskId);
		paramMap.put("tasktype", taskType);
		// "1" when the notify switch is open, "2" otherwise.
		paramMap.put("isopen", SwitchUtils.isOpen(context, "notify") ? "1" : "2");

		// Location fields are always sent empty.
		paramMap.put("province", "");
		paramMap.put("city", "");
		paramMap.put("country", "");

		// Merged last, so any common param with the same key replaces the value set above.
		paramMap.putAll(ParamUtils.getCommonParams(context));

		HttpUtils.post("https://statlog.example/stat_log/task", paramMap,
				new RequestCallback() {
					@Override
					public void onSuccess(String result) {
					}

					@Override
					public void onFailure(int code, String e) {
					}
				});
	}

}
