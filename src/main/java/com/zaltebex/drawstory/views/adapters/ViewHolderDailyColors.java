/*
 * Shows one day's palette as a date label and five toggle buttons whose fill colors come from a
 * list of hex strings. The constructor finds the views and disables all five buttons, and bind
 * never re-enables them. bind fills the buttons in list order, one entry per button.
 */
package com.zaltebex.drawstory.views.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;

import java.util.List;

public class ViewHolderDailyColors extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView textView;
    private BorderedToggleButton color1;
    private BorderedToggleButton color2;
    private BorderedToggleButton color3;
    private BorderedToggleButton color4;
    private BorderedToggleButton color5;

    public ViewHolderDailyColors(View v) {
        super(v);

        rootView = v.findViewById(R.id.root_view);
        textView = (TextView) v.findViewById(R.id.text_view);
        color1 = (BorderedToggleButton) v.findViewById(R.id.black_color_button);
        color2 = (BorderedToggleButton) v.findViewById(R.id.red_color_button);
        color3 = (BorderedToggleButton) v.findViewById(R.id.yellow_color_button);
        color4 = (BorderedToggleButton) v.findViewById(R.id.blue_color_button);
        color5 = (BorderedToggleButton) v.findViewById(R.id.green_color_button);

        color1.setEnabled(false);
        color2.setEnabled(false);
        color3.setEnabled(false);
        color4.setEnabled(false);
        color5.setEnabled(false);
    }

    /**
     * Each entry is hex digits without the '#', so "FF0000" becomes "#FF0000" and parses to opaque
     * red. Entries past the fifth are ignored.
     */
    public void bind(List<String> dailyColors, String date) {

        textView.setText(date);

        // A null list, fewer than five entries, or a string that parseColor rejects stops the
        // filling at that entry. Buttons already updated keep their new fill, and the rest keep
        // the fill they had before, which in a recycled holder is the previous row's.
        try{
            color1.updateFillColor(Color.parseColor("#"+dailyColors.get(0)));
            color2.updateFillColor(Color.parseColor("#"+dailyColors.get(1)));
            color3.updateFillColor(Color.parseColor("#"+dailyColors.get(2)));
            color4.updateFillColor(Color.parseColor("#"+dailyColors.get(3)));
            color5.updateFillColor(Color.parseColor("#"+dailyColors.get(4)));
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    public View getRootView() {
        return rootView;
    }
}
