/*
 * Builds the greenDAO session that gives access to the single ExcpTransModelDao on the given
 * database. The constructor takes the shared DaoConfig for that DAO, clones it so this session
 * gets its own identity scope, and registers the DAO for ExcpTransModel entities. clear empties
 * that scope's cache.
 */
package com.rensatia.alicashier.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig excpTransModelDaoConfig;

    private final ExcpTransModelDao excpTransModelDao;

    /**
     * daoConfigMap must have an entry for ExcpTransModelDao.class; otherwise get returns null and
     * the clone call throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from any other session built from the
        // same map, and initIdentityScope sets the scope to the requested type.
        excpTransModelDaoConfig = daoConfigMap.get(ExcpTransModelDao.class).clone();
        excpTransModelDaoConfig.initIdentityScope(type);

        excpTransModelDao = new ExcpTransModelDao(excpTransModelDaoConfig, this);

        registerDao(ExcpTransModel.class, excpTransModelDao);
    }

    /**
     * Drops the cached entities, so later loads read fresh rows from the database instead of
     * reusing cached objects.
     */
    public void clear() {
        excpTransModelDaoConfig.clearIdentityScope();
    }

    public ExcpTransModelDao getExcpTransModelDao() {
        return excpTransModelDao;
    }

}
