package com.fr.gather_1.comm.dao;

import com.fr.gather_1.comm.entity.Config;

/**
 * Config table keyed by a String id; every operation comes from BaseDao.
 */
public class ConfigDao extends BaseDao<Config, String> {


}
