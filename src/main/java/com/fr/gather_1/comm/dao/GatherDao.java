/*
 * Gather persistence. Every list and lookup query adds an operator clause from
 * applyOperatorFilter. A logged-in user therefore sees their own gathers plus unassigned ones, and
 * with no session user only unassigned ones. The stage lists pick unsubmitted gathers by
 * businessStatus and by whether they were returned. submitGather moves a gather to status "4",
 * which takes it out of those lists and into queryByCommitOrder. Deletion goes through
 * deleteGather, which removes a gather's customers, records and files before the gather row.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.util.DateFormatter;
import com.fr.gather_1.util.FileUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class GatherDao extends BaseDao<Gather, Integer> {

    private SessionCache cache = MyApplication.getInstance().getDataCache();
    /**
     * Plain DAOs for the child tables, used directly by deleteGather for the cascade.
     */
    private RuntimeExceptionDao<Customer, Integer> customerDao;
    private RuntimeExceptionDao<CustomerRecord, Integer> recordDao;

    public GatherDao() {
        super();
        customerDao = helper.getRuntimeExceptionDao(Customer.class);
        recordDao = helper.getRuntimeExceptionDao(CustomerRecord.class);
    }

    /**
     * Routes the inherited delete to deleteGather, so BaseDao-style callers deleting a gather also
     * remove its customers, records and files.
     */
    @Override
    public void delete(Gather gather) {
        deleteGather(gather);
    }
    
    /**
     * Selects status "05" rows that are not submitted (status "4"). When bizReturned is
     * true, it takes rows with returnDatetime set; when false, rows without it. Results are
     * ordered by gatherId ascending. Returns null on SQLException.
     */
    public List<Gather> queryBeforeLoan(boolean bizReturned) {
        try {
            QueryBuilder<Gather, Integer> builder = dao.queryBuilder();
            // Each argument call adds one clause to the builder, and and() joins all four.
            // applyOperatorFilter must therefore return a single clause, which its or() provides.
            // SelectArg passes "4" as a bound parameter.
            Where<Gather, Integer> where = builder.where();
            where.and(where.eq("businessStatus", "05"), where.ne("status", new SelectArg("4")),
                    (bizReturned ? where.isNotNull("returnDatetime") : where.isNull("returnDatetime")),
                    applyOperatorFilter(where));
            builder.orderBy("gatherId", true);
            return builder.query();
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Same rules as queryBeforeLoan, with businessStatus "10".
     */
    public List<Gather> querySigning(boolean bizReturned) {
        try {
            QueryBuilder<Gather, Integer> builder = dao.queryBuilder();
            Where<Gather, Integer> where = builder.where();
            where.and(where.eq("businessStatus", "10"), where.ne("status", new SelectArg("4")),
                    (bizReturned ? where.isNotNull("returnDatetime") : where.isNull("returnDatetime")),
                    applyOperatorFilter(where));
            builder.orderBy("gatherId", true);
            return builder.query();
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Same rules as queryBeforeLoan, with businessStatus "30".
     */
    public List<Gather> queryAfterLoan(boolean bizReturned) {
        try {
            QueryBuilder<Gather, Integer> builder = dao.queryBuilder();
            Where<Gather, Integer> where = builder.where();
            where.and(where.eq("businessStatus", "30"), where.ne("status", new SelectArg("4")),
                    (bizReturned ? where.isNotNull("returnDatetime") : where.isNull("returnDatetime")),
                    applyOperatorFilter(where));
            builder.orderBy("gatherId", true);
            return builder.query();
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Lists submitted gathers (status "4") that the operator may see. A sortBy of 0 orders by
     * commitTime ascending and 1 descending; any other value adds no ordering, leaving it to the
     * database. commitTime is fixed-width yyyyMMddHHmmss text, so string order matches time order.
     */
    public List<Gather> queryByCommitOrder(int sortBy) {
        try {
            QueryBuilder<Gather, Integer> builder = dao.queryBuilder();
            Where<Gather, Integer> where = builder.where();
            where.and(where.eq("status", "4"), applyOperatorFilter(where));
            switch (sortBy) {
                case 0: // ascending
                    builder.orderBy("commitTime", true);
                    break;
                case 1: // descending
                    builder.orderBy("commitTime", false);
                    break;
            }
            return builder.query();
        } catch (SQLException e) {}
        return null;
    }

    /**
     * 提交成功后标记为已提交：状态"4"，提交时间（yyyyMMddHHmmss）
     */
    public void submitGather(Gather gather) {
        // Status "4" is the value the stage queries exclude with ne and queryByCommitOrder
        // selects. This call therefore moves the gather from the work lists to the submitted list.
        gather.setStatus("4");
        gather.setCommitTime(DateFormatter.format(new Date(), "yyyyMMddHHmmss"));
        dao.update(gather);
    }

    /**
     * The cascade runs in dependency order. For each customer of the gather, it removes that
     * customer's records by personId, the customer row and its id-named directory. Customers are
     * removed outright here, soft-deleted ones included, since delFlg is not checked. Next come
     * the records attached by gatherId and the record/<gatherId> directory, which is the parent of
     * CustomerRecordDao's beforeLoan and afterLoan folders. The gather row goes last, so an
     * SQLException from any query stops the cascade with the gather still present.
     */
    public void deleteGather(Gather gather) {
        try {
            QueryBuilder<Customer, Integer> builder1 = customerDao.queryBuilder();
            Where<Customer, Integer> where1 = builder1.where();
            where1.eq("gatherId", gather.getId());
            for (Customer customer : builder1.query()) {
                // 删除客户影像记录
                QueryBuilder<CustomerRecord, Integer> builder2 = recordDao.queryBuilder();
                Where<CustomerRecord, Integer> where2 = builder2.where();
                where2.eq("personId", customer.getId());
                for (CustomerRecord record : builder2.query()) {
                    recordDao.delete(record);
                }
                customerDao.delete(customer);
                FileUtils.deleteDirectory(String.valueOf(customer.getId()));
            }

            // 删除业务影像记录
            QueryBuilder<CustomerRecord, Integer> builder3 = recordDao.queryBuilder();
            Where<CustomerRecord, Integer> where3 = builder3.where();
            where3.eq("gatherId", gather.getId());
            for (CustomerRecord record : builder3.query()) {
                recordDao.delete(record);
            }
            FileUtils.deleteDirectory("record/" + gather.getId());

            dao.delete(gather);
        } catch (SQLException e) {}
    }

    /**
     * Returns the first gather with this businessId among those the operator may see, or null when
     * none matches or the query fails.
     */
    public Gather queryByBusinessId(String businessId) {
        try {
            QueryBuilder<Gather, Integer> builder = dao.queryBuilder();
            Where<Gather, Integer> where = builder.where();
            where.and(
                    where.eq("businessId", businessId),
                    applyOperatorFilter(where));
            return builder.queryForFirst();
        } catch (SQLException e) {}
        return null;
    }

    /**
     * Builds exactly one clause on the given Where. With no session user it matches only rows
     * whose operatorLoginId is null. With user "u1" it matches operatorLoginId = "u1" OR
     * operatorLoginId IS NULL. Callers must pass the same Where they later combine with and().
     */
    private Where<Gather, Integer> applyOperatorFilter(Where<Gather, Integer> where) throws SQLException {
        UserInfo user =  cache.getUserInfo();
        if (user == null) {
            return where.isNull("operatorLoginId");
        } else {
            return where.or(
                    where.eq("operatorLoginId", user.getLoginId()),
                    where.isNull("operatorLoginId")
            );
        }
    }
}
