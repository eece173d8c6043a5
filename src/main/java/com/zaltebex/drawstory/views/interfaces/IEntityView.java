package com.zaltebex.drawstory.views.interfaces;

/**
 * Callbacks of EntityPresenter, shared by every view that can share an entity.
 */
public interface IEntityView extends IDataView {

    void handleShareSuccess();

    void handleShareError();
}
