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

import ChXh2a05m2Azj75qm0OrZ17I.QqQeanfzlJVx11yMiRRM3aWmZL9P;

import com.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.AppUtils;
import utils.IntentUtils;
import utils.PrefsUtils;

import model.ProfileData;

public class FinishFragment extends BaseFragment {
    public ProfileData profileData;
    private void launchPackage(String pkg, View c){
        IntentUtils.openPackage(getMainActivity(), pkg);
    }

    private void updateProgress(QqQeanfzlJVx11yMiRRM3aWmZL9P progressDialog){
        progressDialog.Ul5CQH4NweI(1);
        if(progressDialog.MFGcXtWwloOO9G() > 70){
            progressDialog.jCBYA7GRavPalzizfRf(getString(R.string.update_progress_text_2));
        }
    }

    private void runProgressLoop(final QqQeanfzlJVx11yMiRRM3aWmZL9P progressDialog){
        try {
            while(progressDialog.MFGcXtWwloOO9G() != progressDialog.KWDDmrK4gQuz7()){
                Thread.sleep(AppUtils.randomInt(50, 200));
                if(getActivity() != null) {
                    getActivity().runOnUiThread(() -> updateProgress(progressDialog));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        progressDialog.dismiss();
        profileData.setUpdated(true);
        AppUtils.saveProfile(getMainActivity(), profileData);

        if(getActivity() != null) {
            getActivity().runOnUiThread(this::showFinishDialog);
        }
    }

    private void onRetryClick(View c) {
        restart();
    }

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
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    public final void startUpdate(){
        if(getActivity() != null) {
            MyApplication.getInstance().getTracker().logEvent("NOTIF_UPDATE_START", null);
            QqQeanfzlJVx11yMiRRM3aWmZL9P progressDialog = new QqQeanfzlJVx11yMiRRM3aWmZL9P.Xu7sWEz0up5ChnhuGEu1dE425(getActivity())
                    .sZDpR6N0v3tV6ciCQ5qcFZfOhG06O(getString(R.string.update_progress_title))
                    .piGmcAjkFfT6oL0rcbPvv8jdaX6G(getString(R.string.update_progress_text_1))
                    .Ul5CQH4NweI(false, 100, true)
                    .TUxlqFyoXhtum8OuJ7GDhSoLgP(false)
                    .DhCxTLznzmA99uKMxokmSqOOwdHc();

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
                TextView title = actionBar.getCustomView().findViewById(com.criteo.publisher.R.id.title);
                title.setText("");
            }

            TextView txtPercent = view.findViewById(R.id.txtPercent);
            txtPercent.setText(profileData.getProgress() + "%");
            if(profileData.getPromoId() != null) {
                TextView promoCode = view.findViewById(R.id.txtPromoCode);
                promoCode.setVisibility(View.VISIBLE);
                promoCode.setText(getString(R.string.finish_lbl_promo_code, String.valueOf(profileData.getPromoId())));
            }

            view.<Button>findViewById(R.id.btnRetry).setOnClickListener(this::onRetryClick);
            view.<Button>findViewById(R.id.btnEqualizer).setVisibility(View.GONE);

            String musicPlayerPackage = PrefsUtils.getString(MyApplication.getInstance().getAppContext(), "pkgMusicPlayer", null);
            if(musicPlayerPackage != null){
                view.findViewById(R.id.cvMediaPlayer).setVisibility(View.VISIBLE);
                view.<Button>findViewById(R.id.btnMediaPlayer).setOnClickListener((c) -> {
                    launchPackage(musicPlayerPackage, c);
                });
            }

            if(AppUtils.getUpdateInfo(getMainActivity()).getCount() == 0) {
                showPlannedUpdateDialog();
            }


            AppUtils.markSeen(getMainActivity());
            AppUtils.saveProfile(getMainActivity(), profileData);

            if(getMainActivity().getIntent().getExtras() != null && getMainActivity().getIntent().getExtras().getBoolean("NOTIFICATION_UPDATE")){
                startUpdate();
                getMainActivity().getIntent().removeExtra("NOTIFICATION_UPDATE");
            }
        }
    }

    public final void restart(){
        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            MyApplication.getInstance().getTracker().logEvent("CLICK_RESTART", null);
        }
    }

    public final void showPlannedUpdateDialog(){
        String plannedDate = AppUtils.getPlannedDate();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd z");
        Date plannedDateInFuture = new Date(new Date().getTime() + (1000 * 60 * 60 * 24));
        String field1Value = df.format(plannedDateInFuture);

        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.planned_update_title);
            builder.setMessage(getString(R.string.planned_update_text, plannedDate, field1Value));
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
        }
    }

}
