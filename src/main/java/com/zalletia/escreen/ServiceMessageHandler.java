package com.zalletia.escreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belnenex.clientpro.R;

/**
 * Runs service tasks on the looper of the thread that built the service.
 */
class ServiceMessageHandler extends Handler
{
  final static int CLOSE = 0;
  final static int SHOW_NOTIFICATION = 3;
  final static int CANCEL_NOTIFICATION = 4;
  final static int SEND_FINISH = 5;
  final static int OFFER_ZERO_COMMAND = 6;
  final static int CAPTURE_TO_FILE = 10;
  private final ScreenCapService service;
  ServiceMessageHandler(ScreenCapService service)
  {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg)
  { 
	switch (msg.what){
    case CLOSE:// 0
    	// Closes the control connection, then removes the pen overlay, once: a lost Wi-Fi and the
    	// stop that follows both close.
    	if (ScreenCapService.ctrlconn != null) {
    		ScreenCapService.ctrlconn.close();
    	}
    	if (service.penWindow != null ) {
    		service.penWindow.removeFromWindow();
    		service.penWindow = null;
    	}
		break;
    case SHOW_NOTIFICATION:// 3
    {
    	NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notification = new Notification(
    			R.drawable.escreen_icon,
    			service.getString(R.string.notification),
    			System.currentTimeMillis() );
    	// Ongoing, so it stays until CANCEL_NOTIFICATION removes it. Tapping it broadcasts the
    	// stop action.
    	notification.flags = Notification.FLAG_ONGOING_EVENT;
    	Intent stopIntent = new Intent("com.zalletia.escreen.STOP_SCREENCAPSERVICE");
    	PendingIntent stopPending = PendingIntent.getBroadcast(
    			service.getApplicationContext(), 
    			100, 
    			stopIntent, 
    			PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.setLatestEventInfo(
    			service.getApplicationContext(), 
    			service.getString(R.string.escreen), 
    			service.getString(R.string.notification), 
    			stopPending);
    	// Notification ids are string resource ids; cancellation uses the same ids.
    	nm.notify(R.string.escreen, notification);
    	SharedPreferences sp = service.getSharedPreferences("settings", 
				Context.MODE_PRIVATE);
    	
    	// Skipped once the user ticked the checkbox in RotateActivity.
    	if( !sp.getBoolean("no_show_rotate", false) ) {		
    		Notification rotateNotification = new Notification(
    				R.drawable.escreen_icon,
    				service.getString(R.string.fix_rotate),
    				System.currentTimeMillis() );
    		Intent rotateIntent = new Intent(service, RotateActivity.class);
    		rotateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		rotateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// Request code 100 is also used by the stop broadcast. An activity intent and a
    		// broadcast intent are kept apart, so neither replaces the other.
    		PendingIntent rotatePending = PendingIntent.getActivity(
    				service.getApplicationContext(), 
    				100, 
    				rotateIntent,
    				PendingIntent.FLAG_UPDATE_CURRENT);
    		rotateNotification.setLatestEventInfo(
    				service.getApplicationContext(), 
    				service.getString(R.string.escreen), 
    				service.getString(R.string.fix_rotate), 
    				rotatePending);
    		nm.notify(R.string.fix_rotate, rotateNotification);
	    }
    	
    	break;
    }
    case CANCEL_NOTIFICATION:// 4
    {
    	NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.cancel(R.string.escreen);
    	nm.cancel(R.string.fix_rotate);
    	break;
    }
    case SEND_FINISH:// 5
    	service.sendFinish();
    	break;
    case OFFER_ZERO_COMMAND:// 6
    	// Queues 0 only on an empty queue, so repeated messages do not pile up.
    	if (service.commandQueue.isEmpty())
    		service.commandQueue.offer(Integer.valueOf(0) );
    	break;
    case CAPTURE_TO_FILE:// 10
    	ScreenCap.ECloudCapScreen2File(null);
	    break;
    default:
		break;
	}	
    
  }
}
