/*
 * First onboarding page: a fragment with no state whose only work is inflating its layout.
 */
package com.zaltebex.drawstory.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.R;

public class FTUEFragment1 extends Fragment {
    public FTUEFragment1() {
    }

    /**
     * Takes no arguments and matches the empty constructor that the framework uses to recreate the
     * fragment.
     */
    public static FTUEFragment1 newInstance() {
        return new FTUEFragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ftue1, container, false);
    }

}
