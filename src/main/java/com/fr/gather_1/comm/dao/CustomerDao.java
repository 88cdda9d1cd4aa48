/*
 * Customer persistence on top of BaseDao: lookups of the customers that belong to a gather, and a
 * delete that also clears each customer's CustomerRecord rows and files. The constructor needs
 * BaseDao's helper, so super() runs before the record DAO is fetched. Query failures surface as
 * null rather than as exceptions.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.util.FileUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CustomerDao extends BaseDao<Customer, Integer> {

    private RuntimeExceptionDao<CustomerRecord, Integer> recordDao;

    public CustomerDao() {
        super();
        recordDao = helper.getRuntimeExceptionDao(CustomerRecord.class);
    }

    /**
     * When includeDeleted is false, only rows whose delFlg is null are returned. Ordering by
     * customerType, then sortNo, applies only when sorted is true. Returns null on SQLException.
     */
    public List<Customer> queryByGatherId(int gatherId, boolean sorted, boolean includeDeleted) {
        try {
            QueryBuilder<Customer, Integer> builder = dao.queryBuilder();
            Where<Customer, Integer> where = builder.where();
            // With includeDeleted the only condition is the gather id. Otherwise and() joins it
            // with delFlg IS NULL, so soft-deleted customers (delFlg "1", set by deleteCustomer)
            // drop out.
            if (includeDeleted) {
                where.eq("gatherId", gatherId);
            } else {
                where.and(where.eq("gatherId", gatherId), where.isNull("delFlg"));
            }
            if (sorted) {
                builder.orderBy("customerType", true);
                builder.orderBy("sortNo", true);
            }
            return dao.query(builder.prepare());
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Returns the first customer of the gather whose customerType equals type, or null when none
     * matches or the query fails. No ordering is set, so which row wins among duplicates is up to
     * the database.
     */
    public Customer queryByGatherIdAndType(int gatherId, String type) {
        try {
            QueryBuilder<Customer, Integer> builder = dao.queryBuilder();
            Where<Customer, Integer> where = builder.where();
            where.eq("gatherId", gatherId).and().eq("customerType", type);
            return builder.queryForFirst();
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Records go first, matched by personId equal to the customer's id. Then the customer is
     * either soft-deleted by setting delFlg to "1" or removed outright. In both cases the
     * directory named after the id (e.g. "42" for id 42) is deleted. An SQLException from the
     * record query aborts before the customer is touched.
     */
    public void deleteCustomer(Customer customer, boolean updateDeleteFlag) {
        try {
            // 删除影像记录
            QueryBuilder<CustomerRecord, Integer> recordBuilder = recordDao.queryBuilder();
            Where<CustomerRecord, Integer> where = recordBuilder.where();
            where.eq("personId", customer.getId());
            for (CustomerRecord record : recordBuilder.query()) {
                recordDao.delete(record);
            }

            if (updateDeleteFlag) { // 更新删除标记
                customer.setDelFlg("1");
                dao.update(customer);
            } else {
                dao.delete(customer);
            }

            FileUtils.deleteDirectory(String.valueOf(customer.getId()));
        } catch (SQLException e) {}
    }
}
