/*
 * Guessing screen: phrase turn success or error, and a story pass outcome as one boolean.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IGuessDrawingView extends IDataView, ICounterView, IReportingView {

    void handlePhraseTurnSuccess();

    void handlePhraseTurnError();

    void storyPassComplete(boolean success);
}
