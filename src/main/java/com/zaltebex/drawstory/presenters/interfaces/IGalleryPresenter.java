/*
 * Declares a gallery fetch and a read and increment of one count.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IGalleryPresenter {

    void fetch();

    void getTopsCount();

    void incTopsCount();

}
