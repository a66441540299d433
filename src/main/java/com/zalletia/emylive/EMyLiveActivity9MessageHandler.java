package com.zalletia.emylive;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalletia.escreen.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class EMyLiveActivity9MessageHandler extends Handler {

	final EMyLiveActivity9 activity;

	EMyLiveActivity9MessageHandler(EMyLiveActivity9 emylive9) {
		super();
		activity = emylive9;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 1 carries the saved path; the parent directory, a one-element list with the file
		// name and index 0 are passed on, then the activity closes.
		case 1:
			File file = new File((String) msg.obj);
			LogUtil.verbose((new StringBuilder("obj path== ")).append(msg.obj).toString());
			String parent = file.getParent();
			(new File(parent)).listFiles();
			List list = new ArrayList<String>();
			list.add(file.getName());

			PictureAcitvity.sendImageChunks(activity.connection, parent, list, list.size() - 1);
			activity.finish();
			break;
		// Message 0 sends "onelong" with the current session, then shows msg.obj as a short toast.
		case 0:
			int sessionId = activity.connection.getSessionId();
			PictureAcitvity.sendAuth(activity.connection, sessionId, "onelong");
			Toast.makeText(activity.getApplicationContext(),
					(String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
