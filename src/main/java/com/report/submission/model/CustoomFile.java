/*
 * An attachment tile that previews a local file, a Uri or a URL, choosing a viewer from the
 * extension text. The click listener checks file, then uri, then link, and the first one present
 * decides. A path with .jpg or .png opens an image dialog, .3GPP or .mp3 toggles audio in the
 * tile, and .mp4 opens a video dialog. The dialogs and the player read the sources again,
 * preferring link, then file, then uri, so both orders pick the same source when only one is set.
 */
package com.report.submission.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CustoomFile extends LinearLayout {
/**
 * An empty string, not null, means no link; every method tests it with equals("").
 */
public String link="";
public Uri uri=null;
public File file=null;
View view;
public CardView card_attach;
public ImageView img_attach;
/**
 * Created on the first audio tap and kept, so later taps pause or resume the same player.
 */
MediaPlayer myPlayer;
/**
 * Polls playback so the icon can return to play; it is replaced on each Time call.
 */
Timer timer;
Activity activity;
    public CustoomFile(@NonNull Activity context) {
        super(context);
        this.activity=context;
        init(context);
    }

    public CustoomFile(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity=context;
        init(context);
    }

    public CustoomFile(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity=context;
        init(context);
    }
    public void init(Activity context) {
        view = ((LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custoom_file, this, true);
        card_attach=view.findViewById(R.id.card_attach);
        img_attach=view.findViewById(R.id.img_attach);
        card_attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              if (file!=null){
                  // contains is case-sensitive and matches anywhere in the path, so a.jpg.mp4
                  // opens as an image and a.JPG matches nothing; for file and uri, no match means
                  // the tap does nothing.
                  if (file.getPath().contains(".jpg") || file.getPath().contains(".png")){
                      DialogImage();
                  }else if (file.getPath().contains(".3GPP") || file.getPath().contains(".mp3")){
                      startPlay();
                  }else if (file.getPath().contains(".mp4")){
                      DialogVideo();
                  }
              }
              else if (uri!=null){
                  if (uri.getPath().contains(".jpg") || uri.getPath().contains(".png")){
                      DialogImage();
                  }else if (uri.getPath().contains(".3GPP") || uri.getPath().contains(".mp3")){
                      startPlay();
                  }else if (uri.getPath().contains(".mp4")){
                      DialogVideo();
                  }
              }
              else if (!link.equals("")){
                  if (link.contains(".jpg") || link.contains(".png")){
                      DialogImage();
                  }else if (link.contains(".3GPP") || link.contains(".mp3")){
                      startPlay();
                  }else if (link.contains(".mp4")){
                      DialogVideo();
                  }else {
                      // Only a link falls back to an outside app when no extension matches;
                      // startActivity throws ActivityNotFoundException if no app handles the view
                      // intent.
                      Intent i=new Intent(Intent.ACTION_VIEW);
                      i.setData(Uri.parse(link));
                      activity.startActivity(i);
                  }
              }
            }
        });
    }
   /**
    * Shows the picture in a borderless, transparent dialog built from dialog_attach; DialogVideo
    * uses the same layout but makes the VideoView visible instead of the ImageView.
    */
   public void DialogImage(){
        final Dialog dialog_pic=new Dialog(activity);
       dialog_pic.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog_pic.setContentView(R.layout.dialog_attach);
       dialog_pic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       final ImageView img_pic=dialog_pic.findViewById(R.id.img_pic);
       img_pic.setVisibility(VISIBLE);
        // An empty link means the picture comes from file, or else from uri. The disk cache is
        // off, so each open loads the image again.
        if (link.equals("")){
                // Glide is given the application context, so the load is not tied to the
                // activity's lifecycle.
                Glide.with(App.context)
                        .load(file!=null?file:uri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_pic);
        }else {
                Glide.with(App.context)
                        .load(link)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_pic);
        }
       // The width is 90% of the screen in integer math: a 1080 px screen gives 1080 * 90 / 100 =
       // 972 px. The height wraps the content.
       int twidth = getResources().getDisplayMetrics().widthPixels * 90 / 100;
       dialog_pic.getWindow().setLayout(twidth, ViewGroup.LayoutParams.WRAP_CONTENT);
       dialog_pic.show();
    }
    public void DialogVideo(){
        final Dialog dialog_pic=new Dialog(activity);
        dialog_pic.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pic.setContentView(R.layout.dialog_attach);
        dialog_pic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final VideoView videoView=dialog_pic.findViewById(R.id.video_view);
        String VIDEO_PATH = "";
        // With no link, the video path comes from file, or else from uri.
        if (link.equals("")){
            // The listener calls this only when a source is set, so with link empty and file null,
            // uri is non-null here.
            VIDEO_PATH=file!=null?file.getPath():uri.getPath();
        }else {
            VIDEO_PATH =link;
        }
        videoView.setVideoPath(VIDEO_PATH);
        videoView.setVisibility(VISIBLE);
        // The Handler is made on the UI thread that ran the click, and playback starts after a
        // fixed one-second delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.start();
            }
        },1000);
        // Same 90% width as the image dialog.
        int twidth = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog_pic.getWindow().setLayout(twidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_pic.show();
    }
    /**
     * Works as a toggle on each tap. The first tap creates and prepares a player; later taps pause
     * it if it is playing and start it otherwise, swapping the tile icon between pause and play.
     */
    public void startPlay() {
        if (myPlayer==null){
            myPlayer = new MediaPlayer();
            myPlayer.reset();
            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (link.equals("")){
                    // A local file is turned into a file Uri; when file is null, the uri is used
                    // as given.
                    myPlayer.setDataSource(activity,file!=null?Uri.fromFile(file):uri);
                }else {
                    myPlayer.setDataSource(link);
                }

            } catch (IOException e) {
                // A source that can't be set leaves nothing to play; the next tap tries again.
                e.printStackTrace();
                myPlayer.release();
                myPlayer=null;
                return;
            }
            // prepareAsync returns at once, so start waits for the prepared callback.
            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    img_attach.setImageResource(R.drawable.ic_baseline_pause_24);
                    myPlayer.start();
                    Time();
                }
            });
            myPlayer.prepareAsync();
        }
        else if (myPlayer.isPlaying()){
            myPlayer.pause();
            img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        }else {
            // After playback completes, isPlaying is false, so a tap lands here: start replays
            // from the beginning, or resumes after a pause.
            myPlayer.start();
            img_attach.setImageResource(R.drawable.ic_baseline_pause_24);
            Time();
        }
    }
    void Time(){
        // Each call cancels the last Timer and starts a new one that checks every 500 ms. Once
        // playback stops, by pause or completion, it resets the icon to play and cancels itself.
        if (timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the check and the icon change are
                // posted to the UI thread before touching img_attach.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!myPlayer.isPlaying()){
                            img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                            timer.cancel();
                        }
                    }
                });
            }
        },500,500);
    }
}
