/*
 * Binds BaseDao to Record rows keyed by String ids, adding no queries of its own.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.comm.entity.Record;

public class RecordDao extends BaseDao<Record, String> {

}
