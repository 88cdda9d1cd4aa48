/*
 * Holds config values in memory, keyed by config ID. load fills them from the local config table
 * or, after setConfigs, from the given list, which load then writes back over the table's whole
 * contents.
 */
package com.fr.gather_1.comm.cache.lookup;

import com.fr.gather_1.comm.dao.ConfigDao;
import com.fr.gather_1.comm.entity.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** マスタキャッシュ - config*/
public class ConfigCache {
    // 設定ID－設定マップ
    private Map<String, Config> configMap = new HashMap<String, Config>();
    private List<Config> configs;
    private ConfigDao dao = new ConfigDao();
    /**
     * キャッシュを読み込み
     * 1.設定リストが未設定の場合、ローカルデータベースから読み込む
     * 2.設定リストが設定済みの場合、ローカルデータベースを更新
     */
    public void load() {
        boolean onlyInit = false;
        if (configs == null) {
            onlyInit = true;
            configs = dao.queryAll();
        }
        for (Config c : configs) {
            configMap.put(c.getConfigId(), c);
        }
        if (!onlyInit) {
            dao.deleteAll();
            for (Config c : configs) {
                dao.create(c);
            }
        }
        // Cleared so that the next load reads the table again, unless setConfigs is called first.
        configs = null;
    }
    public void reload() {
        configMap.clear();
        load();
    }
    /**設定値を取得する*/
    public String getConfigValue(String configId) {
        Config config = configMap.get(configId);
        if (config != null) {
            return config.getConfigValue();
        }
        // An unknown ID gives null, the same as a config whose stored value is null.
        return null;
    }
    public void setConfigs(List<Config> configs) {
        this.configs = configs;
    }
}
