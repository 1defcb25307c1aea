/*
 * Plays one looping station stream at a time, chosen through radio buttons, with ads and an update
 * prompt around it. onCreate sets up the shared MediaPlayer and loads the banner, interstitial and
 * rewarded ads. onStart subscribes to the update node while online, and onStop unsubscribes.
 * Choosing a station resolves its storage download URL, prepares the player asynchronously behind
 * a blocking progress dialog, seeks to a random point and then shows the interstitial if it is
 * ready. Muting stops playback, while the menu and series buttons launch external intents.
 */
package soltelin.gtasaradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

public class MainActivity extends AppCompatActivity {
    private ImageView logo;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Single player reused for every station. It is reset before each new source and released only
     * in onDestroy.
     */
    private MediaPlayer mp;
    private AdView mFirstBanner;

    /**
     * Set together with updateListener in onStart, and only when the device is online. onStop
     * removes the listener from this reference.
     */
    private DatabaseReference appRef;
    private ValueEventListener updateListener;

    /**
     * Hidden until the update check finds a version string other than the built-in one.
     */
    private Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init AdMob
        MobileAds.initialize(this,
                Constants.PUB_ID);

        // Media Player
        mp = new MediaPlayer();
        // With looping on, a station track repeats instead of finishing.
        mp.setLooping(true);

        //Update Button
        update = findViewById(R.id.update_button);

        // init image
        logo = findViewById(R.id.iv_logo);

        //banner
        mFirstBanner = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mFirstBanner.loadAd(adRequest);

        // Loaded once here. The player's prepared callback shows it only when isLoaded reports
        // true at that moment.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constants.INTERSTITIAL_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //video on mute
        mRewardedVideoAd = MobileAds.
                getRewardedVideoAdInstance(this);
        // Only the reward and leave-application callbacks act, each by showing a toast. The other
        // callbacks are empty.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                Toast.makeText(MainActivity.this, "You a real Grove Street O.G!",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Toast.makeText(MainActivity.this, "Certified Busta!",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }
        });

        mRewardedVideoAd.loadAd(Constants.REWARDED_ID,
                new AdRequest.Builder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, the subscription is skipped entirely, and appRef and updateListener keep
        // whatever an earlier onStart set.
        if (!(Constants.Utils.isOnline(this))) {
            Toast.makeText(this,
                    getString(R.string.cant_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        appRef = FirebaseDatabase.getInstance().getReference().child(Constants.UPDATE_KEY);
        updateListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String version = dataSnapshot.child(Constants.UK_VERSION).getValue(
                        String.class);
                final String log = dataSnapshot.child(Constants.UK_LOG).getValue(String.class);
                final String url = dataSnapshot.child(Constants.UK_URL).getValue(String.class);

                // Any missing child ends the check early and leaves the button as it was.
                if (version == null) return;
                if (log == null) return;
                if (url == null) return;

                // A value equal to the built-in version string means no update. Any other value,
                // older or newer, shows the button.
                if ("1.3".equals(version)) return;

                update.setVisibility(View.VISIBLE);

                // Each data change replaces the click listener, so the dialog shows the version,
                // log and URL captured by the latest callback.
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is non-cancelable, so only its two buttons close it. The
                        // positive button opens the URL in whatever activity handles it.
                        new AlertDialog.Builder(MainActivity.this).setTitle(
                                version).setMessage(
                                        log).setCancelable(false).setPositiveButton(
                                getString(R.string.prompt_positive_update),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }).setNegativeButton(getString(R.string.prompt_negative_update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "e: " + databaseError.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        };
        // A value listener fires once with the current data and again on every change until it is
        // removed in onStop.
        appRef.addValueEventListener(updateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard covers a first onStart that ran offline, where nothing was registered and
        // appRef is still null.
        if (updateListener != null) appRef.removeEventListener(updateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources. mp must not be used after this call.
        mp.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens this app's own store listing. This case breaks and then reaches the super
            // call, while the other cases return true directly.
            case R.id.action_rate:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.PREFIX + getPackageName())));
                break;
            case R.id.action_instagram:
                Constants.Utils.openIg(this);
                return true;
            case R.id.action_feedback:
                // SENDTO with a mailto address limits matches to email apps, and the chooser lets
                // the user pick one.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(
                        "mailto:feedback@radio.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "GTA:SA Radio Feedback");
                startActivity(Intent.createChooser(emailIntent, "Send a feedback via Email"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared onClick for the station radio buttons. Each station case passes its stored file name
     * string and its logo to rbClickFun.
     */
    public void onRadioButtonSelected(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb_bf:
                rbClickFun(checked, getString(R.string.s_bf), R.drawable.bf_logo);
                break;
            case R.id.rb_cs:
                rbClickFun(checked, getString(R.string.s_cs), R.drawable.cs_logo);
                break;
            case R.id.rb_kd:
                rbClickFun(checked, getString(R.string.s_kd), R.drawable.kd_logo);
                break;
            case R.id.rb_kj:
                rbClickFun(checked, getString(R.string.s_kj), R.drawable.kj_logo);
                break;
            case R.id.rb_kr:
                rbClickFun(checked, getString(R.string.s_kr), R.drawable.kr_logo);
                break;
            case R.id.rb_ms:
                rbClickFun(checked, getString(R.string.s_ms), R.drawable.ms_logo);
                break;
            case R.id.rb_mute:
                // Mute resets the player only while it is playing, which returns it to idle for
                // the next source. It then shows the rewarded video if one is loaded and clears
                // the logo.
                if (checked) {
                    if (mp.isPlaying()) {
                        mp.reset();
                    }
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                    logo.setImageResource(android.R.color.transparent);
                }
                break;
            case R.id.rb_pb:
                rbClickFun(checked, getString(R.string.s_pb), R.drawable.pb_logo);
                break;
            case R.id.rb_rl:
                rbClickFun(checked, getString(R.string.s_rl), R.drawable.rl_logo);
                break;
            case R.id.rb_rx:
                rbClickFun(checked, getString(R.string.s_rx), R.drawable.rx_logo);
                break;
            case R.id.rb_sf:
                rbClickFun(checked, getString(R.string.s_sf), R.drawable.sf_logo);
                break;
            case R.id.rb_wc:
                rbClickFun(checked, getString(R.string.s_wc), R.drawable.wc_logo);
                break;
        }
    }

    /**
     * Each series button opens one of the store listing links from Constants.
     */
    public void seriesOnClick(View v) {
        switch (v.getId()) {
            case R.id.series_iii:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        Constants.III)));
                break;
            case R.id.series_iv:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.IV)));
                break;
            case R.id.series_v:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.V)));
                break;
            case R.id.series_vc:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.VC)));
                break;
        }
    }

    /**
     * The logo changes even when the button is unchecked. The stream is loaded only when the
     * button is checked and the device is online.
     */
    private void rbClickFun(boolean checked, String fileName, int logoID) {
        logo.setImageResource(logoID);
        if (checked) {
            if (!(Constants.Utils.isOnline(this))) {
                Toast.makeText(this,
                        getString(R.string.cant_connect), Toast.LENGTH_SHORT).show();
                return;
            }
            // Reset returns the player to the idle state that setDataSource requires. Without it,
            // choosing a second station from the prepared or started state would throw
            // IllegalStateException.
            mp.reset();

            // Non-cancelable, so input is blocked until the stream is prepared. The prepared,
            // error, IOException and failure paths dismiss it.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.dialog_stream_title));
            dialog.show();

            StorageReference ref = Constants.RADIOSTATIONS_REF(fileName);
            // The download URL resolves asynchronously. The success and failure listeners run on
            // the main thread, and every path ends by dismissing the dialog.
            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri pathUri) {
                    try {
                        mp.setDataSource(MainActivity.this, pathUri);
                        // Prepares off the main thread, so the duration is read once prepared.
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                mp.start();
                                // start at a random position in the track
                                int p = 0;
                                int d = mp.getDuration();

                                // nextInt's upper bound is exclusive, so d + 1 lets p equal d. For
                                // example, with d = 240000 ms, p falls in 0..240000. Below
                                // Lollipop p stays 0, and a p of 0 skips the seek, so playback
                                // starts at the beginning.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    p = ThreadLocalRandom.current().nextInt(0, d + 1);
                                if(p != 0) mp.seekTo(p);

                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                while (!mp.isPlaying()) {

                                                }
                                            }
                                        }
                                ).start();

                                dialog.dismiss();

                                // The interstitial appears only after the stream has started and
                                // the dialog is gone.
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        });
                        // Returning true marks the error as handled, so the player does not also
                        // call a completion listener.
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer player, int what, int extra) {
                                dialog.dismiss();
                                Toast.makeText(MainActivity.this,
                                        getString(R.string.failed_load), Toast.LENGTH_LONG).show();
                                return true;
                            }
                        });
                        // Returns immediately. onPrepared or onError fires later, and the dialog
                        // stays up until one of them does.
                        mp.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(MainActivity.this,
                                getString(R.string.failed_load), Toast.LENGTH_LONG).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The URL lookup failed, so nothing was set on the player, which stays idle
                    // after the earlier reset.
                    dialog.dismiss();
                    Toast.makeText(MainActivity.this,
                            getString(R.string.failed_load), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
