/*
 * Binds the row for one purchasable pack. The base bind shows either the purchased overlay or the
 * details. This class then sets the price and picks one of two layouts. With ads enabled it uses
 * the long panel and three bullets, the middle one being the no_after_turn_ads string. Otherwise
 * it uses the shorter panel and two bullets.
 */
package com.zaltebex.drawstory.views.adapters;

import android.view.View;

import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.CustomTextView;

public class ViewHolderEpicPack extends ViewHolderSKUDetails {

    CustomTextView textView1, textView2, textView3;

    public ViewHolderEpicPack(View v) {
        super(v);

        textView1 = (CustomTextView) v.findViewById(R.id.custom_text_1);
        textView2 = (CustomTextView) v.findViewById(R.id.custom_text_2);
        textView3 = (CustomTextView) v.findViewById(R.id.custom_text_3);
    }

    @Override
    public void bind(SkuDetails details, boolean purchased, boolean adsEnabled) {

        super.bind(details, purchased, adsEnabled);

        // details is dereferenced here, so it must not be null, even though the base bind never
        // reads it.
        setPrice(details.getPrice());

        if (adsEnabled) {
            setBackgroundImage(R.drawable.iap_pnl_mega_long);

            textView1.setVisibility(View.VISIBLE);

            configTextView(textView1, R.string.epic_1, R.drawable.iap_pnl_bullet_circle_other, R.drawable.iap_pnl_bullet_backing_epic);
            configTextView(textView2, R.string.no_after_turn_ads, R.drawable.iap_pnl_bullet_circle_other, R.drawable.iap_pnl_bullet_backing_epic);
            configTextView(textView3, R.string.epic_2, R.drawable.iap_pnl_bullet_circle_other, R.drawable.iap_pnl_bullet_backing_epic);

        } else {
            setBackgroundImage(R.drawable.iap_pnl_epic);

            // INVISIBLE keeps the first slot's space in the layout, and the two pack bullets are
            // written into slots two and three. textView1 keeps whatever it held before, only
            // hidden.
            textView1.setVisibility(View.INVISIBLE);

            configTextView(textView2, R.string.epic_1, R.drawable.iap_pnl_bullet_circle_other, R.drawable.iap_pnl_bullet_backing_epic);
            configTextView(textView3, R.string.epic_2, R.drawable.iap_pnl_bullet_circle_other, R.drawable.iap_pnl_bullet_backing_epic);
        }
    }
}
