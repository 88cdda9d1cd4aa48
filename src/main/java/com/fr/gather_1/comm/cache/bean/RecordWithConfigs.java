/*
 * Pairs one Record with the RecordConfig rows that belong to it. RecordCache creates the empty set
 * here and fills it in place through getConfigs while it loads.
 */
package com.fr.gather_1.comm.cache.bean;

import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;

import java.util.HashSet;
import java.util.Set;

/**帳票とその帳票設定をまとめたBean*/

public class RecordWithConfigs {

    private Record record;
    private Set<RecordConfig> configs = new HashSet<RecordConfig>();

    public Record getRecord() {
        return record;
    }
    public void setRecord(Record record) {
        this.record = record;
    }

    public Set<RecordConfig> getConfigs() {
        return configs;
    }

}
