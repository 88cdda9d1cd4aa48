/*
 * Builds two in-memory views of the form master. The first maps form ID to the form with its
 * configs; the second maps customer type to the forms of that type, sorted by sort number. load
 * takes records and record configs from their local tables, or from lists given through setRecords
 * and setRecordConfigs, and in that second case it rewrites both tables from those lists. Both
 * lists must be set for the given data to be used; if either is missing, both are reread from the
 * database and nothing is written. findConfig then picks, within one form, the config matching a
 * business status, input mode and ID type.
 */
package com.fr.gather_1.comm.cache.lookup;

import android.text.TextUtils;

import com.fr.gather_1.comm.dao.RecordConfigDao;
import com.fr.gather_1.comm.dao.RecordDao;
import com.fr.gather_1.comm.cache.bean.RecordWithConfigs;
import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**帳票キャッシュ*/
public class RecordCache {

    /**帳票ID－RecordWithConfigsマップ*/
    private Map<String, RecordWithConfigs> recordBeanMap = new LinkedHashMap<String, RecordWithConfigs>();

    /**顧客タイプ－RecordWithConfigsリストマップ*/
    private Map<String, ArrayList<RecordWithConfigs>> typeMap = new HashMap<String, ArrayList<RecordWithConfigs>>();

    private List<Record>       records;
    private List<RecordConfig> recordConfigs;

    private RecordDao       recordDao       = new RecordDao();
    private RecordConfigDao recordConfigDao = new RecordConfigDao();

    /**キャッシュを読み込み。リストが設定済みの場合、ローカルデータベースを更新*/
    public void load() {
        // リストが未設定の場合、ローカルデータベースから読み込む
        boolean onlyInit = false;
        if (records == null || recordConfigs == null) {
            onlyInit = true;
            records = recordDao.queryAll();
            recordConfigs = recordConfigDao.queryAll();
        }
        // <帳票ID> Record）設定する
        recordBeanMap = new LinkedHashMap<String, RecordWithConfigs>();
        // A fresh map is built on each load. It keeps forms in list order, and a duplicate form ID
        // keeps the later record.
        for (Record r : records) {
            RecordWithConfigs rb = new RecordWithConfigs();
            // Record）設定する
            rb.setRecord(r);
            recordBeanMap.put(r.getRecordId(), rb);
        }
        //configsList setup
        for (RecordConfig rc : recordConfigs) {
            // Each config is added to the set of the form named by its record ID, so every
            // config's record ID is expected to be among the loaded records.
            recordBeanMap.get(rc.getRecordId()).getConfigs().add(rc);
        }
        for (RecordWithConfigs rb : recordBeanMap.values()) {
            // 顧客タイプ{ Record}
            String customerType = rb.getRecord().getCustomerType();
            // Forms are grouped by customer type, in the map's form order before sorting; a null
            // customer type becomes its own key.
            if (!typeMap.containsKey(customerType)) {
                typeMap.put(customerType, new ArrayList<RecordWithConfigs>());
            }
            typeMap.get(customerType).add(rb);
        }
        //ソート順に準じ
        Comparator<RecordWithConfigs> comp = new Comparator<RecordWithConfigs>() {
            @Override
            public int compare(RecordWithConfigs o1, RecordWithConfigs o2) {
                return this.compareBySortNo(o1, o2);
            }

            public int compareBySortNo(RecordWithConfigs rb1, RecordWithConfigs rb2) {
                Integer sortNo1 = rb1.getRecord().getSortNo();
                Integer sortNo2 = rb2.getRecord().getSortNo();
                // Sorts ascending by sort number: 3 and 5 give -2, so 3 comes first. If either
                // number is null, the pair counts as equal, and the stable sort leaves the two
                // where they are.
                if (sortNo1 != null && sortNo2 != null) {
                    return sortNo1 - sortNo2;
                } else {
                    return 0;
                }
            }
        };

        for (ArrayList<RecordWithConfigs> rbs : typeMap.values()) {
            Collections.sort(rbs, comp);
        }
        // Only data given through the setters is written back. Both tables are cleared and
        // refilled, records before configs.
        if (!onlyInit) {
            recordDao.deleteAll();
            for (Record r : records) {
                recordDao.create(r);
            }
            recordConfigDao.deleteAll();
            for (RecordConfig r : recordConfigs) {
                recordConfigDao.create(r);
            }
        }
        // Dropped so that the next load reads the tables, unless new lists are set first.
        records = null;
        recordConfigs = null;
    }

    /**
     * キャッシュを再読み込み
     */
    public void reload() {
        recordBeanMap.clear();
        typeMap.clear();
        load();
    }

    /**
     * <名前>setRecords</名前>
     */
    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * <名前>setRecordConfigs</名前>
     */
    public void setRecordConfigs(List<RecordConfig> recordConfigs) {
        this.recordConfigs = recordConfigs;
    }

    /**
     * <名前>読み込み 帳票</名前>
     * <概要>RecordWithConfigs帳票 を取得する</概要>
     */
    public RecordWithConfigs getRecordBean(String recordId) {
        return recordBeanMap.get(recordId);
    }

    /**
     * 業務状態・入力方式・証件タイプに一致する帳票設定を取得する
     * （設定側の入力方式・証件タイプが空の場合は一致とみなす）
     */
    public RecordConfig findConfig(RecordWithConfigs rb, String businessStatus, String inputMode, String certType) {
        // Returns the first match in the iteration order of the HashSet, which is unspecified, so
        // when several configs match, the result is not fixed. A null rb or no match gives null. A
        // null businessStatus matches nothing. An empty inputMode or idTp on the config matches any value.
        RecordConfig result = null;
        if (rb != null) {
            for (RecordConfig rc : rb.getConfigs()) {
                String configInputMode = rc.getInputMode();
                String configCertType = rc.getIdTp();
                if (!rc.getBusinessStatus().equals(businessStatus)) {
                    continue;
                }
                else if (!TextUtils.isEmpty(configInputMode) && !configInputMode.equals(inputMode)) {
                    continue;
                }
                else if (!TextUtils.isEmpty(configCertType) && !configCertType.equals(certType)) {
                    continue;
                }
                result = rc;
                break;
            }
        }
        return result;
    }

    /**
     * <名前>取得リスト</名前>
     * <概要>顧客タイプ別の帳票リストを取得する</概要>
     */
    public List<RecordWithConfigs> listByCustomerType(String customerType) {
        // Returns the sorted list held in the cache itself, or null for a customer type with no
        // forms.
        return typeMap.get(customerType);
    }
}
