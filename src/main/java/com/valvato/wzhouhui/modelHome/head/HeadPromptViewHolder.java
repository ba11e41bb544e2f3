/*
 * Shows a timed-sale header row: a countdown spread over seven digit views, a grid of items, and a
 * link that opens a web page. A background thread works out the remaining time from the bean's
 * next_time and native_time and posts it to a main-thread Handler, which formats it into the digit
 * views. It ticks every 10 ms, or every second while the callback reports scrolling. The static
 * running flag is shared by all instances, so it both ends every ticker loop and blocks startTimer
 * from launching a thread while one runs. Each bind stops this holder's thread before scheduling a
 * new one 1.2 seconds later.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelHome.HomeTabController;
import com.valvato.wzhouhui.modelHome.adapter.PromptAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPromp;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;

public class HeadPromptViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout container;
    private BeanHeadPromp headPrompt;
    private HomeTabController callback;

    // 10 positions
    private TextView timeView1;
    private TextView timeView2;
    private TextView timeView4;
    private TextView timeView5;
    private TextView timeView7;
    private TextView timeView8;
    private TextView timeView10;

    /**
     * The ticker thread started by startTimer. stopTimer interrupts and joins it.
     */
    private Thread timerThread;
    /**
     * Static, so clearing it stops every instance's loop. It is set on the main thread and polled
     * by the ticker loop.
     */
    public static boolean running;

    /**
     * One builder per digit view, each cleared and refilled on every tick. builder3 feeds
     * timeView4, builder4 feeds timeView5, and so on.
     */
    private StringBuilder builder1;
    private StringBuilder builder2;
    private StringBuilder builder3;
    private StringBuilder builder4;
    private StringBuilder builder5;
    private StringBuilder builder6;
    private StringBuilder builder7;

    /**
     * Created on the thread that builds the holder, so handleMessage runs there and may touch the
     * views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 0:
                    // Drops any queued older ticks so only the latest value is drawn.
                    removeMessages(0);
                    long timeInterval = msg.getData().getLong("time",0);
                    updateTimeViews(timeInterval);
                    break;

                default:
                    break;
            }
        }
    };

    public HeadPromptViewHolder(View itemView,HomeTabController cb) {
        super(itemView);

        container = (RelativeLayout)itemView;
        callback = cb;
    }

    /**
     * Stops the old ticker (blocking until it ends), resets every digit to " 0 ", and starts a new
     * one. The bean must be a BeanHeadPromp.
     */
    public void bind(final Context context, Serializable bean){
        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();

        headPrompt = (BeanHeadPromp)bean;
        // Must run before startTimer, which starts nothing while running is still true.
        stopTimer();

        View promptLayout= inflater.inflate(R.layout.item_home_head_promp, null);
        container.addView(promptLayout);

        View ivBtn = promptLayout.findViewById(R.id.layout_seemorepromp);
        timeView1 = (TextView)promptLayout.findViewById(R.id.tv_time1);
        timeView2 = (TextView)promptLayout.findViewById(R.id.tv_time2);
        timeView4 = (TextView)promptLayout.findViewById(R.id.tv_time4);
        timeView5 = (TextView)promptLayout.findViewById(R.id.tv_time5);
        timeView7 = (TextView)promptLayout.findViewById(R.id.tv_time7);
        timeView8 = (TextView)promptLayout.findViewById(R.id.tv_time8);
        timeView10= (TextView)promptLayout.findViewById(R.id.tv_time10);
        NoScrollbarGridView gridView = (NoScrollbarGridView)promptLayout.findViewById(R.id.gridview);

        timeView1.setText(" 0 ");
        timeView2.setText(" 0 ");
        timeView4.setText(" 0 ");
        timeView5.setText(" 0 ");
        timeView7.setText(" 0 ");
        timeView8.setText(" 0 ");
        timeView10.setText(" 0 ");

        builder1 = new StringBuilder();
        builder2 = new StringBuilder();
        builder3 = new StringBuilder();
        builder4 = new StringBuilder();
        builder5 = new StringBuilder();
        builder6 = new StringBuilder();
        builder7 = new StringBuilder();

        ivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String url = headPrompt.getMore_link();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", context.getString(R.string.sellintime));
                intent.putExtra("url", url);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        startTimer();

        gridView.setAdapter(new PromptAdapter(context, headPrompt));
    }

    // Fills each digit view from the formatted countdown text
    private void updateTimeViews(long seconds){
        // Receives the value the ticker computed. The formatted text must be at least 10
        // characters: characters 0, 1, 3, 4, 6, 7 and 9 onward are shown, and characters 2, 5 and
        // 8 are skipped.
        String time = DisplayUtils.formatDurationWithTenths(seconds);

        builder1.delete(0, builder1.length());
        builder1.append(" ");
        builder1.append(time.substring(0,1));
        builder1.append(" ");
        timeView1.setText(builder1.toString());

        builder2.delete(0, builder2.length());
        builder2.append(" ");
        builder2.append(time.substring(1,2));
        builder2.append(" ");
        timeView2.setText(builder2.toString());

        builder3.delete(0, builder3.length());
        builder3.append(" ");
        builder3.append(time.substring(3,4));
        builder3.append(" ");
        timeView4.setText(builder3.toString());

        builder4.delete(0, builder4.length());
        builder4.append(" ");
        builder4.append(time.substring(4,5));
        builder4.append(" ");
        timeView5.setText(builder4.toString());

        builder5.delete(0, builder5.length());
        builder5.append(" ");
        builder5.append(time.substring(6,7));
        builder5.append(" ");
        timeView7.setText(builder5.toString());

        builder6.delete(0, builder6.length());
        builder6.append(" ");
        builder6.append(time.substring(7,8));
        builder6.append(" ");
        timeView8.setText(builder6.toString());

        builder7.delete(0, builder7.length());
        builder7.append(" ");
        builder7.append(time.substring(9));
        builder7.append(" ");
        timeView10.setText(builder7.toString());
    }

    private void startTimer(){
        if(!running){
            // running becomes true only when the 1200 ms delay ends, inside the posted runnable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    running = true;
                    try {
                        timerThread = new Thread(ticker);
                        timerThread.start();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 1200);
        }
    }

    private Runnable ticker = new Runnable() {
        public void run() {
            while (running) {
                try {
                    long nativeTime = 0;
                    long nextTime = 0;
                    if(headPrompt != null){
                        // Remaining = next_time - (now - native_time). For example, 5000 ms after
                        // native_time with next_time 60000, 55000 is posted. With no bean, 0 is
                        // posted.
                        nativeTime = System.currentTimeMillis() - headPrompt.getNative_time();
                        nextTime = headPrompt.getNext_time();
                    }
                    long timeInterval = nextTime - nativeTime;

                    Message message = handler.obtainMessage();
                    message.getData().putLong("time", timeInterval);
                    message.what = 0;
                    handler.sendMessage(message);

                    try {
                        // callback must be non-null.
                        if (callback.isScrolling()) {
                            Thread.sleep(1000);
                        }else{
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    System.gc();
                }
            }
            // Clears ticks still queued after the loop ends, so the views stop changing.
            handler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Interrupts the ticker's current sleep and blocks the caller until the thread ends.
     */
    public void stopTimer(){
        // The flag is cleared before the interrupt so the woken thread sees it and exits. The join
        // then waits at most one short step of the loop.
        running = false;
        if(timerThread != null){
            try {
                timerThread.interrupt();
                timerThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
