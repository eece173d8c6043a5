/*
 * Declares no methods; it only gives the start story presenter a type.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IStartStoryPresenter {
}
