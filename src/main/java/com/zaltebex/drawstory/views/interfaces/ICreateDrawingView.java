/*
 * Drawing screen: results of status and avatar updates, plus storyPassComplete, which reports its
 * outcome as one boolean.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface ICreateDrawingView extends IDataView, ICounterView, IReportingView {

    void statusUpdateSuccess();

    void statusUpdateError();

    void setAvatarSuccess();

    void setAvatarError();

    void storyPassComplete(boolean success);
}
