package com.zaltebex.drawstory.presenters.interfaces;

public interface IFindFriendsPresenter {

    void search(String query, int page, String search);

    void followPlayer(long playerId);

    void unfollowPlayer(long playerId);

}
