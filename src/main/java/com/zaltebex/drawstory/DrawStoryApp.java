/*
 * Application subclass that, when the process starts, stores itself as the static instance, opens
 * the "drawstory-db" database into one DaoSession shared through a static getter, and activates
 * the A/B test manager. getInstance and getSession return null until onCreate has run, so code
 * reading them must run after it.
 */
package com.zaltebex.drawstory;

import android.app.Application;

import com.zaltebex.drawstory.model.ab.ABTestManager;
import com.zaltebex.drawstory.model.entities.DaoMaster;
import com.zaltebex.drawstory.model.entities.DaoSession;
import com.zaltebex.drawstory.model.entities.utils.DBUpgradeHelper;

public class DrawStoryApp extends Application {

    private static DrawStoryApp instance;
    private static DaoSession session;

    public static DrawStoryApp getInstance() {
        return instance;
    }

    public static DaoSession getSession() {
        return session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The database is opened once here; DBUpgradeHelper migrates an older schema on opening.
        DBUpgradeHelper helper = new DBUpgradeHelper(this, "drawstory-db", null);
        session = new DaoMaster(helper.getWritableDatabase()).newSession();
        ABTestManager.getInstance().activate();
    }
}
