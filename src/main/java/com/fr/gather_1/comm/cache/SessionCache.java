/*
 * Holds per-session state: the user info, four lookup caches (dictionaries, configs, records,
 * authorities) and a config version. Construction restores the stored user info from UserPrefs and
 * loads each cache. After a login, setLoginResult must be called before initCaches. initCaches
 * then copies the user info and each cache's data from that result, saves the user info and
 * reloads each cache.
 */
package com.fr.gather_1.comm.cache;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.comm.cache.lookup.AuthorityCache;
import com.fr.gather_1.comm.cache.lookup.ConfigCache;
import com.fr.gather_1.comm.cache.lookup.DictionaryCache;
import com.fr.gather_1.comm.cache.lookup.RecordCache;
import com.fr.gather_1.webservice.outPutBean.LoginVerifyOutputBean;

/**
 * Holds the logged-in user, the config version and the lookup caches for one session.
 */
public class SessionCache {

    private UserPrefs appDataStore;
    private UserInfo userInfo;
    private DictionaryCache dictionaryCache = new DictionaryCache();
    private ConfigCache configCache = new ConfigCache();
    private RecordCache recordCache = new RecordCache();
    private AuthorityCache authorityCache = new AuthorityCache();

    private LoginVerifyOutputBean loginResult;
    private String configVersion;

    public SessionCache() {
        // Requires MyApplication's instance to exist before any SessionCache is constructed.
        appDataStore = MyApplication.getInstance().getUserPrefs();
        userInfo = appDataStore.getUserInfo();
        dictionaryCache.load();
        configCache.load();
        recordCache.load();
        authorityCache.load();
    }

    public void initCaches() {
        // loginResult is null unless setLoginResult was called since the last initCaches, and a
        // null value fails here.
        userInfo = loginResult.getUserInfo();
        // Persisting the user info lets the next SessionCache constructor restore it from
        // UserPrefs.
        appDataStore.saveUserInfo(userInfo);

        dictionaryCache.setDictionaries(loginResult.getDictionarys());
        dictionaryCache.reload();

        configCache.setConfigs(loginResult.getConfigs());
        configCache.reload();

        recordCache.setRecords(loginResult.getRecords());
        recordCache.setRecordConfigs(loginResult.getRecordConfigs());
        recordCache.reload();

        authorityCache.setAuthorities(loginResult.getAuthoritys());
        authorityCache.reload();

        // Dropped after use, so each later initCaches needs a fresh setLoginResult.
        loginResult = null;
    }

    public void setLoginResult(LoginVerifyOutputBean loginResult) {
        this.loginResult = loginResult;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void clearUserInfo() {
        // Clears both the in-memory copy and the stored copy, so getUserInfo returns null
        // afterwards.
        userInfo = null;

        appDataStore.clearUserInfo();
    }


    public DictionaryCache getDictionaryCache() {
        return dictionaryCache;
    }

    public ConfigCache getConfigCache() {
        return configCache;
    }

    public RecordCache getRecordCache() {
        return recordCache;
    }

    public AuthorityCache getAuthorityCache() {
        return authorityCache;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        // The config version is held only in memory by this class and is not saved with the user info.
        this.configVersion = configVersion;
    }
}
