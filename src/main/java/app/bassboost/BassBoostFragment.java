/*
 * Runs a bass-boost screen: Start leads through an optional ad and a confirmation dialog to a
 * worker thread that raises the lower equalizer bands of a looping sample while a knob image
 * advances, then through a chain of dialogs to rating, a promo code and a finish fragment. Feature
 * flags come from remote config once in onViewCreated, and premium users have four of them forced
 * off. The worker thread and the UI thread share progress and the band level fields; UI work is
 * posted back with runOnUiThread. onViewCreated must have built the player and effects before
 * beginBoost runs, and stopBoost undoes beginBoost.
 */
package app.bassboost;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bass.ultra.booster.free.R;

import callbacks.SetupCallback;

import com.MyApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import model.ProfileData;
import rating.RatingListener;
import ratingdialog.RatingDialog;
import utils.DeviceUtils;
import utils.IntentUtils;
import utils.RemoteConfigUtils;

/**
 * Also listens for rating dialog answers; every answer path ends in showFinishFragment, most of
 * them directly.
 */
public class BassBoostFragment extends BaseFragment implements RatingListener {

    /**
     * Loop counter of the boost worker, from 0 up to 91; it is written on the worker thread and
     * read by updateKnobView on the UI thread.
     */
    public int     progress            = 0;
    /**
     * Set only by showPromoCode when the stored expiry lies more than a day in the past; it picks
     * the progress message in ProcessTask and is passed to buildPromoState.
     */
    public boolean promoValid          = false;
    public Button  startButton         = null;
    public Button  abortButton         = null;
    /**
     * Set when an interstitial fails to load and cleared after the next success, so a single
     * failure blocks the last-step dialog only once.
     */
    public boolean adLoadFailed        = false;
    /**
     * Remote flag; showLastStepDialog also ORs it with networkEnabled, so once it is true it stays
     * true for the life of the fragment.
     */
    public boolean incEnabled          = false;
    /**
     * True while an ad shown from the first Start click is pending; the ad success callback then
     * opens the generate dialog instead of a last-step dialog.
     */
    public boolean pendingGenerate     = false;
    /**
     * Refreshed on every showLastStepDialog call from the ad manager's active network.
     */
    public boolean networkEnabled      = false;
    public boolean ctLowerEnabled      = false;
    /**
     * Makes the ad-first path of onGenerateClicked apply only to the first click per fragment
     * instance.
     */
    public boolean clickedOnce         = false;
    public boolean promoEnabled        = false;
    public boolean rateIncentive       = false;
    public AlertDialog finishDialog;
    public boolean forceRating         = false;
    public boolean forceCrossPromo     = false;
    /**
     * Worker running runBoostLoop; interrupted by stopBoost and by onDestroyView.
     */
    public Thread processThread;
    public ProgressBar progressBar;
    public MediaPlayer player;
    public Equalizer equalizer;
    public BassBoost bassBoost;

    /**
     * Band level range reported by the equalizer, the per-step increment of the boost loop and the
     * level it has reached; all are set in onViewCreated.
     */
    public short minBandLevel;
    public short maxBandLevel;
    public short levelStep;
    public short currentBandLevel;
    /**
     * Bands 0 through halfBandCount inclusive are driven, so with 5 bands halfBandCount is 2 and
     * three bands move.
     */
    public short halfBandCount;
    /**
     * Saved profile loaded in onViewCreated; a nonzero count sends the user straight to the finish
     * fragment.
     */
    public ProfileData promo;
    public String crossPromoPackage;
    public String promoNetworkSetting;
    public String promoKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Everything below sits in one try block whose catch is empty, so a failure at any step
        // leaves the later fields, such as player or equalizer, at their null defaults.
        super.onViewCreated(view, savedInstanceState);

        try {

            startButton = getView().findViewById(R.id.btnStart);
            startButton.setOnClickListener(this::onStartClicked);
            abortButton = getView().findViewById(R.id.btnAbort);
            abortButton.setOnClickListener(this::onAbortClicked);

            // Registers the ad callback before any click can set pendingGenerate, so the callback
            // sees the flags set later.
            registerInterstitialCallback();

            // Numeric remote values count as enabled only when exactly 1; any other value, or an
            // absent key, gives false except where the default is 1L, as with forceCross.
            incEnabled = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "incEnabled", 0L)==1L;
            ctLowerEnabled = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "ctLower", 0L)==1L;
            crossPromoPackage = RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "crossPromotion", null);
            // The configured package name is passed through resolvePackage before use by the
            // install check and the store link.
            crossPromoPackage = DeviceUtils.resolvePackage(crossPromoPackage, getMainActivity().getPackageManager());
            forceCrossPromo = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "forceCross", 1L)==1L;
            promoNetworkSetting = RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "crossPromoOnlyAfterNetwork", null);

            forceRating =  RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "forceRT",0L)==1L;
            rateIncentive = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "rateInc",0L)==1L;
            promoEnabled = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "promoEnabled",0L)==1L;
            promoKey = RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "promoKey", "");

            // Premium users skip the interstitial incentive, forced or incentivised rating and the
            // promo dialog.
            if(getMainActivity().isPremium()) {
                incEnabled = false;
                forceRating = false;
                rateIncentive = false;
                promoEnabled = false;
            }

            TextView textDeviceModel = getView().findViewById(R.id.txtDeviceModel);
            textDeviceModel.setText(getString(R.string.lbl_device_model) + ": " + DeviceUtils.getDeviceModel());

            promo = DeviceUtils.loadProfile(getMainActivity());

            // A profile with a nonzero count opens the finish fragment on top at once, but setup
            // continues underneath.
            if(promo.getCount()!=0)
                showFinishFragment();
            showPromoCode();

            progressBar = getMainActivity().findViewById(R.id.progressBar);
            // Tints the activity's shared progress spinner; the boost loop only shows and hides
            // it.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN);
            progressBar.getIndeterminateDrawable().setColorFilter(colorFilter);

            // The sample loops at full volume so the effects attached to its audio session stay
            // audible while the boost runs.
            player = MediaPlayer.create(getMainActivity(), R.raw.bass);
            player.setLooping(true);
            player.setVolume(1.0f, 1.0f);
            // Priority 0 with the player's session id binds the equalizer to this player only.
            equalizer = new Equalizer(0, player.getAudioSessionId());
            equalizer.setEnabled(true);
            short bandCount = equalizer.getNumberOfBands();
            minBandLevel = equalizer.getBandLevelRange()[0];
            currentBandLevel = minBandLevel;
            maxBandLevel = equalizer.getBandLevelRange()[1];
            // Splits the band range into 90 steps. Example: a range of -1500 to 1500 gives 3000 /
            // 90 = 33, and after 91 loop steps the level would reach 1503, which the loop caps at
            // 1500.
            levelStep = (short)((maxBandLevel - minBandLevel) / 90);
            halfBandCount = (short) (bandCount / 2);
            bassBoost = new BassBoost(0, player.getAudioSessionId());

        }catch (Exception ex)
        {

        }

    }

    /**
     * Shows the stored code with only the code itself in bold, plus a valid or pending label;
     * nothing is shown unless both code and expiry are set.
     */
    public final void showPromoCode()
    {
        if(promo.getCode()!=null
                    && promo.getExpiry()!=null) {


            TextView textPromoCode = getView().findViewById(R.id.txtPromoCode);
            String displayText = getString(R.string.lbl_promo_code) + ": ";
            String promoCode = promo.getCode();
            String promoState = "";
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which fits in an int; the code counts
            // as valid only if it expired before this time yesterday.
            if (promo.getExpiry().before(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)))) {
                promoState = " (" + getString(R.string.lbl_promo_valid);
                promoValid = true;
            } else {
                promoState = " (" + getString(R.string.lbl_promo_pending);
            }
            promoState += ")";


            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(displayText + promoCode + promoState);
            // The bold span starts after the label and covers only the code. Example: a
            // 12-character label and code ABC give the span 12 to 15.
            spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), displayText.length(), displayText.length() + promoCode.length(), 0);

            textPromoCode.setText(spanBuilder);
            textPromoCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the finish fragment above this one with a back stack entry, and only when the activity
     * has the container view.
     */
    public final void showFinishFragment(){

        FinishFragment finishFragment = FinishFragment.newInstance(promo);

        if(getActivity().findViewById(R.id.fragmentContainer)!=null) {
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state is saved, which can happen when a dialog callback fires late.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, finishFragment, "FinishFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only when ads are enabled; the success callback then picks the next dialog from the flags
     * current at that moment.
     */
    public final void registerInterstitialCallback()
    {
        if(MyApplication.getInstance().isAdsEnabled())
            MyApplication.getInstance().getAdManager().loadInterstitialAds(new SetupCallback() {
                @Override
                public void onSuccess() {

                    // Priority: a pending generate first, then the incentive dialog with a cancel
                    // button if the network and incentive flags are set and the last load did not
                    // fail, else the finished dialog.
                    if(pendingGenerate)
                        showGenerateDialog();
                    else if(networkEnabled && incEnabled && !adLoadFailed)
                        showLastStepDialog(true);
                    else
                        showProcessFinishedDialog();
                    // Cleared after routing so the next success routes on fresh state.
                    adLoadFailed = false;
                    pendingGenerate = false;
                }

                @Override
                public void onError() {
                    // adLoadFailed being set stops the last-step dialog on the next success and
                    // routes it to the finished dialog instead.
                    adLoadFailed = true;
                }
            });
    }

    /**
     * With ctLower on, the first click tries to show an ad and defers the generate dialog to the
     * ad callback; if no ad can be shown, the dialog opens at once.
     */
    public final void onGenerateClicked()
    {
        MyApplication.getInstance().getAnalytics().logEvent("CLICK_GENERATE", null);

        if(ctLowerEnabled && !clickedOnce)
        {
            pendingGenerate = true;
            if(!MyApplication.getInstance().getAdManager().showAnyAd())
                showGenerateDialog();
            // Set even when no ad was shown, so later clicks always go straight to the dialog.
            clickedOnce = true;
        }
        else
            showGenerateDialog();
    }

    public final void showGenerateDialog() {
        MyApplication.getInstance().getAnalytics().logEvent("FLOW_STARTED", null);

        MaterialDialog.Builder dlg = (new MaterialDialog.Builder(getActivity()))
                .title(R.string.process_dialog_title_generate)
                .content(getString(R.string.process_dialog_text_generate))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(this::onGenerateConfirmed);
        dlg.show();

    }

    /**
     * Checks that the music stream is at maximum volume; if not, a non-cancelable warning must be
     * acknowledged, and only then does the process start.
     */
    private void onGenerateConfirmed(MaterialDialog dlg, DialogAction which) {

        Log.d("tag", "clicked");

        if (getMainActivity() != null)
        {
            AudioManager audio = (AudioManager) getMainActivity().getSystemService(Context.AUDIO_SERVICE);

            // Only equality with the maximum passes; any lower volume triggers the warning.
            if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) != audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.warn)
                        .setMessage(R.string.error_max_volume)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialog1, which1) -> {
                            dlg.dismiss();
                            startProcess();
                        })
                        .create()
                        .show();
            }else {
                dlg.dismiss();
                startProcess();
            }


        }

    }

    private void onStartClicked(View target)
    {
        onGenerateClicked();
    }

    private void onAbortClicked(View target)
    {
        stopBoost();
    }

    /**
     * Shows the abort button, resets the bands to the minimum level with bass boost off, starts
     * the sample and launches the worker thread.
     */
    public final void beginBoost()
    {
        abortButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        progress = 0;
        currentBandLevel = minBandLevel;
        // Inclusive upper bound: bands 0 to halfBandCount are set, matching the loop in
        // runBoostLoop.
        for(short i = 0; i <= halfBandCount; i++) {
            if (equalizer != null)
                equalizer.setBandLevel(i, currentBandLevel);
        }
        if (bassBoost != null)
            bassBoost.setEnabled(false);

        if (player != null)
            player.start();

        processThread = new Thread(() -> runBoostLoop());

        processThread.start();
    }

    /**
     * Runs on the worker thread for 91 steps (progress 0 to 90), sleeping a random 100 ms to
     * maxFlowWaitMs between them, so with the default of 1000 ms a run takes about 50 seconds on
     * average.
     */
    private void runBoostLoop()
    {
        try{

            Long maxDuration = RemoteConfigUtils.getLong(
                    MyApplication.getInstance().getRemoteConfig(),
                    "maxFlowWaitMs",
                    1000L
            );

            while(progress<=90)
            {
                // If maxFlowWaitMs is below 99, nextInt gets a bound of zero or less and throws;
                // the general catch below then calls stopBoost.
                Thread.sleep(randomInRange( 100, maxDuration.intValue()));

                // The knob update is posted before progress is incremented, so the UI may read
                // either the old or the new value.
                if(getActivity()!=null)
                    getActivity().runOnUiThread(() -> updateKnobView());

                // Bass boost switches on at step 50 and is re-enabled on every step after that.
                if(progress>=50 && bassBoost != null)
                    bassBoost.setEnabled(true);

                // Raise the lower half of the equalizer bands step by step, capped at the maximum level
                currentBandLevel+=levelStep;
                for(short i = 0; i <= halfBandCount; i++) {
                    // The cap is checked inside the band loop, but currentBandLevel is changed
                    // only once per step, so all driven bands get the same level.
                    if(currentBandLevel > maxBandLevel)
                        currentBandLevel = maxBandLevel;
                    if (equalizer != null)
                        equalizer.setBandLevel(i, currentBandLevel);
                }
                progress++;
            }
            Thread.sleep(1000);
            // The final promo state is derived from the profile and the validity found by
            // showPromoCode.
            promo.setPromoState(DeviceUtils.buildPromoState(promo, promoValid));

            // Premium runs skip the last-step dialog; others get it without a cancel button.
            if(getMainActivity().isPremium())
                showFinishFragment();
            else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        showLastStepNoCancel();
                    });
            }

            // Called on normal completion too; the interrupt it sends then hits the worker thread
            // itself as it ends.
            stopBoost();
        } catch (InterruptedException e) {
            // An interrupt during a sleep means stopBoost already ran from abort or teardown, so
            // it is not called again here.
            e.printStackTrace();
        } catch (Exception ex){
            stopBoost();
        }
    }

    /**
     * Interrupts the worker, resets the buttons and knob on the UI thread, turns bass boost off
     * and pauses the sample.
     */
    public final void stopBoost()
    {
        processThread.interrupt();
        if(getActivity()!=null)
            getActivity().runOnUiThread(() -> {
                resetUi();
                });
            // Writes the last level reached rather than the minimum, so the bands stay raised
            // until beginBoost resets them.
            for(short i = 0; i <= halfBandCount; i++) {
            if (equalizer != null)
                equalizer.setBandLevel(i, currentBandLevel);
        }
        if (bassBoost != null)
            bassBoost.setEnabled(false);

        if (player != null)
            player.pause();
    }

    /**
     * Must run on the UI thread; restores the idle state with knob image 0 and wheel rotation 0.
     */
    private void resetUi(){
        abortButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
        imgKnob.setImageResource(R.drawable.knob0);
        getView().findViewById(R.id.imgWheel).setRotation(0);
    }

    private void showCrossPromoAfterDelay(){
        try {
            // Runs 1.5 s after opening the store to prompt again. With forceCross on, OK leads
            // back to openStoreLink, which repeats until the package is installed.
            if(forceCrossPromo) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.process_laststep_dialog_title);
                alert.setMessage(R.string.process_laststep_dialog_text_crosspromo);
                alert.setCancelable(true);

                alert.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    openStoreLink();
                });
                alert.show();
            }else{
                showProcessFinishedDialog();
            }
        } catch (Exception e) {
            Log.e("error",e.getLocalizedMessage());
        }
    }

    public final int randomInRange(int min, int max) {
        // Inclusive on both ends: randomInRange(100, 1000) returns 100 to 1000, since nextInt(901)
        // yields 0 to 900.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Chooses between a rewarded-ad prompt and an interstitial or cross-promo prompt from the
     * active ad network; showCancel adds a cancel button only to the second kind.
     */
    public final void showLastStepDialog(boolean showCancel){
        if(getActivity()!=null) {

            String activeNetwork = MyApplication.getInstance().getAdManager().getActiveNetwork();
            networkEnabled = MyApplication.getInstance().getAdManager().isNetworkEnabled(activeNetwork);
            // Equivalent to incEnabled || networkEnabled.
            incEnabled = incEnabled? true : networkEnabled;
            boolean crossPromoOnly = MyApplication.getInstance().getAdManager().isNetworkPrioritized(crossPromoPackage, promoNetworkSetting, activeNetwork);
            // Cross-promo priority alone, with no incentive, gives a non-cancelable prompt whose
            // OK only tries an ad.
            if(crossPromoOnly && !incEnabled) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.process_laststep_dialog_title);
                alert.setMessage(R.string.process_laststep_dialog_text_rewarded);
                alert.setCancelable(false);

                alert.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    onIncAccepted(dialogInterface, i);
                });
                if (getActivity() != null)
                    getActivity().runOnUiThread(()-> showDialogAsync(alert));
            }
            else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.process_laststep_dialog_title);
                if (crossPromoOnly) {
                    alert.setMessage(R.string.process_laststep_dialog_text_crosspromo);
                } else {
                    String msgFormat = getMainActivity().getLocalizedStrings().optString("process_laststep_dialog_text_interstitial");
                    // The localized format receives the profile count as a string for its
                    // placeholder.
                    alert.setMessage(String.format(msgFormat, String.valueOf(promo.getCount())));
                }
                alert.setCancelable(false);

                alert.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    onLastStepOk(crossPromoOnly, dialogInterface, i);
                });

                if (showCancel)
                    alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                        onLastStepCancelled(dialogInterface, i);
                    });

                if (getActivity() != null)
                    getActivity().runOnUiThread(()-> showDialogSafely(alert));
            }

        }
    }

    /**
     * Logs the cancel and shows a closing message with the profile count; OK just closes it, with
     * no further step.
     */
    private void onLastStepCancelled(DialogInterface dialogInterface, int i)
    {
        MyApplication.getInstance().getAnalytics().logEvent("INC_DIALOG_CANCELLED", null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.process_finished_cancelled_dialog_title);
        String msgFormat = getMainActivity().getLocalizedStrings().optString("process_finished_cancelled_dialog_text");
        alert.setMessage(String.format(msgFormat, String.valueOf(promo.getCount())));
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, null);
        alert.create().show();
    }

    private void showLastStepNoCancel(){
       showLastStepDialog(false);
    }

    /**
     * Premium users start the boost at once; others first see the timed progress dialog of
     * ProcessTask.
     */
    public final void startProcess()
    {
        MyApplication.getInstance().getAnalytics().logEvent("START_PROCESS", null);
        if(getMainActivity().isPremium())
            beginBoost();
        else
            new ProcessTask().execute();
    }

    private void updateKnobView(){
        if(getView()!=null){
            // Rotation is progress * 13 / 10 in integer math, so progress 90 gives 117 degrees.
            getView().findViewById(R.id.imgWheel).setRotation(progress * 13 / 10);
            // One knob image per 10 steps: progress 0 to 9 shows knob0 and 90 shows knob9.
            if(progress<10)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob0);
            }else if(progress<20)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob1);
            }else if(progress<30)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob2);
            }else if(progress<40)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob3);
            }else if(progress<50)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob4);
            }else if(progress<60)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob5);
            }else if(progress<70)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob6);
            }else if(progress<80)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob7);
            }else if(progress<90)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob8);
            }else if(progress<100)
            {
                ImageView imgKnob =  getView().findViewById(R.id.imgKnob);
                imgKnob.setImageResource(R.drawable.knob9);
            }
            Log.d("volume",progress+"");
        }

    }

    /**
     * If the promoted package is already installed, goes to the finished dialog; otherwise opens
     * its store page and re-prompts 1.5 s later.
     */
    public final void openStoreLink() {
        if(DeviceUtils.isPackageInstalled(crossPromoPackage, getMainActivity().getPackageManager()))
            showProcessFinishedDialog();
        else {
            IntentUtils.openStore(getMainActivity(), crossPromoPackage);
            if(getView()!=null)
                getView().postDelayed(() -> showCrossPromoAfterDelay(), 1500);
        }
    }

    /**
     * Builds and shows the dialog; callers post it to the UI thread first.
     */
    public static void showDialogAsync(AlertDialog.Builder dlg)
    {
        dlg.create().show();
    }

    public static void showDialogSafely(AlertDialog.Builder dlg)
    {
        dlg.create().show();
    }

    /**
     * Cross-promo goes to the store flow; otherwise an ad is tried and the finished dialog is
     * shown if none could be shown.
     */
    private void onLastStepOk(boolean crossPromoOnly, DialogInterface dialogInterface, int i) {

        MyApplication.getInstance().getAnalytics().logEvent("INC_DIALOG_ACCEPTED", null);

        if (crossPromoOnly)
            openStoreLink();
        else if (!MyApplication.getInstance().getAdManager().showAnyAd())
            showProcessFinishedDialog();
    }

    private void onIncAccepted(DialogInterface dialogInterface, int i) {

        MyApplication.getInstance().getAnalytics().logEvent("INC_DIALOG_ACCEPTED", null);

        if(!MyApplication.getInstance().getAdManager().showAnyAd())
            showProcessFinishedDialog();
    }

    /**
     * Keeps the shown dialog in finishDialog so onDestroyView can dismiss it.
     */
    public final void showProcessFinishedDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.process_finished_dialog_title);
        String msgFormat = getMainActivity().getLocalizedStrings().optString("process_finished_dialog_text");
        alert.setMessage(String.format(msgFormat, String.valueOf(promo.getCount())));
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, (dialogInterface,i)->{
            onFinishedOk(dialogInterface, i);
        });
        finishDialog = alert.show();
    }

    /**
     * Users already marked as rated skip the rating dialog; others get it with extra incentive
     * text when rateInc is on.
     */
    private void onFinishedOk(DialogInterface dialogInterface, int i)
    {
        SharedPreferences sp = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        boolean isRated = sp.getBoolean("RATED", false);
        if(isRated)
        {
            showFinishFragment();
        }
        else {
            String ratingText = getString(R.string.rating_dialog_text);
            if (rateIncentive) {
                String incentivationText = getMainActivity().getLocalizedStrings().optString("rating_dialog_text_incentivation");
                ratingText += "\n\n" + incentivationText;
            }

            RatingDialog.Builder dlg = new RatingDialog.Builder();
            // With forceRT on, 5 is passed to setStars and no negative button is added; otherwise
            // 3 is passed and a negative button is added.
            if (forceRating)
                dlg.setStars(5);
            else {
                dlg.setStars(3);
                dlg.setNegativeText(R.string.rating_dialog_negative_btn);
            }
            dlg.setTitle(R.string.rating_dialog);
            dlg.setText(ratingText);
            dlg.setPositiveText(R.string.rating_dialog_positive_btn);
            dlg.setCancelable(false)
                    .setCanceledOnTouchOutside(false)

                    .setItems(Arrays.asList(
                            getString(R.string.rating_dialog_1_star),
                            getString(R.string.rating_dialog_2_star),
                            getString(R.string.rating_dialog_3_star),
                            getString(R.string.rating_dialog_4_star),
                            getString(R.string.rating_dialog_5_star)
                    ))
                    .setContext(getActivity())
                    .setRatingListener(this, 0)
                    .show();
        }
    }

    /**
     * Marks the user as rated whatever the score, so the rating dialog never opens again; the
     * score then picks between a thank-you, the app rating page, or the promo dialog.
     */
    @Override
    public void onRatingAnswered(int stars, String answer) {

        MyApplication.getInstance().getAnalytics().logEvent("RATING_ANSWER_"+stars, null);

        SharedPreferences sp = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("RATED",true);
        editor.apply();

        // Scores below minRating (default 4) get only a thank-you; with the default, 1 to 3 stars
        // land here.
        if(stars< RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "minRating", 4L)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.rating_dialog_rated);
            alert.setMessage(R.string.rating_dialog_rated_text);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.ok, (dialogInterface, i)->{
                onRatingThanks(dialogInterface, i);
            });
            alert.show();
        }else if(!promoEnabled){
            IntentUtils.rateApp(getActivity());
            showFinishFragment();
        }else
        {
            // A non-empty normalized key switches to the keyword text and a copy-and-continue
            // button.
            String promoString =
                    DeviceUtils.normalizePromoKey(promoKey);

            String dialogText = getMainActivity().getLocalizedStrings().optString("rating_dialog_promo_text");
            if(!"".equals(promoString))
                dialogText = getMainActivity().getLocalizedStrings().optString("rating_dialog_promo_text_keyword");

            SpannableString spannablePromo = new SpannableString(dialogText);

            try {

                // Bolds from the last "(" through the last ")" inclusive; text without both marks
                // gives index -1, and the throw is ignored, leaving the text plain.
                spannablePromo.setSpan(new StyleSpan(Typeface.BOLD), dialogText.lastIndexOf("("), dialogText.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception ignore){}

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.rating_dialog_promo_title);
            alert.setMessage(spannablePromo);
            alert.setCancelable(false);

            if(!"".equals(promoString))
                alert.setPositiveButton(R.string.copy_continue_button, (dialogInterface, i)->{
                    onCopyPromoClicked(promoString, dialogInterface, i);
                });
            else
                alert.setPositiveButton(R.string.ok, (dialogInterface, i)->{
                    onPromoNoCode(dialogInterface, i);
                });

            alert.show();
        }

    }

    private void onPromoNoCode(DialogInterface dialogInterface, int i) {

        IntentUtils.rateApp(getActivity());
        showFinishFragment();
    }

    /**
     * Copies the code to the clipboard and confirms with a toast before opening the rating page
     * and the finish fragment.
     */
    private void onCopyPromoClicked(String promoString, DialogInterface dialogInterface, int i) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("code", promoString);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), R.string.saved_clipboard_toast, Toast.LENGTH_LONG).show();
        IntentUtils.rateApp(getActivity());
        showFinishFragment();
    }

    private void onRatingThanks(DialogInterface dialogInterface, int i) {
        showFinishFragment();
    }

    @Override
    public void onRatingNegative() {
        MyApplication.getInstance().getAnalytics().logEvent("RATING_ANSWER_NEGATIVE", null);
        showFinishFragment();
    }

    @Override
    public void onRatingNeutral() {
        MyApplication.getInstance().getAnalytics().logEvent("RATING_ANSWER_NEUTRAL", null);
        showFinishFragment();
    }

    /**
     * Dismisses the finished dialog so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (finishDialog != null)
            finishDialog.dismiss();
        // The worker stops and the player and effects are released with the view; the next view
        // creates its own.
        if (processThread != null)
            processThread.interrupt();
        if (player != null)
            player.release();
        if (equalizer != null)
            equalizer.release();
        if (bassBoost != null)
            bassBoost.release();
        // Nulling the fields makes the null checks in beginBoost and stopBoost skip the released
        // objects.
        player = null;
        equalizer = null;
        bassBoost = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a non-cancelable progress dialog whose text changes on a fixed schedule, about 9
     * seconds in all, and then starts the boost.
     */
    public class ProcessTask extends AsyncTask<String,String,Void> {

        public MaterialDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = (new MaterialDialog.Builder(getActivity()))
                    .title(R.string.process_dialog_title)
                    .content(R.string.process_dialog_text_1, DeviceUtils.getDeviceModel())
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }



        @Override
        public Void doInBackground(String... params) {

            try {
                Thread.sleep(3000);
                publishProgress(getString(R.string.process_dialog_text_2));
                Thread.sleep(2000);
                publishProgress(getString(R.string.process_dialog_text_3));
                Thread.sleep(2000);

                // The fourth message depends on the promo: none stored, stored but pending, or
                // valid.
                if(promo.getCode()!=null)
                {
                    if(promoValid)
                        publishProgress(getString(R.string.process_dialog_text_4_c));
                    else
                        publishProgress(getString(R.string.process_dialog_text_4_b));
                }else
                    publishProgress(getString(R.string.process_dialog_text_4_a));

                Thread.sleep(2000);

            }catch (Exception ex)
            {
                // Any failure cuts the waits short, but onPostExecute still runs and starts the
                // boost.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Each publishProgress call sends one string, which replaces the dialog text.
            progressDialog.setContent(values[0]);
        }

        @Override
        public void onPostExecute(Void result) {
            // A destroyed activity has already taken its dialogs away.
            if (getActivity() != null)
                progressDialog.dismiss();
            // Runs even when the activity is gone.
            beginBoost();
        }
    }

}
