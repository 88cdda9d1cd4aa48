/*
 * Binds the generic BaseDao to Authority rows keyed by String ids, adding no queries of its own.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.comm.entity.Authority;

public class AuthorityDao extends BaseDao<Authority, String> {


}
