/*
 * Stores the IStartStoryView passed to its constructor in a field and defines no other behaviour
 * of its own.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.presenters.interfaces.IStartStoryPresenter;
import com.zaltebex.drawstory.views.interfaces.IStartStoryView;

public class StartStoryPresenter implements IStartStoryPresenter {

    private IStartStoryView view;  // the view this presenter represents

    public StartStoryPresenter(IStartStoryView view) {
        this.view = view;
    }

}
