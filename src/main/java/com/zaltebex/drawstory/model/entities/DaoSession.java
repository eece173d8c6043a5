/*
 * Builds and holds one greenDAO data access object for each of six entity types, all sharing the
 * database passed in. Each DAO gets its own copy of the matching DaoConfig with an identity scope
 * of the given type. Each DAO is then registered against its entity class so AbstractDaoSession's
 * generic entity methods can find it. clear empties those identity scopes only; rows in the
 * database are not touched.
 */
package com.zaltebex.drawstory.model.entities;

import android.database.sqlite.SQLiteDatabase;

import com.zaltebex.drawstory.model.archive.entities.CachedFeedData;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedDataDao;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItem;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItemDao;
import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItem;
import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItemDao;
import com.zaltebex.drawstory.model.archive.entities.CachedStory;
import com.zaltebex.drawstory.model.archive.entities.CachedStoryDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final PlayerDao playerDao;
    private final StoryDao storyDao;
    private final CachedFeedDataDao cachedFeedDataDao;
    private final CachedFeedItemDao cachedFeedItemDao;
    private final CachedGalleryItemDao cachedGalleryItemDao;
    private final CachedStoryDao cachedStoryDao;

    /**
     * Per-session copies of the configs; clear reaches each DAO's identity scope through them.
     */
    private final DaoConfig playerDaoConfig;
    private final DaoConfig storyDaoConfig;
    private final DaoConfig cachedFeedDataDaoConfig;
    private final DaoConfig cachedFeedItemDaoConfig;
    private final DaoConfig cachedGalleryItemDaoConfig;
    private final DaoConfig cachedStoryDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the config held in daoConfigMap. Each of
        // the six DAO classes needs an entry in the map, or get returns null and the clone call
        // throws a NullPointerException.
        playerDaoConfig = daoConfigMap.get(PlayerDao.class).clone();
        playerDaoConfig.initIdentityScope(type);

        storyDaoConfig = daoConfigMap.get(StoryDao.class).clone();
        storyDaoConfig.initIdentityScope(type);

        cachedFeedDataDaoConfig = daoConfigMap.get(CachedFeedDataDao.class).clone();
        cachedFeedDataDaoConfig.initIdentityScope(type);

        cachedFeedItemDaoConfig = daoConfigMap.get(CachedFeedItemDao.class).clone();
        cachedFeedItemDaoConfig.initIdentityScope(type);

        cachedGalleryItemDaoConfig = daoConfigMap.get(CachedGalleryItemDao.class).clone();
        cachedGalleryItemDaoConfig.initIdentityScope(type);

        cachedStoryDaoConfig = daoConfigMap.get(CachedStoryDao.class).clone();
        cachedStoryDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its identity scope, since each DAO is
        // built from its config.
        playerDao = new PlayerDao(playerDaoConfig, this);
        storyDao = new StoryDao(storyDaoConfig, this);
        cachedFeedDataDao = new CachedFeedDataDao(cachedFeedDataDaoConfig, this);
        cachedFeedItemDao = new CachedFeedItemDao(cachedFeedItemDaoConfig, this);
        cachedGalleryItemDao = new CachedGalleryItemDao(cachedGalleryItemDaoConfig, this);
        cachedStoryDao = new CachedStoryDao(cachedStoryDaoConfig, this);

        // Registration maps entity classes to DAOs, so session-level calls such as insert or load
        // on a Player reach playerDao.
        registerDao(Player.class, playerDao);
        registerDao(Story.class, storyDao);
        registerDao(CachedFeedData.class, cachedFeedDataDao);
        registerDao(CachedFeedItem.class, cachedFeedItemDao);
        registerDao(CachedGalleryItem.class, cachedGalleryItemDao);
        registerDao(CachedStory.class, cachedStoryDao);
    }

    /**
     * Loaded objects are forgotten, so later queries build new entity instances from the database
     * instead of returning the ones held before.
     */
    public void clear() {
        playerDaoConfig.getIdentityScope().clear();
        storyDaoConfig.getIdentityScope().clear();
        cachedFeedDataDaoConfig.getIdentityScope().clear();
        cachedFeedItemDaoConfig.getIdentityScope().clear();
        cachedGalleryItemDaoConfig.getIdentityScope().clear();
        cachedStoryDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor, the same instance for the life of the
     * session.
     */
    public PlayerDao getPlayerDao() {
        return playerDao;
    }

    public StoryDao getStoryDao() {
        return storyDao;
    }

    public CachedFeedDataDao getCachedFeedDataDao() {
        return cachedFeedDataDao;
    }

    public CachedFeedItemDao getCachedFeedItemDao() {
        return cachedFeedItemDao;
    }

    public CachedGalleryItemDao getCachedGalleryItemDao() {
        return cachedGalleryItemDao;
    }

    public CachedStoryDao getCachedStoryDao() {
        return cachedStoryDao;
    }

}
