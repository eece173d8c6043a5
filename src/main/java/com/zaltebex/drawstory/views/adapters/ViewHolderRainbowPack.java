/*
 * Binds the row for the rainbow pack. The base bind toggles the purchased overlay, then this sets
 * the price, picks a panel image and writes diamond-icon bullets with the rainbow backing. With
 * ads enabled, three bullets are shown, the middle one being the no_after_turn_ads string.
 * Otherwise slot one is hidden and rainbow_1 and rainbow_2 move into slots two and three.
 */
package com.zaltebex.drawstory.views.adapters;

import android.view.View;

import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.CustomTextView;

public class ViewHolderRainbowPack extends ViewHolderSKUDetails {

    CustomTextView textView1, textView2, textView3;

    public ViewHolderRainbowPack(View v) {
        super(v);

        textView1 = (CustomTextView) v.findViewById(R.id.custom_text_1);
        textView2 = (CustomTextView) v.findViewById(R.id.custom_text_2);
        textView3 = (CustomTextView) v.findViewById(R.id.custom_text_3);
    }

    @Override
    public void bind(SkuDetails details, boolean purchased, boolean adsEnabled) {

        super.bind(details, purchased, adsEnabled);

        // details must not be null here, although the base bind accepts null because it never
        // reads it.
        setPrice(details.getPrice());

        if (adsEnabled) {
            setBackgroundImage(R.drawable.iap_pnl_rainbow_long);

            textView1.setVisibility(View.VISIBLE);

            configTextView(textView1, R.string.rainbow_1, R.drawable.iap_pnl_bullet_diamond, R.drawable.iap_pnl_bullet_backing_rainbow);
            configTextView(textView2, R.string.no_after_turn_ads, R.drawable.iap_pnl_bullet_diamond, R.drawable.iap_pnl_bullet_backing_rainbow);
            configTextView(textView3, R.string.rainbow_2, R.drawable.iap_pnl_bullet_diamond, R.drawable.iap_pnl_bullet_backing_rainbow);

        } else {
            setBackgroundImage(R.drawable.iap_pnl_rainbow);

            // INVISIBLE keeps the first slot's layout space, and its old text stays set but
            // hidden.
            textView1.setVisibility(View.INVISIBLE);

            configTextView(textView2, R.string.rainbow_1, R.drawable.iap_pnl_bullet_diamond, R.drawable.iap_pnl_bullet_backing_rainbow);
            configTextView(textView3, R.string.rainbow_2, R.drawable.iap_pnl_bullet_diamond, R.drawable.iap_pnl_bullet_backing_rainbow);
        }
    }
}
