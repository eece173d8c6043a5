/*
 * Shows a grid of story thumbnails from a list of entities and reports taps to a public listener.
 * The thumbnail size is unknown until a cell has been laid out, so each image view's first layout
 * records its width into the adapter-wide imgW and imgH and then rebinds that cell; until then
 * bindStory skips the image load. Because both fields live on the adapter, one measured cell
 * supplies the size for every later bind. Image URLs join the base URL read from shared
 * preferences at construction with each story's thumbnail path.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.ScreenUtils;
import com.zaltebex.drawstory.views.components.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    private LayoutInflater layoutInflater;
    /**
     * Square thumbnail size in pixels, shared by all holders; both stay 0 until a cell is measured
     * and both are taken from the width.
     */
    private int imgW, imgH;
    private List<AbstractEntity> galleryItems = new ArrayList<>();
    private String imagesBaseURL;

    public GalleryAdapterListener listener;

    public interface GalleryAdapterListener {
        void galleryItemSelected(AbstractEntity abstractEntity);
    }

    public GalleryAdapter() {
        super();

        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        this.imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.list_item_gallery, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryViewHolder galleryViewHolder = (GalleryViewHolder)holder;
        galleryViewHolder.bindAbstractEntity(this.galleryItems.get(position));
    }

    @Override
    public int getItemCount() {
        return galleryItems.size();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * up on the next bind.
     */
    public void setGalleryItems(List<AbstractEntity> galleryItems) {
        this.galleryItems = galleryItems;
        this.notifyDataSetChanged();
    }

    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;
        private SquareImageView drawingImageView;
        private Float cornerRadius;
        /**
         * Last entity bound here, kept so the layout callback can rebind after measuring and so a
         * tap reports the entity the holder shows at that moment.
         */
        private AbstractEntity abstractEntity;

        GalleryViewHolder(View view) {
            super(view);

            this.root = (ViewGroup)view.findViewById(R.id.root);
            this.drawingImageView = (SquareImageView) view.findViewById(R.id.drawing_image_view);

            this.drawingImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the size is captured once per holder and later
                    // layout passes do not trigger it again.
                    drawingImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    GalleryAdapter.this.imgW = drawingImageView.getWidth();
                    GalleryAdapter.this.imgH = drawingImageView.getWidth();
                    drawingImageView.getLayoutParams().width = GalleryAdapter.this.imgW;
                    drawingImageView.getLayoutParams().height = GalleryAdapter.this.imgH;

                    // If onBindViewHolder ran before layout, the image load was skipped for lack
                    // of a size, so it is repeated now.
                    if (GalleryViewHolder.this.abstractEntity != null) {
                        GalleryViewHolder.this.bindAbstractEntity(GalleryViewHolder.this.abstractEntity);
                    }
                }
            });

            this.cornerRadius = ScreenUtils.convertPixelsToDp(16, view.getContext());
        }

        /**
         * Only Story entities are drawn; any other entity is stored but gets no new image or click
         * handler.
         */
        public void bindAbstractEntity(AbstractEntity abstractEntity) {
            this.abstractEntity = abstractEntity;
            if (abstractEntity instanceof Story) {
                this.bindStory((Story)abstractEntity);
            }
        }

        public void bindStory(Story story) {

            // Don't bother loading images without proper sizes
            if (GalleryAdapter.this.imgW > 0 && GalleryAdapter.this.imgH > 0) {
                // Display story thumbnail
                String thumbnailURL = imagesBaseURL + story.getThumbnailURL(null);

                // Loads the thumbnail at the measured size, with a corner radius of the converted
                // 16 truncated to an int.
                ImageAsyncTaskParams loadImageParams = new ImageAsyncTaskParams(thumbnailURL, Constants.MEDIUM_STORY_IMAGE, imgW, imgH, cornerRadius.intValue(), 0);
                ImageAsyncTaskHelper.loadImage(this.drawingImageView, loadImageParams);
            }

            this.itemView.getResources();

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.galleryItemSelected(abstractEntity);
                }
            });
        }
    }
}
