/*
 * Binds BaseDao to RecordConfig with a Void id, so the id-based operations throw.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.comm.entity.RecordConfig;

public class RecordConfigDao extends BaseDao<RecordConfig, Void> {


}
