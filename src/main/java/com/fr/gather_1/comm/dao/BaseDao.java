/*
 * Generic base for the entity DAOs. The constructor reads the subclass's two type arguments, then
 * fetches a RuntimeExceptionDao for the entity class from the application's shared DbHelper.
 * Subclasses build their queries on the protected dao and helper. Operations that need a primary
 * key refuse to run when the ID type argument is Void, which is how the keyless entities are
 * declared.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.DbHelper;
import com.fr.gather_1.MyApplication;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class BaseDao<T, ID> {

    private Class<T> entityClass;
    private Class<ID> idClass;
    protected DbHelper helper;
    protected RuntimeExceptionDao<T, ID> dao;

    @SuppressWarnings("unchecked")
    public BaseDao() {
        // getGenericSuperclass only yields a ParameterizedType when the object is a subclass that
        // fixes both type arguments, e.g. CustomerDao extends BaseDao<Customer, Integer>. Creating
        // BaseDao directly, or through a raw subclass, makes this cast fail.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        entityClass = (Class<T>) types[0];
        idClass = (Class<ID>) types[1];
        helper = MyApplication.getInstance().getDbHelper();
        dao = helper.getRuntimeExceptionDao(entityClass);
    }

    public void create(T t) {
        dao.create(t);
    }

    public void update(T t) {
        // A Void ID means the table has no primary key, and ORMLite's update works by id, so the
        // guard fails early with the entity's name instead. The same guard precedes delete,
        // refresh and queryById.
        if (idClass == Void.class) {
            throw new RuntimeException("Class "+entityClass.getName()+" does not have an id field");
        }
        dao.update(t);
    }

    public void delete(T t) {
        if (idClass == Void.class) {
            throw new RuntimeException("Class "+entityClass.getName()+" does not have an id field");
        }
        dao.delete(t);
    }

    public void refresh(T t) {
        if (idClass == Void.class) {
            throw new RuntimeException("Class "+entityClass.getName()+" does not have an id field");
        }
        dao.refresh(t);
    }

    public T queryById(ID id) {
        if (idClass == Void.class) {
            throw new RuntimeException("Class "+entityClass.getName()+" does not have an id field");
        }
        return dao.queryForId(id);
    }

    public List<T> queryAll() {
        return dao.queryForAll();
    }

    public void deleteAll() {
        try {
            // Builds a delete with no where clause, so every row of the entity's table is removed.
            // An SQLException is swallowed and the method returns normally.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            // do nothing
        }
    }


}
