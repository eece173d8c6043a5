/*
 * Base holder for store rows that sell a SKU. The constructor finds the shared views and caches
 * the context. bind switches between the details block and the purchased block. Subclasses call
 * super.bind first and then use setBackgroundImage, configTextView and setPrice to fill in their
 * own panel and bullets.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.CustomTextView;

public class ViewHolderSKUDetails extends RecyclerView.ViewHolder{

    protected Context ctx;
    protected ImageView backgroundImageView;
    protected ViewGroup detailsContainer, priceContainer, purchasedViewGroup;
    protected CustomTextView priceTextView, purchasedTextView;

    public ViewHolderSKUDetails(View v) {
        super(v);

        ctx = v.getContext();

        backgroundImageView = (ImageView) v.findViewById(R.id.background_image_view);
        detailsContainer = (ViewGroup) v.findViewById(R.id.details_container);
        priceContainer = (ViewGroup) v.findViewById(R.id.price_container);
        purchasedViewGroup = (ViewGroup) v.findViewById(R.id.purchased_container);
        priceTextView = (CustomTextView) v.findViewById(R.id.price_text_view);
        purchasedTextView = (CustomTextView) v.findViewById(R.id.purchased_text_view);

        // A positive rotation turns the label 10 degrees clockwise. It is set once here, not on
        // every bind.
        purchasedTextView.setRotation(10);
    }

    /**
     * Only purchased is read here. GONE removes the hidden block from the layout, so exactly one
     * of the two blocks takes up space.
     */
    public void bind(SkuDetails details, boolean purchased, boolean adsEnabled){

        if (purchased) {
            detailsContainer.setVisibility(View.GONE);
            purchasedViewGroup.setVisibility(View.VISIBLE);

        } else {
            detailsContainer.setVisibility(View.VISIBLE);
            purchasedViewGroup.setVisibility(View.GONE);
        }
    }

    public void setBackgroundImage(int resId){
        backgroundImageView.setImageDrawable(ctx.getResources().getDrawable(resId));
    }

    /**
     * The icon goes in the left slot, and the zeros leave the top, right and bottom slots empty.
     * The padding between icon and text is 20 pixels, and the background is replaced on every
     * call.
     */
    public void configTextView(CustomTextView textView, int textRes, int iconRes, int backgroundRes) {
        textView.setText(ctx.getString(textRes));
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        textView.setCompoundDrawablePadding(20);
        textView.setBackground(ctx.getResources().getDrawable(backgroundRes));
    }

    public void setPrice(String price){
        priceTextView.setText(price);
    }
}
