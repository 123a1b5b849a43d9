/*
 * Runs a background service that logs one line from a Timer thread every minute while it runs. It
 * shows a toast and writes a debug log when it is created, started and destroyed.
 */
package cz.os.jobote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

  private Timer timer;
  
 private static final String TAG = "MyService";

private void showNotification() {
	}
  
 
		
  @Override
  public void onCreate() {
	  // The service is being created
      Toast.makeText(this, "Congrats! MyService Created", Toast.LENGTH_LONG).show();
      Log.d(TAG, "onCreate");
      TimerTask updateTask = new TimerTask() {
    	    @Override
    	    public void run() {
    	    	Log.i(TAG, "Timer task doing work");
    	    }
    	};
      timer = new Timer("TweetCollectorTimer");
      // The first run comes after 1000 ms and then every 60,000 ms, on the timer's own thread
      // rather than the UI thread.
      timer.schedule(updateTask, 1000L, 60 * 1000L);

	}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	  Toast.makeText(this, "My Service Started", Toast.LENGTH_LONG).show();
      Log.d(TAG, "onStart");	
      // If the system kills the service, it restarts it and delivers the last Intent again.
      return START_REDELIVER_INTENT;
  }
  
  @Override
  public void onDestroy() {
	  Toast.makeText(this, "MyService Stopped", Toast.LENGTH_LONG).show();
      Log.d(TAG, "onDestroy");
      // Stops the periodic task. onCreate must have run so that timer is set.
      timer.cancel();
      timer = null;

  }

	@Override
	public IBinder onBind(Intent intent) {
		// Used only in case of bound services.
	return null;
	}
}
