/*
 * Caches code master entries as a two-level map, from code type to code key to entry. load fills
 * it from the local dictionary table, or from a list given through setDictionaries, which it then
 * writes over the table. The lookups and the list methods read only the map. They return null, or
 * an empty list, when a type or key is missing.
 */
package com.fr.gather_1.comm.cache.lookup;

import com.fr.gather_1.comm.dao.DictionaryDao;
import com.fr.gather_1.comm.entity.Dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**コードマスタキャッシュ*/
public class DictionaryCache {

    /**
     * The outer key is the code type. Each inner LinkedHashMap maps code key to entry in the order
     * rows arrive, so a key repeated within one type keeps its first position but holds its last
     * entry.
     */
    private Map<String, LinkedHashMap<String, Dictionary>> dictionaryMap = new HashMap<String, LinkedHashMap<String, Dictionary>>();
    private List<Dictionary> dictionaries;
    private DictionaryDao dao = new DictionaryDao();

    public void load() {
        boolean onlyInit = false;
        if (dictionaries == null) {
            onlyInit = true;
            // データベースからマスタを全部読み込む
            dictionaries = dao.queryAll();
        }
        for (Dictionary d : dictionaries) {
            String codeType = d.getCodeType();
            if (!dictionaryMap.containsKey(codeType)) {
                dictionaryMap.put(codeType, new LinkedHashMap<String, Dictionary>());
            }
            dictionaryMap.get(codeType).put(d.getCodeKey(), d);
        }
        if (!onlyInit) {
            dao.deleteAll();
            for (Dictionary d : dictionaries) {
                dao.create(d);
            }
        }
        dictionaries = null;
    }

    public void reload() {
        dictionaryMap.clear();
        load();
    }
    /**
     * <名前>getCodeValue</名前>
     * <概要>コード名前を取得する</概要>
     */
    public String getCodeValue(String codeType, String codeKey) {
        LinkedHashMap<String, Dictionary> dic = dictionaryMap.get(codeType);
        if (dic != null) {
            Dictionary d = dic.get(codeKey);
            if (d != null) {
                return d.getCodeValue();
            }
        }
        return null;
    }

    /**
     * <名前>getShortValue</名前>
     * <概要>略称を取得する</概要>
     */
    public String getShortValue(String codeType, String codeKey) {
        LinkedHashMap<String, Dictionary> dic = dictionaryMap.get(codeType);
        if (dic != null) {
            Dictionary d = dic.get(codeKey);
            if (d != null) {
                return d.getShortValue();
            }
        }
        return null;
    }

    /**
     * 削除済み（削除フラグ"1"）を除いて取得
     */
    public List<Dictionary> listByType(String codeType) {
        return listByTypeWithDeleted(codeType, false);
    }

    public List<Dictionary> listByTypeWithDeleted(String codeType, boolean withDelFlg) {
        List<Dictionary> rets = new ArrayList<Dictionary>();
        LinkedHashMap<String, Dictionary> ds = dictionaryMap.get(codeType);
        if (ds != null) {
            for (Dictionary d : ds.values()) {
                // With withDelFlg false, only entries whose delete flag is exactly "1" are
                // skipped; null or any other value keeps the entry. For example, flags "0", "1"
                // and null give two entries.
                if (withDelFlg || !"1".equals(d.getDelFlg())) {
                    rets.add(d);
                }
            }
        }
        return rets;
    }

    public void setDictionaries(List<Dictionary> dictionaries) {
        this.dictionaries = dictionaries;
    }
}
