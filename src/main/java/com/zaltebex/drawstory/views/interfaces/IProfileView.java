/*
 * Joins the data and counter views and reports a changed notification setting together with its
 * old value.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.entities.Player;

public interface IProfileView extends IDataView, ICounterView {

    void notificationPreferenceUpdated(Player player, String notificationKey, boolean oldValue);
}
