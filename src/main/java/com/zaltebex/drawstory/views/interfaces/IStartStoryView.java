/*
 * An empty interface: implementing it adds no methods to a class.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IStartStoryView {
}
