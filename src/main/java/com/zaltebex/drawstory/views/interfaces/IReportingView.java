package com.zaltebex.drawstory.views.interfaces;

/**
 * Callbacks of ReportingPresenter, shared by every view that can report an entity.
 */
public interface IReportingView extends IDataView {

    void entityReportSuccessful();

    void entityReportError();
}
