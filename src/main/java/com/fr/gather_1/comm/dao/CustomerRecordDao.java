/*
 * CustomerRecord persistence split by loan stage. Queries by gather id load all of the gather's
 * records, then keep or drop each one by the recordStage of its Record definition, looked up by
 * recordId in the session's RecordCache. Stages "10" and "11" form the before-loan set and "30"
 * the after-loan set. The delete methods use the same split and also remove the matching directory
 * under record/<gatherId>. Records whose recordId has no cache entry are never returned by the
 * stage queries and never deleted by the stage deletes. SQL failures are swallowed, and the
 * queries then return null.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.bean.RecordWithConfigs;
import com.fr.gather_1.comm.cache.lookup.RecordCache;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.util.FileUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class CustomerRecordDao extends BaseDao<CustomerRecord, Integer> {

    /**
     * Session cache taken from the application at construction. The stage methods rely on its
     * RecordCache, and any recordId it does not know is treated as outside every stage.
     */
    private SessionCache cache = MyApplication.getInstance().getDataCache();

    /**
     * Ordered by recordId only when sorted is true. Returns null on SQLException.
     */
    public List<CustomerRecord> queryByPersonId(int personId, boolean sorted) {
        try {
            QueryBuilder<CustomerRecord, Integer> builder = dao.queryBuilder();
            Where<CustomerRecord, Integer> where = builder.where();
            where.eq("personId", personId);
            if (sorted) {
                builder.orderBy("recordId", true);
            }
            return dao.query(builder.prepare());
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Filtering happens in memory after the SQL query, so the recordId ordering survives and only
     * the stage test removes items. Example: records with stages "10" and "30", plus one unknown
     * to the cache, leave only the "10" record.
     */
    public List<CustomerRecord> queryValidByGatherId(int gatherId, boolean sorted) {
        try {
            QueryBuilder<CustomerRecord, Integer> builder = dao.queryBuilder();
            Where<CustomerRecord, Integer> where = builder.where();
            where.eq("gatherId", gatherId);
            if (sorted) {
                builder.orderBy("recordId", true);
            }
            List<CustomerRecord> recordList = dao.query(builder.prepare());

            RecordCache recordCache = cache.getRecordCache();
            Iterator<CustomerRecord> iter = recordList.iterator();
            // Removing through the iterator lets items be dropped while walking the list. Calling
            // list.remove inside this loop would break the iteration.
            while (iter.hasNext()) {
                CustomerRecord record = iter.next();
                RecordWithConfigs recordBean = recordCache.getRecordBean(record.getRecordId());
                if (recordBean == null) {
                    iter.remove();
                } else {
                    String recordStage = recordBean.getRecord().getRecordStage();
                    if (!"10".equals(recordStage) && !"11".equals(recordStage)) { // 过滤放款前符合流程的记录类型
                        iter.remove();
                    }
                }
            }
            return recordList;
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Mirror of queryValidByGatherId that keeps only stage "30", the after-loan records.
     */
    public List<CustomerRecord> queryAfterLoanByGatherId(int gatherId, boolean sorted) {
        try {
            QueryBuilder<CustomerRecord, Integer> builder = dao.queryBuilder();
            Where<CustomerRecord, Integer> where = builder.where();
            where.eq("gatherId", gatherId);
            if (sorted) {
                builder.orderBy("recordId", true);
            }
            List<CustomerRecord> recordList = dao.query(builder.prepare());

            RecordCache recordCache = cache.getRecordCache();
            Iterator<CustomerRecord> iter = recordList.iterator();
            while (iter.hasNext()) {
                CustomerRecord record = iter.next();
                RecordWithConfigs recordBean = recordCache.getRecordBean(record.getRecordId());
                if (recordBean == null) {
                    iter.remove();
                } else {
                    String recordStage = recordBean.getRecord().getRecordStage();
                    if (!"30".equals(recordStage)) { // 过滤放款后符合流程的记录类型
                        iter.remove();
                    }
                }
            }
            return recordList;
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Deletes the gather's stage "10" and "11" rows one by one, then the directory
     * record/<gatherId>/beforeLoan (record/7/beforeLoan for gather 7). The directory is removed
     * even when no row matched. Rows of other stages, or with no cache entry, stay.
     */
    public void deleteBeforeLoan(int gatherId) {
        try {
            QueryBuilder<CustomerRecord, Integer> builder = dao.queryBuilder();
            Where<CustomerRecord, Integer> where = builder.where();
            where.eq("gatherId", gatherId);
            List<CustomerRecord> recordList = where.query();
            RecordCache recordCache = cache.getRecordCache();
            for (CustomerRecord record : recordList) {
                RecordWithConfigs recordBean = recordCache.getRecordBean(record.getRecordId());
                if (recordBean != null) {
                    String stage = recordBean.getRecord().getRecordStage();
                    if ("10".equals(stage) || "11".equals(stage)) {
                        dao.delete(record);
                    }
                }
            }
            FileUtils.deleteDirectory("record/" + gatherId + "/beforeLoan");
        } catch (SQLException e) {}
    }

    /**
     * Same as deleteBeforeLoan for stage "30", removing record/<gatherId>/afterLoan. An
     * SQLException from the first query skips both the row deletes and the directory removal.
     */
    public void deleteAfterLoan(int gatherId) {
        try {
            QueryBuilder<CustomerRecord, Integer> builder = dao.queryBuilder();
            Where<CustomerRecord, Integer> where = builder.where();
            where.eq("gatherId", gatherId);
            List<CustomerRecord> recordList = where.query();
            RecordCache recordCache = cache.getRecordCache();
            for (CustomerRecord record : recordList) {
                RecordWithConfigs recordBean = recordCache.getRecordBean(record.getRecordId());
                if (recordBean != null) {
                    String stage = recordBean.getRecord().getRecordStage();
                    if ("30".equals(stage)) {
                        dao.delete(record);
                    }
                }
            }
            FileUtils.deleteDirectory("record/" + gatherId + "/afterLoan");
        } catch (SQLException e) {}
    }
}
