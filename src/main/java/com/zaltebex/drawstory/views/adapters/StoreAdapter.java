/*
 * Builds the in-app store list: purchase packs filtered by the player's tier and shown highest
 * first, plus an optional daily colors row at the top. `setStoreItems` only stores the SKU list;
 * rows are rebuilt only by `setPlayerIAPTierAndAdsReady`, so call it after the store items are
 * set. A string element becomes the daily colors row, and each `SkuDetails` element maps to a pack
 * layout by its SKU. Tapping a pack reaches the listener only when that pack is not the purchased
 * one, and tapping daily colors only asks for an ad while daily colors are not enabled.
 */
package com.zaltebex.drawstory.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ab.ABTestManager;
import com.zaltebex.drawstory.model.drawings.DailyColors;
import com.zaltebex.drawstory.model.entities.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class StoreAdapter extends RecyclerView.Adapter {

    public interface StoreAdapterListener {
        void storeItemSelected(SkuDetails skuDetails);
        void watchAdToGetDailyColors();
    }
    /**
     * Public and optional; both click handlers check it for null.
     */
    public StoreAdapterListener listener;

    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Full SKU list in the order given, where index i stands for tier i+1; `availableStoreItems`
     * holds the filtered subset.
     */
    private ArrayList<SkuDetails> allStoreItems = new ArrayList<>();
    private ArrayList<SkuDetails> availableStoreItems = new ArrayList<>();

    private static final int DAILY_COLORS_VIEW_TYPE = 0;
    private static final int RAINBOW_VIEW_TYPE = 1;
    private static final int EPIC_VIEW_TYPE = 2;
    private static final int LEGENDARY_VIEW_TYPE = 3;
    private static final int UNKNOWN_VIEW_TYPE = -1;

    private LayoutInflater layoutInflater;

    /**
     * Text passed to the daily colors row on bind; null until `updateDailyColorsString` is called.
     */
    private String dailyColorsString;

    private int playerIAPTier;

    public void setStoreItems(ArrayList<SkuDetails> storeItems) {
        // Keeps the caller's list reference and does not rebuild the rows.
        allStoreItems = storeItems;
    }

    /**
     * Worked example: three SKUs and tier 2 give i=0 (1>=2, skipped), i=1 and i=2 (kept). Reversed
     * this is [tier3, tier2], and with ads ready the rows are ["dailyColorsRow", tier3, tier2]. A
     * tier of 0 or 1 keeps every SKU.
     */
    public void setPlayerIAPTierAndAdsReady(int playerTier, boolean adsReadyToBeShown) {
        playerIAPTier = playerTier;

        // Both lists are cleared so that repeated calls rebuild from scratch instead of adding
        // duplicates.
        items.clear();
        availableStoreItems.clear();
        for(int i=0; i<allStoreItems.size(); i++) {

            // Don't show inapps lower than the player's IAP tier
            // 1-based index: i+1
            if((i + 1) >= playerTier) {
                availableStoreItems.add(allStoreItems.get(i));
            }
        }
        Collections.reverse(availableStoreItems);

        items.addAll(availableStoreItems);

        if (adsReadyToBeShown) {
            // Inserted at index 0 so the daily colors row comes first; `updateDailyColorsString`
            // refreshes position 0.
            items.add(0, "dailyColorsRow");
        }

        notifyDataSetChanged();
    }

    public int getPlayerIAPTier() {
        return playerIAPTier;
    }

    public void updateDailyColorsString(String string) {
        dailyColorsString = string;
        // Rebinds only position 0. When ads were not ready, that position is the first pack, which
        // is rebound with unchanged data.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {

        if (items.get(position) instanceof String) {
            return DAILY_COLORS_VIEW_TYPE;
        }

        if(items.get(position) instanceof SkuDetails) {
            String sku = ((SkuDetails) items.get(position)).getSku();

            // An unmatched SKU falls through to UNKNOWN_VIEW_TYPE, which `onCreateViewHolder` does
            // not inflate.
            switch(sku) {
                case Constants.IAB_TIER_1:
                    return RAINBOW_VIEW_TYPE;
                case Constants.IAB_TIER_2:
                    return EPIC_VIEW_TYPE;
                case Constants.IAB_TIER_3:
                    return LEGENDARY_VIEW_TYPE;
                default:
                    break;
            }
        }

        return UNKNOWN_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder rowView = null;
        switch (viewType) {
            case DAILY_COLORS_VIEW_TYPE:
                View vDailyColors = layoutInflater.inflate(R.layout.list_item_daily_colors, parent, false);
                rowView = new ViewHolderDailyColors(vDailyColors);
                break;
            case RAINBOW_VIEW_TYPE:
                View vRainbow = layoutInflater.inflate(R.layout.list_item_rainbow_pack, parent, false);
                rowView = new ViewHolderRainbowPack(vRainbow);
                break;
            case EPIC_VIEW_TYPE:
                View vEpic = layoutInflater.inflate(R.layout.list_item_epic_pack, parent, false);
                rowView = new ViewHolderEpicPack(vEpic);
                break;
            case LEGENDARY_VIEW_TYPE:
                View vLegend = layoutInflater.inflate(R.layout.list_item_legendary_pack, parent, false);
                rowView = new ViewHolderLegendPack(vLegend);
                break;
            default:
                break;
        }

        return rowView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ViewHolderSKUDetails) {
            final SkuDetails skuDetails = (SkuDetails) items.get(position);

            // Each bind recomputes this against the current `playerIAPTier`.
            final boolean purchased = productPurchased(skuDetails);

            final boolean adsEnabled = ABTestManager.getInstance().afterTurnAdsEnabled();
            ((ViewHolderSKUDetails)holder).bind(skuDetails, purchased, adsEnabled);

            // A new click listener replaces the old one on each bind, so a recycled row acts on
            // its current SKU and purchase state.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !purchased) {
                        listener.storeItemSelected(skuDetails);
                    }
                }
            });
        } else if(holder instanceof ViewHolderDailyColors) {
            // Without a current player or daily colors, the row is neither bound nor given a click
            // handler.
            if (Player.currentPlayer() != null && Player.currentPlayer().getDailyColors() != null) {
                final DailyColors dailyColors = Player.currentPlayer().getDailyColors();

                // Shows the saved colors once daily colors are enabled, and the daily offer
                // otherwise.
                ArrayList<String> list = dailyColors.dailyColorsEnabled() ? dailyColors.getSavedColors() : dailyColors.getDailyColors();

                ((ViewHolderDailyColors) holder).bind(list, dailyColorsString);
                ((ViewHolderDailyColors) holder).getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && !dailyColors.dailyColorsEnabled()) {
                            listener.watchAdToGetDailyColors();
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares the SKU's last character with the tier in decimal: "com.zaltebex.ds.tier2" with
     * tier 2 is purchased. A tier of 10 or more never matches a single character.
     */
    private boolean productPurchased(SkuDetails skuDetails) {
        // The last character of the SKU is its tier number
        String tierPurchased = skuDetails.getSku().substring(skuDetails.getSku().length() - 1);

        // Only the pack equal to the player's tier counts as purchased; higher packs stay
        // selectable. `Locale.ENGLISH` keeps the formatted tier in ASCII digits to match the SKU.
        return tierPurchased.equals(String.format(Locale.ENGLISH, "%d", playerIAPTier));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
