/*
 * Edits the current player's name and bio. The screen fills two inputs from the NAME_KEY and
 * BIO_KEY extras, and the back button doubles as save, sending changes through
 * EditProfilePresenter. While the request runs the busy dialog is shown. onEditSuccess closes the
 * screen after 200 ms, and onEditError hides the dialog and reports through handleAPIError.
 */
package com.zaltebex.drawstory.views.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.EditProfilePresenter;
import com.zaltebex.drawstory.presenters.interfaces.IEditProfilePresenter;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.interfaces.IEditProfileView;

public class EditProfileActivity extends DrawStoryActivity
        implements IEditProfileView {

    // MVP pattern
    private IEditProfilePresenter presenter;

    /**
     * Values from the launching intent, kept to detect edits and to fill in blank fields on save.
     */
    private String originalName;
    private String originalBio;

    // UI
    private TextInput nameTextInput;
    private TextInput bioTextInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        configBackButton();
        initPresenter();

        nameTextInput = (TextInput) findViewById(R.id.name_text_input);
        bioTextInput = (TextInput) findViewById(R.id.bio_text_input);

        // Layout direction
        if (Build.VERSION.SDK_INT >= 17) {
            nameTextInput.getEditText().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            bioTextInput.getEditText().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        // Initial values
        originalName = getIntent().getExtras().getString(Constants.NAME_KEY);
        originalBio = getIntent().getExtras().getString(Constants.BIO_KEY);
        nameTextInput.getEditText().setText(originalName);
        bioTextInput.getEditText().setText(originalBio);
    }

    /**
     * Replaces the base back handler: instead of always finishing, the button compares the inputs
     * with the originals and either closes the screen or saves.
     */
    @Override
    public void configBackButton() {

        BouncyImageButton homeButton = (BouncyImageButton) findViewById(R.id.home_button);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newName = nameTextInput.getEditText().getText().toString();
                    String newBio = bioTextInput.getEditText().getText().toString();

                    // Check if user actually changed text
                    boolean editedName = false;
                    boolean editedBio = false;
                    // An empty field counts as unchanged and sends its original value, so a name
                    // or bio cannot be cleared. If either field changed, both values are sent.
                    if (newName.length() > 0 && !newName.equals(originalName)) {
                        editedName = true;
                        FlurryAgent.logEvent( "Change_profile_name");
                    }
                    if (newBio.length() > 0 && !newBio.equals(originalBio)) {
                        editedBio = true;
                        FlurryAgent.logEvent( "Change_profile_bio");
                    }

                    // Example: with original name "Ann" and bio "Hi", clearing the name and typing
                    // "Hello" as bio sends ("Ann", "Hello"), while leaving both unchanged only
                    // closes the screen.
                    if (!editedName && !editedBio) {

                        // User hasn't changed profile - finish after a short delay
                        finishWithDelay();

                    } else {

                        // Send user edits to server
                        editUser(newName.length() > 0 ? newName : originalName,
                                newBio.length() > 0 ? newBio : originalBio);

                    }
                }
            });
        }

    }

    @Override
    public void onEditSuccess() {

        hideBusy();

        // The screen stays open until the presenter reports success, so after a failed save the
        // edits remain on screen.
        finishWithDelay();

    }

    @Override
    public void onEditError() {

        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    // Wrapper methods

    private void initPresenter() {
        presenter = new EditProfilePresenter(this);
    }

    private void editUser(String name, String bio) {

        // Show user we are doing some background activity
        showBusy();

        // Notify presenter
        SharedPrefsManager spm = new SharedPrefsManager();
        Context ctx = getApplicationContext();
        // The player id comes from shared preferences rather than from the intent, so the save
        // always targets the stored user id.
        long playerId = spm.userID(ctx);
        presenter.editPlayer(playerId, name, bio);

    }

    private void finishWithDelay() {

        Handler handler = new Handler();
        handler.postDelayed
                (new Runnable() {
                    public void run() {

                        finish();
                    }
                }, 200);
    }
}
