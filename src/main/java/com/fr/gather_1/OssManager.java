/*
 * Builds one OSS client and bucket handle from settings the server returns, caches them in static
 * fields, and hands them to callers through OssReadyCallback. withOssClient answers at once from
 * the cache. Otherwise it runs a web-service task on the thread pool, and that task's onResult
 * builds and stores the client before invoking the callback. reset clears the cache, so the next
 * call fetches again. The upload helpers find MainActivity on the app's activity stack and sum or
 * cancel work across its normal and returned business tabs.
 */
package com.fr.gather_1;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper;
import com.fr.gather_1.util.MessageHandler;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.inputBean.InitAppOSSClientInputBean;
import com.fr.gather_1.webservice.outPutBean.InitAppOSSClientOutputBean;
import com.fr.gather_1.webservice.service.InitAppOSSClientService;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * OSS客户端管理: 通过InitAppOSSClientService取得OSS设定(endpoint, bucket, 密钥), 缓存OSSService和OSSBucket,
 * 并统计/取消业务列表中的上传任务
 */
public class OssManager {

	/** OSS客户端准备完毕时在UI线程中调用 */
	public interface OssReadyCallback {
		void onOssReady(OSSService ossService, OSSBucket ossBucket);
	}

	/**
	 * Shared by every caller and set only after a successful server response; reset clears it, so
	 * a non-null value means the bucket below was set from the same response.
	 */
	private static OSSService ossService;
	private static OSSBucket ossBucket;

	/**
	 * 取得OSS客户端, 未初始化时先向服务器取得OSS设定. activity为null时不显示进度.
	 */
	public static void withOssClient(final Activity activity, final OssReadyCallback callback) {
		// On a cache hit the callback runs synchronously on the caller's thread, before this
		// method returns, with no server call.
		if (ossService != null) {
			callback.onOssReady(ossService, ossBucket);
			return;
		}

		// With no activity there is no progress message, and server error messages below are not
		// shown either.
		String progressMessage = activity == null ? null : activity.getString(R.string.comm_msg_getting_oss_info);
		new WebserviceAsyncTask<InitAppOSSClientOutputBean>(WebserviceAsyncTask.VERSION_CHECK.NONE, activity,
				new WebserviceAsyncTask.Callback<InitAppOSSClientOutputBean>() {
					@Override
					public InitAppOSSClientOutputBean produce() {
						return new InitAppOSSClientService().initAppOSSClient(new InitAppOSSClientInputBean());
					}

					@Override
					public void onResult(InitAppOSSClientOutputBean result) {
						// 结果为null时由WebserviceAsyncTask提示服务器未连接
						if (result == null) {
							return;
						}
						// On a rejected response nothing is cached and the callback is never
						// invoked, so a later call simply retries the server request.
						if (!result.isResult()) {
							if (activity != null) {
								MessageHandler.handleServerMessage(activity, result);
							}
							return;
						}
						ossService = new OSSService(result.getEndpoint(), result.getAccessKeyId(),
								result.getAccessKeySecret());
						ossBucket = ossService.getOssBucket(result.getBucketName());
						callback.onOssReady(ossService, ossBucket);
					}
				}, progressMessage, ServiceConfig.TimeoutConfig.commonTimeout)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 丢弃缓存的OSS客户端(退出登录、退出程序时)
	 */
	public static void reset() {
		ossService = null;
		ossBucket = null;
	}

	/**
	 * 取消正常业务和退回业务列表中所有正在上传/提交的任务(用户变更前调用)
	 */
	public static void cancelAllUploads() {
		for (AFragmentSignCommonWrapper wrapper : getBizFragments()) {
			wrapper.cancelAllUploads();
		}
	}

	/**
	 * @return 正在上传/提交的任务数
	 */
	public static int getPendingCount() {
		int count = 0;
		for (AFragmentSignCommonWrapper wrapper : getBizFragments()) {
			count += wrapper.getTotalCount();
		}
		return count;
	}

	private static List<AFragmentSignCommonWrapper> getBizFragments() {
		List<AFragmentSignCommonWrapper> wrappers = new ArrayList<AFragmentSignCommonWrapper>();
		MainActivity mainActivity = (MainActivity) MyApplication.getInstance().getActivityStack()
				.findActivity(MainActivity.class);
		if (mainActivity != null) {
			// Only these two tabs are examined; a tab whose fragment has not been created yields
			// null and is skipped, so the list may be empty.
			for (int index : new int[] { MainActivity.normalTabIndex, MainActivity.returnedTabIndex }) {
				AFragmentSignCommonWrapper wrapper = (AFragmentSignCommonWrapper) mainActivity.getFragment(index);
				if (wrapper != null) {
					wrappers.add(wrapper);
				}
			}
		}
		return wrappers;
	}
}
