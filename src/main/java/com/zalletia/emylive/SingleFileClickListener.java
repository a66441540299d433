package com.zalletia.emylive;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SingleFileClickListener
  implements View.OnClickListener
{
  final PictureAcitvity activity;

  SingleFileClickListener(PictureAcitvity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Sends only the current image. Auth goes first, then chunks for a one-name list, whose last
    // index is 0. The screen closes afterwards.
    String parent = activity.imageFile.getParent();
    new File(parent).listFiles();
    List<String> filelist = new ArrayList<String>();
    String fileName = activity.imageFile.getName();
    filelist.add(fileName);
    int sessionId = activity.appContext.getSessionId();
    PictureAcitvity.sendAuth(activity.appContext, sessionId, "onelong");
    PictureAcitvity.sendImageChunks(activity.appContext, parent, filelist, filelist.size() - 1);
    activity.finish();
  }
}
