/*
 * Keeps authorities in memory, keyed by authority ID. load reads every row from the local table
 * when no list was handed in through setAuthorities. When a list was handed in, load indexes that
 * list and then replaces the whole table with it. Either way the pending list is dropped
 * afterwards, so each supplied list is written only once. reload empties the map first, because
 * load only adds and overwrites entries.
 */
package com.fr.gather_1.comm.cache.lookup;

import com.fr.gather_1.comm.dao.AuthorityDao;
import com.fr.gather_1.comm.entity.Authority;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**権限キャッシュ*/
public class AuthorityCache {
    // 権限ID－権限マップ
    private Map<String, Authority> authorityMap = new HashMap<String, Authority>();
    private List<Authority> authorities;
    private AuthorityDao dao = new AuthorityDao();

    /**キャッシュを読み込み
     * 1.権限リストが未設定の場合、ローカルデータベースから読み込む
     * 2.権限リストが設定済みの場合、ローカルデータベースを更新*/
    public void load() {
        boolean onlyInit = false;
        if (authorities == null) {
            onlyInit = true;
            authorities = dao.queryAll();
        }
        for (Authority a : authorities) {
            authorityMap.put(a.getAuthorityId(), a);
        }
        if (!onlyInit) {
            dao.deleteAll();
            for (Authority a : authorities) {
                dao.create(a);
            }
        }
        authorities = null;
    }

    /**キャッシュを再読み込み*/
    public void reload() {
        authorityMap.clear();
        load();
    }
    public void setAuthorities(List<Authority> authorities) {
        this.authorities = authorities;
    }

    /**権限マップから権限IDで権限を取得する*/
    public Authority getAuthority(String authorityId) {
        return authorityMap.get(authorityId);
    }

    /**この権限IDの権限が存在するかどうか*/
    public boolean hasAuthority(String authorityId) {
        return getAuthority(authorityId) != null;
    }
}
