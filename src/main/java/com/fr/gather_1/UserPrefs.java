/*
 * Wraps the private "MyPreferences" SharedPreferences. It stores the current user under
 * u_-prefixed keys, a comma-joined history of up to five successful login IDs, and app-wide flags
 * and settings. Writes go through apply(), so readers see a new value at once while the disk write
 * happens in the background.
 */
package com.fr.gather_1;

import android.content.Context;
import android.content.SharedPreferences;

import com.fr.gather_1.comm.cache.bean.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * SharePerference
 */
public class UserPrefs {

	private SharedPreferences prefs;

	public UserPrefs(Context context) {
		prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * 获取当前用户信息
	 */
	public UserInfo getUserInfo() {
		String loginId = prefs.getString("u_loginId", "");
		UserInfo userInfo = null;
		// Returns null when no login ID is stored. Every other field falls back to an empty
		// string.
		if (loginId != null && loginId.length() != 0) {
			userInfo = new UserInfo();
			userInfo.setLoginId(loginId);
			userInfo.setPassword(prefs.getString("u_password", ""));
			userInfo.setName(prefs.getString("u_name", ""));
			userInfo.setOrganId(prefs.getString("u_organId", ""));
			userInfo.setOrganName(prefs.getString("u_organName", ""));
			userInfo.setOrganType(prefs.getString("u_organType", ""));
			userInfo.setDataSource(prefs.getString("u_dataSource", ""));
			userInfo.setBranchId(prefs.getString("u_branchId", ""));
			userInfo.setBranchName(prefs.getString("u_branchName", ""));
			userInfo.setSiebelNo(prefs.getString("u_siebelNo", ""));
		}
		return userInfo;
	}

	/**
	 * 登录成功时，保存相关的登录信息
	 */
	public void saveUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("u_loginId", userInfo.getLoginId())
					.putString("u_password", userInfo.getPassword())
					.putString("u_name", userInfo.getName())
					.putString("u_organId", userInfo.getOrganId())
					.putString("u_organName", userInfo.getOrganName())
					.putString("u_organType", userInfo.getOrganType())
					.putString("u_dataSource", userInfo.getDataSource())
					.putString("u_branchId", userInfo.getBranchId())
					.putString("u_branchName", userInfo.getBranchName())
					.putString("u_siebelNo", userInfo.getSiebelNo());
			editor.apply();
		}
	}

	public void clearUserInfo() {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// Removes only the u_ keys. The login history, lastSuccessLoginId, flags and the gesture
		// password are left in place.
		prefsEditor.remove("u_loginId")
				.remove("u_password")
				.remove("u_name")
				.remove("u_organId")
				.remove("u_organName")
				.remove("u_organType")
				.remove("u_dataSource")
				.remove("u_branchId")
				.remove("u_branchName")
				.remove("u_siebelNo");
		prefsEditor.apply();
	}

	/**
	 * 只保存登录密码
	 */
	public void saveLoginPassword(String password) {
		prefs.edit().putString("u_password", password).apply();
	}

	/**
	 * @return 最后一次登录成功的用户ID
	 */
	public String getLastLoginId() {
		return prefs.getString("lastSuccessLoginId", "");
	}

	/**
	 * @return 历史登录成功的用户ID列表，最近的在前
	 */
	public List<String> getSuccessLoginIds() {
		String loginIds = prefs.getString("successLoginIds", "");
		List<String> loginIdList = null;
		// Returns null rather than an empty list when nothing is stored. Because IDs are stored
		// comma-joined, an ID containing a comma comes back split.
		if (loginIds != null && loginIds.length() != 0) {
			loginIdList = new ArrayList<String>();
			loginIdList.addAll(Arrays.asList(loginIds.split(",")));
		}
		return loginIdList;
	}

	/**
	 * 保存登录成功的用户ID
	 */
	public void addSuccessLoginId(String loginId) {
		List<String> loginIds = getSuccessLoginIds();
		if (loginIds != null) {
			boolean found = false;
			// Removes an existing copy of the ID so that re-adding it moves it to the front
			// instead of duplicating it.
			for (Iterator<String> it = loginIds.iterator(); it.hasNext(); ) {
				if (it.next().equals(loginId)) {
					// 如果原来就存在，则把原来存在的位置移除
					found = true;
					it.remove();
					break;
				}
			}
			// 历史清单中添加当前的登录ID
			loginIds.add(0, loginId);
			// 如果是一个新的登录ID，那么根据限制条件，可能有些历史记录需要被删除
			if (!found && loginIds.size() > 5) {
				loginIds.remove(loginIds.size() - 1);
			}
			// 重新设置成一个字符串
			StringBuilder sb = new StringBuilder();
			for (String id : loginIds) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id);
			}
			prefs.edit().putString("successLoginIds", sb.toString()).apply();
		} else {
			// With no history yet, the ID is stored alone as the whole list.
			prefs.edit().putString("successLoginIds", loginId).apply();
		}
	}

	/**
	 * 保存下载ID
	 */
	public void saveDownloadId(long id) {
		prefs.edit().putLong("downloadId", id).apply();
	}

	/**
	 * 是否显示欢迎页
	 */
	public boolean isShowWelcome() {
		// Defaults to true, so the welcome page shows until setShowWelcome(false) is called.
		return prefs.getBoolean("showwelcome", true);
	}

	/**
	 * 设置是否欢迎页
	 */
	public void setShowWelcome(boolean isShowWelcome) {
		prefs.edit().putBoolean("showwelcome", isShowWelcome).apply();
	}

	public boolean isFirstLogined() {
		return prefs.getBoolean("firstlogined", false);
	}

	public void setFirstLogined(boolean firstLogined) {
		prefs.edit().putBoolean("firstlogined", firstLogined).apply();
	}

	// 强制退出，重新登录
	public boolean isForceLogin() {
		return prefs.getBoolean("forceLogin", false);
	}

	public void setForceLogin(boolean forceLogin) {
		prefs.edit().putBoolean("forceLogin", forceLogin).apply();
	}

	// 获取手势锁屏密码
	public String getGestureLockPwd() {
		return prefs.getString("gestureLockPwd", "");
	}

	// 设置手势锁屏密码
	public void setGestureLockPwd(String pwd) {
		prefs.edit().putString("gestureLockPwd", pwd).apply();
	}

	// 获取初始化配置版本号
	public String getConfigVersion() {
		return prefs.getString("configVersion", "");
	}

	// 设置初始化配置版本号
	public void setConfigVersion(String version) {
		prefs.edit().putString("configVersion", version).apply();
	}

}
