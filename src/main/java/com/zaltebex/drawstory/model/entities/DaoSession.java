package com.zaltebex.drawstory.model.entities;

import android.database.sqlite.SQLiteDatabase;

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

    private final DaoConfig playerDaoConfig;
    private final DaoConfig storyDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so that this session gets its own identity scope instead of
        // sharing the one in the map.
        playerDaoConfig = daoConfigMap.get(PlayerDao.class).clone();
        playerDaoConfig.initIdentityScope(type);

        storyDaoConfig = daoConfigMap.get(StoryDao.class).clone();
        storyDaoConfig.initIdentityScope(type);

        playerDao = new PlayerDao(playerDaoConfig, this);
        storyDao = new StoryDao(storyDaoConfig, this);

        // Registering by entity class lets the generic session methods find the right DAO.
        registerDao(Player.class, playerDao);
        registerDao(Story.class, storyDao);
    }

    /**
     * Drops only the cached entity instances. Database rows are left untouched.
     */
    public void clear() {
        playerDaoConfig.getIdentityScope().clear();
        storyDaoConfig.getIdentityScope().clear();
    }

    public PlayerDao getPlayerDao() {
        return playerDao;
    }

    public StoryDao getStoryDao() {
        return storyDao;
    }

}
