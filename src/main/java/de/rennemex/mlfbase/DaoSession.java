/*
 * Holds the DAO of one session. The constructor clones the master's CacheModelDao config, sets up
 * this session's identity scope on the copy and registers the DAO for CacheModel.
 */
package de.rennemex.mlfbase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO session, in the form its generator writes.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cacheModelDaoConfig;
    private final CacheModelDao cacheModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        cacheModelDaoConfig = daoConfigMap.get(CacheModelDao.class).clone();
        // With IdentityScopeType.None no scope is created, so each load builds a new object.
        cacheModelDaoConfig.initIdentityScope(type);

        cacheModelDao = new CacheModelDao(cacheModelDaoConfig, this);

        registerDao(CacheModel.class, cacheModelDao);
    }

    public CacheModelDao getCacheModelDao() {
        return cacheModelDao;
    }
}
