/*
 * Shows the finish screen for a ProfileData passed in through newInstance: the profile's
 * percentage, an optional promo code, a retry button and an optional music-player launcher taken
 * from remote config. Each time the view is created, the profile is marked seen and saved. A
 * planned-update dialog appears when the stored update count is zero, and the update starts on its
 * own when the activity intent carries the NOTIFICATION_UPDATE flag. startUpdate opens a fixed
 * 100-step progress dialog, and a background thread advances it. When the loop ends, the thread
 * marks the profile updated, saves it and posts a finish dialog to the UI thread.
 */
package app.bassboost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import bass.ultra.booster.free.R;

import com.afollestad.materialdialogs.MaterialDialog;

import com.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.AppUtils;
import utils.IntentUtils;
import utils.RandomUtils;
import utils.RemoteConfigUtils;

import model.ProfileData;

public class FinishFragment extends BaseFragment {
    /**
     * Read from the "profileData" argument in onCreateView, then used both by the UI and by the
     * progress thread started in startUpdate.
     */
    public ProfileData profileData;
    private void launchPackage(String pkg, View c){
        IntentUtils.openPackage(getMainActivity(), pkg);
    }

    /**
     * Runs on the UI thread and adds one step per call. From step 71 on, the content switches to
     * the second text and is set again on every later step.
     */
    private void updateProgress(MaterialDialog progressDialog){
        progressDialog.incrementProgress(1);
        if(progressDialog.getCurrentProgress() > 70){
            progressDialog.setContent(getString(R.string.update_progress_text_2));
        }
    }

    private void runProgressLoop(final MaterialDialog progressDialog){
        try {
            // Stops only when the current step equals the maximum, which startUpdate sets to 100.
            // That takes 100 single steps, each after its own random pause.
            while(progressDialog.getCurrentProgress() != progressDialog.getMaxProgress()){
                // The pause length comes from RandomUtils.nextInt(50, 200), in milliseconds, so
                // the whole run lasts roughly 5 to 20 seconds.
                Thread.sleep(RandomUtils.nextInt(50, 200));
                if(getActivity() != null) {
                    // Dialog changes are posted to the UI thread because this loop runs on the
                    // background thread from startUpdate.
                    getActivity().runOnUiThread(() -> updateProgress(progressDialog));
                } else {
                    // Rotated or left: the update goes on to its end without the texts.
                    progressDialog.incrementProgress(1);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop early, yet the steps below still run, so the profile is
            // still marked updated and saved.
            e.printStackTrace();
        }

        // A destroyed activity has already taken its dialogs away.
        if(getActivity() != null) {
            progressDialog.dismiss();
        }
        // Set and saved whether or not the activity is still attached, so the update counts as
        // done even if the user left the screen.
        profileData.setUpdated(true);
        AppUtils.saveProfile(getMainActivity(), profileData);

        if(getActivity() != null) {
            // The finish dialog needs an attached activity for its builder, hence the check and
            // the post to the UI thread.
            getActivity().runOnUiThread(this::showFinishDialog);
        }
    }

    private void onRetryClick(View c) {
        restart();
    }

    /**
     * Stores the profile under the same "profileData" key that onCreateView reads back. The
     * fragment must be created this way, or getArguments() there is null.
     */
    public static FinishFragment newInstance(ProfileData profileData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileData", profileData);
        FinishFragment fragment = new FinishFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showFinishDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.update_progress_finish_title);
        builder.setMessage(getString(R.string.update_progress_finish_text));
        // A null listener makes OK just close the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Does nothing when detached. The dialog cannot be cancelled and shows a determinate bar from
     * 0 to 100. The loop runs on its own thread so its sleeps never block the UI.
     */
    public final void startUpdate(){
        if(getActivity() != null) {
            MyApplication.getInstance().getAnalytics().logEvent("NOTIF_UPDATE_START", null);
            MaterialDialog progressDialog = new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.update_progress_title))
                    .content(getString(R.string.update_progress_text_1))
                    .progress(false, 100, true)
                    .cancelable(false)
                    .show();

            new Thread(() -> runProgressLoop(progressDialog)).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileData = (ProfileData) this.getArguments().getSerializable("profileData");
        return inflater.inflate(R.layout.layout_finish, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if(actionBar != null){
                // Expects the support action bar to carry a custom view holding R.id.title, which
                // is cleared here.
                TextView title = actionBar.getCustomView().findViewById(R.id.title);
                title.setText("");
            }

            TextView txtPercent = view.findViewById(R.id.txtPercent);
            // For example, a progress of 85 shows as "85%".
            txtPercent.setText(profileData.getProgress() + "%");
            if(profileData.getPromoId() != null) {
                TextView promoCode = view.findViewById(R.id.txtPromoCode);
                promoCode.setVisibility(View.VISIBLE);
                promoCode.setText(getString(R.string.finish_lbl_promo_code, String.valueOf(profileData.getPromoId())));
            }

            view.<Button>findViewById(R.id.btnRetry).setOnClickListener(this::onRetryClick);
            view.<Button>findViewById(R.id.btnEqualizer).setVisibility(View.GONE);

            // The music-player card appears only when remote config returns a value for
            // "pkgMusicPlayer". The null default keeps it hidden.
            String musicPlayerPackage = RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "pkgMusicPlayer", null);
            if(musicPlayerPackage != null){
                view.findViewById(R.id.cvMediaPlayer).setVisibility(View.VISIBLE);
                view.<Button>findViewById(R.id.btnMediaPlayer).setOnClickListener((c) -> {
                    launchPackage(musicPlayerPackage, c);
                });
            }

            // The planned-update dialog is shown only while the stored update info reports a count
            // of zero.
            if(AppUtils.getUpdateInfo(getMainActivity()).getCount() == 0) {
                showPlannedUpdateDialog();
            }


            AppUtils.markSeen(getMainActivity());
            AppUtils.saveProfile(getMainActivity(), profileData);

            if(getMainActivity().getIntent().getExtras() != null && getMainActivity().getIntent().getExtras().getBoolean("NOTIFICATION_UPDATE")){
                startUpdate();
                // Removing the flag after starting keeps a later recreation of this view from
                // starting the update a second time.
                getMainActivity().getIntent().removeExtra("NOTIFICATION_UPDATE");
            }
        }
    }

    public final void restart(){
        if(getActivity() != null) {
            // Popping the top back-stack entry returns to the previous screen. The restart event
            // is logged only when attached.
            getActivity().getSupportFragmentManager().popBackStack();
            MyApplication.getInstance().getAnalytics().logEvent("CLICK_RESTART", null);
        }
    }

    public final void showPlannedUpdateDialog(){
        String plannedDate = AppUtils.getPlannedDate();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd z");
        // One day is 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int, so the product
        // does not overflow before it is added to the current time.
        Date plannedDateInFuture = new Date(new Date().getTime() + (1000 * 60 * 60 * 24));
        String plannedDateInFutureText = df.format(plannedDateInFuture);

        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.planned_update_title);
            // The message receives the date from AppUtils.getPlannedDate() and the date one day
            // from now, formatted as year-month-day plus time zone.
            builder.setMessage(getString(R.string.planned_update_text, plannedDate, plannedDateInFutureText));
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
        }
    }

}
