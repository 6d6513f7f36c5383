/*
 * Creates the session's NewsItemDao from a per-session copy of the master's config and hands it
 * out; clear drops the entities that copy has cached.
 */
package com.valdator.bangladeshnews.database.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session that hands out the DAOs, written by hand in the shape greenDAO generates.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig newsItemDaoConfig;

    private final NewsItemDao newsItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives each session its own identity scope, so sessions don't share cached
        // NewsItem objects.
        newsItemDaoConfig = daoConfigMap.get(NewsItemDao.class).clone();
        newsItemDaoConfig.initIdentityScope(type);

        newsItemDao = new NewsItemDao(newsItemDaoConfig, this);

        registerDao(NewsItem.class, newsItemDao);
    }

    public void clear() {
        // After this, loads build fresh NewsItem objects instead of returning ones cached earlier
        // in this session.
        newsItemDaoConfig.clearIdentityScope();
    }

    public NewsItemDao getNewsItemDao() {
        return newsItemDao;
    }
}
