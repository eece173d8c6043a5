/*
 * Hosts the StoreFragment declared in its layout and passes activity results with request code
 * 9999 on to it, because those results arrive at the activity rather than the fragment.
 */
package com.zaltebex.drawstory.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.fragments.StoreFragment;

public class StoreActivity extends DrawStoryActivity {


  private StoreFragment storeFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store);

    storeFragment =
        (StoreFragment) getSupportFragmentManager().findFragmentById(R.id.store_fragment);

    configBackButton();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes stop at the parent activity's handling, and nothing is passed on if the
    // layout yields no StoreFragment.
    if ((requestCode == 9999) && (storeFragment != null)) {
      storeFragment.handleOnActivityResult(requestCode, resultCode, data);
    }
  }
}
