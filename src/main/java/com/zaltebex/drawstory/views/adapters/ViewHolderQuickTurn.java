/*
 * Holds the container view of a quick-turn list row so the adapter can reach it through
 * getContainer.
 */
package com.zaltebex.drawstory.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltebex.drawstory.R;

public class ViewHolderQuickTurn extends RecyclerView.ViewHolder {

    private View container;

    public ViewHolderQuickTurn(View v) {
        super(v);

        container = v.findViewById(R.id.container);
    }

    public View getContainer() {
        return container;
    }
}
