/*
 * Binds the row for the legendary pack. The base bind handles the purchased overlay, then this
 * sets the price, the panel image and up to four bullets. Every bullet uses the star icon and the
 * legendary backing. With ads enabled, legend_1 sits in slot one, the no_after_turn_ads string in
 * slot two, and legend_2 and legend_3 in slots three and four. Without ads, slot one is hidden and
 * the three legend strings move down to slots two to four.
 */
package com.zaltebex.drawstory.views.adapters;

import android.view.View;

import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.CustomTextView;

public class ViewHolderLegendPack extends ViewHolderSKUDetails {

    CustomTextView textView1, textView2, textView3, textView4;

    public ViewHolderLegendPack(View v) {
        super(v);

        textView1 = (CustomTextView) v.findViewById(R.id.custom_text_1);
        textView2 = (CustomTextView) v.findViewById(R.id.custom_text_2);
        textView3 = (CustomTextView) v.findViewById(R.id.custom_text_3);
        textView4 = (CustomTextView) v.findViewById(R.id.custom_text_4);
    }

    @Override
    public void bind(SkuDetails details, boolean purchased, boolean adsEnabled) {

        super.bind(details, purchased, adsEnabled);

        // details must not be null, because its price is read here even though the base bind
        // ignores it.
        setPrice(details.getPrice());

        if (adsEnabled) {
            setBackgroundImage(R.drawable.iap_pnl_legendary_long);

            textView1.setVisibility(View.VISIBLE);

            configTextView(textView1, R.string.legend_1, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);
            configTextView(textView2, R.string.no_after_turn_ads, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);
            configTextView(textView3, R.string.legend_2, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);
            configTextView(textView4, R.string.legend_3, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);

        } else {
            setBackgroundImage(R.drawable.iap_pnl_legendary);

            // INVISIBLE rather than GONE keeps slot one's space, so the remaining three bullets
            // fill slots two to four. The hidden view keeps its previous text and drawables.
            textView1.setVisibility(View.INVISIBLE);

            configTextView(textView2, R.string.legend_1, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);
            configTextView(textView3, R.string.legend_2, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);
            configTextView(textView4, R.string.legend_3, R.drawable.iap_pnl_bullet_star, R.drawable.iap_pnl_bullet_backing_legendary);
        }
    }
}
