/*
 * Base holder for rows showing a drawing thumbnail and a relative time label. The constructor
 * finds the shared views and loads two named typefaces. Subclasses must call `initDrawingDimens`
 * before `loadThumbnail`, because the thumbnail size, radius and margin come from fields that stay
 * 0 until then. `renderFuzzyDate` takes either a seconds timestamp or a millisecond string.
 */
package com.zaltebex.drawstory.views.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.ScreenUtils;
import com.zaltebex.drawstory.views.components.Typefaces;

import java.util.Date;

import si.gallevel.fuzzydateformatter.FuzzyDateTimeFormatter;

public class ViewHolderBase extends RecyclerView.ViewHolder {
    protected View container;
    protected ImageView drawingImageView;
    protected TextView timeTextView;
    protected Typeface typefaceBold;
    protected Typeface typeface;

    protected int drawingRadius;
    protected int drawingMargin;
    protected int drawingWidth;
    protected int drawingHeight;

    public ViewHolderBase(View view) {
        super(view);

        container = view.findViewById(R.id.container);

        // Typefaces are looked up by name through `Typefaces`, giving a bold variant for
        // subclasses and a regular one for the time label.
        typefaceBold = Typefaces.get(view.getContext(), "KGFallForYouBold");
        typeface = Typefaces.get(view.getContext(), "KGFallForYou");

        drawingImageView = (ImageView) view.findViewById(R.id.drawing_image_view);

        timeTextView = (TextView) view.findViewById(R.id.time_text_view);
        // Every layout using this holder needs a `time_text_view`, because the constructor styles
        // it immediately.
        timeTextView.setTypeface(typeface);
    }

    /**
     * Converts the four dimension resources with `ScreenUtils` and stores them as ints for
     * `loadThumbnail`.
     */
    public void initDrawingDimens(int radiusResource, int marginResource, int widthResource, int heightResource) {
        drawingRadius = (int) ScreenUtils.convertDpToPixel(drawingImageView.getResources().getDimension(radiusResource), drawingImageView.getContext());
        drawingMargin = (int) ScreenUtils.convertDpToPixel(drawingImageView.getResources().getDimension(marginResource), drawingImageView.getContext());
        drawingWidth = (int) ScreenUtils.convertDpToPixel(drawingImageView.getResources().getDimension(widthResource), drawingImageView.getContext());
        drawingHeight = (int) ScreenUtils.convertDpToPixel(drawingImageView.getResources().getDimension(heightResource), drawingImageView.getContext());

    }

    public void loadThumbnail(String thumbnailURL, int cachingType) {
        // Parameter order is width, height, radius, margin, all taken from `initDrawingDimens`.
        ImageAsyncTaskParams params = new ImageAsyncTaskParams(thumbnailURL, cachingType, drawingWidth, drawingHeight, drawingRadius, drawingMargin);
        ImageAsyncTaskHelper.loadImage(drawingImageView, params);
    }

    /**
     * Empty hook; subclasses that show a player override it.
     */
    protected void bindPlayer(Player player) {
    }

    protected void renderFuzzyDate(long dateStamp) {
        // dateStamp is in seconds, for example 1500000000 becomes 1500000000000 ms. A future date
        // leaves the label's previous text in place.
        Date modifiedDate = new Date(dateStamp * 1000);
        if (modifiedDate.before(new Date())) {
            String fuzzyDate = FuzzyDateTimeFormatter.getTimeAgo(timeTextView.getContext(), modifiedDate);
            timeTextView.setText(fuzzyDate);
        }
    }

    protected void renderFuzzyDate(String fd) {
        if (fd != null) {
            try {
                // The string is in milliseconds and parsed as a double, so "1500000000000.5"
                // truncates to 1500000000000. Non-numeric text clears the label, and null leaves
                // it unchanged.
                Double dblDate = Double.parseDouble(fd);
                long lngDate = dblDate.longValue();
                Date modifiedDate = new Date(lngDate);
                if (modifiedDate.before(new Date())) {
                    String fuzzyDate = FuzzyDateTimeFormatter.getTimeAgo(timeTextView.getContext(), modifiedDate);
                    timeTextView.setText(fuzzyDate);
                }
            } catch(NumberFormatException e) {
                timeTextView.setText("");
            }
        }
    }

    public View getContainer() {
        return container;
    }

}
