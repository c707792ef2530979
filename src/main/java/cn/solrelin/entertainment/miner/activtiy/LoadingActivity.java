/*
 * Shows the loading screen, then either moves on to the next screen or gives up after a timeout.
 * onCreate starts a worker thread that sleeps about one second in three steps (300, 300 and 400
 * ms) and then posts MSG_INIT_OK to mHandler. At the same time, timeOutTask is queued to run after
 * 60 seconds. The first message the handler receives decides the outcome. On success it cancels
 * the timeout and opens GameActivity or ShopActivity; on timeout it shows a toast. Both paths then
 * finish this activity.
 */
package cn.solrelin.entertainment.miner.activtiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;

public class LoadingActivity extends Activity {


    private MinerApp app;
    int MSG_INIT_OK = 0x01;
    int MSG_INIT_INFO = 0x02;
    int MSG_INIT_TIMEOUT = 0x09;
    /**
     * Set by timeOutTask and read by the worker thread before each sleep and before it sends the
     * success message, so a fired timeout stops any further MSG_INIT_OK.
     */
    boolean isTimeout = false;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * Toast, startActivity and finish all run on the UI thread.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == MSG_INIT_TIMEOUT) {
                if (mHandler != null && timeOutTask != null) {
                    mHandler.removeCallbacks(timeOutTask);
                }
                Toast.makeText(LoadingActivity.this, "timeout", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == MSG_INIT_OK) {
                if (mHandler != null && timeOutTask != null) {
                    mHandler.removeCallbacks(timeOutTask);
                }
                // With getCurClick() of 0, 1 or 2 the player goes to GameActivity; with 3 or more,
                // to ShopActivity.
                if (app.getCurClick() < 3)
                    startActivity(new Intent(getApplication(), GameActivity.class));
                else
                    startActivity(new Intent(getApplication(), ShopActivity.class));
                finish();
            } else if (msg.what == MSG_INIT_INFO) {
                String strInfo = msg.obj.toString();
            }
        }
    };

    /**
     * Instead of finishing directly, it posts MSG_INIT_TIMEOUT so the timeout is handled on the
     * same handler path as success.
     */
    Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            isTimeout = true;
            Message msg = Message.obtain();
            msg.what = MSG_INIT_TIMEOUT;
            mHandler.sendMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        app = (MinerApp) getApplication();
        initSystem();
        System.out.println("this is LodingActivity---------------------00000");

    }

    private void initSystem() {
        initThread();
        // The timeout is 1000 * 60 = 60000 ms. The worker, started just before, needs about 1000
        // ms in total.
        mHandler.postDelayed(timeOutTask, 1000 * 60);
    }

    private void initThread() {
        new Thread() {
            public void run() {
                try {
                    if (!isTimeout) {
                        sleep(300);
                    }
                    if (!isTimeout) {
                        sleep(300);
                    }
                    if (!isTimeout) {
                        sleep(400);
                    }
                    if (!isTimeout) {
                        Message msg = Message.obtain();
                        msg.what = MSG_INIT_OK;
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void sendInitInfo(String info) {
        Message msg = Message.obtain();
        msg.what = MSG_INIT_INFO;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * The Back key is consumed and does nothing, so the user cannot leave while loading; all other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Before the activity is torn down, the loading layout is replaced with null_layout.
        setContentView(R.layout.null_layout);
        super.onDestroy();
    }

}
