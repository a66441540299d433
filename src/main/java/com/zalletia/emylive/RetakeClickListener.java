package com.zalletia.emylive;

import android.content.Intent;
import android.view.View;

class RetakeClickListener
  implements View.OnClickListener
{
  final PictureAcitvity activity;

  RetakeClickListener(PictureAcitvity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Returns to the camera screen and deletes the current image, so a retaken picture does not
    // leave the old file behind.
    this.activity.startActivity(new Intent(this.activity, ECameraActivity.class));
    this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    this.activity.imageFile.delete();

    this.activity.finish();
  }
}
