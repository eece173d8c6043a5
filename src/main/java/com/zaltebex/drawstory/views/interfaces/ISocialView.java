/*
 * Success and error callbacks for following and for unfollowing a player.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface ISocialView extends IDataView {

    void playerFollowSuccess();

    void playerFollowError();

    void playerUnfollowSuccess();

    void playerUnfollowError();
}
