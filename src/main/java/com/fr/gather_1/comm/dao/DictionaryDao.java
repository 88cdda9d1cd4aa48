/*
 * Binds BaseDao to Dictionary with a Void id, so the id-based operations throw.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.comm.entity.Dictionary;

public class DictionaryDao extends BaseDao<Dictionary, Void> {

}
