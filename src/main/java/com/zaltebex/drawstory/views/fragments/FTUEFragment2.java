/*
 * Second onboarding page, showing a sample story as nine panels that alternate between text and
 * image. onCreateView only stores the nine panel views, and onActivityCreated then fills them: the
 * five text panels get a disabled phrase input plus a description, the four image panels get a
 * picture plus a description. Every panel's description area gets the same tinted background from
 * configDescriptionHolder.
 */
package com.zaltebex.drawstory.views.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.CustomTextView;
import com.zaltebex.drawstory.views.components.TextInput;

public class FTUEFragment2 extends Fragment {
    /**
     * Each panel must contain children with the ids that configText or configImage look up: phrase
     * or image, plus text and desc.
     */
    private View text1;
    private View image2;
    private View text3;
    private View image4;
    private View text5;
    private View image6;
    private View text7;
    private View image8;
    private View text9;

    public FTUEFragment2() {
    }

    public static FTUEFragment2 newInstance() {
        return new FTUEFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_ftue2, container, false);

        text1 = view.findViewById(R.id.text1);
        image2 = view.findViewById(R.id.image2);
        text3 = view.findViewById(R.id.text3);
        image4 = view.findViewById(R.id.image4);
        text5 = view.findViewById(R.id.text5);
        image6 = view.findViewById(R.id.image6);
        text7 = view.findViewById(R.id.text7);
        image8 = view.findViewById(R.id.image8);
        text9 = view.findViewById(R.id.text9);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filling runs after onCreateView has stored the panel views; each call pairs a panel with
        // its phrase or picture and its story line.
        configText(text1, R.string.toy_story, R.string.story_1);
        configImage(image2, R.drawable.ftue_step_2, R.string.story_2);
        configText(text3, R.string.classified_ads, R.string.story_3);
        configImage(image4, R.drawable.ftue_step_4, R.string.story_4);
        configText(text5, R.string.pink_blob, R.string.story_5);
        configImage(image6, R.drawable.ftue_step_6, R.string.story_6);
        configText(text7, R.string.upset_raspberry, R.string.story_7);
        configImage(image8, R.drawable.ftue_step_8, R.string.story_8);
        configText(text9, R.string.sad_strawberry, R.string.story_9);
    }

    /**
     * The phrase is written into the input's edit text and the input is then disabled, so the
     * player sees it but cannot edit it.
     */
    private void configText(View view, int phraseId, int textId) {
        TextInput title = (TextInput) view.findViewById(R.id.phrase);
        title.getEditText().setText(getString(phraseId));
        title.disable();

        CustomTextView desc = (CustomTextView) view.findViewById(R.id.text);
        desc.setText(getString(textId));

        View bkg = view.findViewById(R.id.desc);

        configDescriptionHolder(bkg);
    }

    private void configImage(View view, int imageId, int textId) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageDrawable(getResources().getDrawable(imageId));

        CustomTextView desc = (CustomTextView) view.findViewById(R.id.text);
        desc.setText(getString(textId));

        View bkg = view.findViewById(R.id.desc);

        configDescriptionHolder(bkg);
    }

    /**
     * Decodes the holder image on every call, nine times per page, and tints it with SRC_IN so the
     * colour replaces the image's own colour but keeps its alpha outline.
     */
    protected void configDescriptionHolder(View view) {
        Bitmap testBorder = BitmapFactory.decodeResource(getResources(), R.drawable.ftue_description_holder);
        BitmapDrawable testBorderDrawable = new BitmapDrawable(testBorder);
        testBorderDrawable.setColorFilter(getResources().getColor(R.color.ftue_text_bkg), PorterDuff.Mode.SRC_IN);
        view.setBackground(testBorderDrawable);
    }
}
