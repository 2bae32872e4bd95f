/*
 * Shows the subscription screen. On view creation, it hides the activity's two banner views and
 * action bar, and restoreBanners brings them back in onDestroyView. It also plays a crown
 * animation and a confetti stream, fills feature texts from the activity's messages and sets
 * button prices from the subscription details. The upgrade and alternative buttons hand their
 * SkuDetails to the activity's launchPurchaseFlow. Cancel and close go through
 * showPremiumRequired, which either keeps the user here with a dialog when forcePremium is set or
 * replaces the container with BassBoostFragment. A failure while filling prices takes that same
 * replacement path.
 */
package app.bassboost;

import nl.dionsegijn.konfetti.models.Size;

import nl.dionsegijn.konfetti.emitters.StreamEmitter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import bass.ultra.booster.free.R;

import com.MyApplication;
import com.android.billingclient.api.SkuDetails;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import nl.dionsegijn.konfetti.KonfettiView;

import utils.AppUtils;
import utils.RemoteConfigUtils;

public class PremiumFragment extends BaseFragment {
    public View bannerView;
    public View appodealBannerView;
    public View rootView;
    /**
     * Written by hideBanners and read by restoreBanners. Left false when the banner view was not
     * found, so such a banner is never shown again.
     */
    public boolean bannerWasVisible = false;
    public boolean appodealWasVisible = false;
    /**
     * Chosen in onViewCreated from the remote "subscriptionForceLevel" value. When true, declining
     * shows a dialog instead of leaving the screen.
     */
    public boolean forcePremium = false;
    public KonfettiView konfettiView;

    private void onUpgradeClick(View c) {
        purchase(getMainActivity().getSubscriptionDetails());
    }

    private void onCancelClick(View c) {
        showPremiumRequired();
    }

    private void onCloseClick(View c) {
        showPremiumRequired();
    }

    private void onAlternativeClick(View c) {
        purchase(getMainActivity().getAlternativeSubscriptionDetails());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if(getMainActivity() != null) {
            // Both banners belong to the activity layout, not this fragment, so they are looked up
            // on the activity before hideBanners records their visibility.
            bannerView = getMainActivity().findViewById(R.id.bannerView);
            appodealBannerView = getMainActivity().findViewById(R.id.appodealBannerView);

            hideBanners();

            konfettiView = view.findViewById(R.id.konfettiView);
            // Confetti starts from a layout callback so that konfettiView has a measured width
            // when startConfetti reads it.
            view.getViewTreeObserver().addOnGlobalLayoutListener(() -> startConfetti());

            animateCrown();

            // An empty string leaves the layout's default feature text in place. The same rule
            // applies to the next three features.
            String feature1 = getMainActivity().getMessages().optString("premium_feature_1");
            if(!"".equals(feature1)) {
                TextView txtPremiumFeature1 = view.findViewById(R.id.txtFeature1);
                txtPremiumFeature1.setText(feature1);
            }

            String feature2 = getMainActivity().getMessages().optString("premium_feature_2");
            if(!"".equals(feature2)) {
                TextView txtPremiumFeature2 = view.findViewById(R.id.txtFeature2);
                txtPremiumFeature2.setText(feature2);
            }

            String feature3 = getMainActivity().getMessages().optString("premium_feature_3");
            if(!"".equals(feature3)) {
                TextView txtPremiumFeature3 = view.findViewById(R.id.txtFeature3);
                txtPremiumFeature3.setText(feature3);
            }

            String feature4 = getMainActivity().getMessages().optString("premium_feature_4");
            if(!"".equals(feature4)) {
                TextView txtPremiumFeature4 = view.findViewById(R.id.txtFeature4);
                txtPremiumFeature4.setText(feature4);
            }

            // Level 1 always forces premium, and level 2 forces it only when AppUtils.isSubscribed
            // reports true. Any other value, including the default 0, leaves forcePremium false.
            long subscriptionForceLevel = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "subscriptionForceLevel", 0L);

            if(1L == subscriptionForceLevel){
                forcePremium = true;
            } else if (2L == subscriptionForceLevel){
                if(AppUtils.isSubscribed(getMainActivity())){
                    forcePremium = true;
                }
            }

            Button btnUpgrade = view.findViewById(R.id.btnUpgrade);
            btnUpgrade.setOnClickListener(this::onUpgradeClick);

            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this::onCancelClick);


            // If getSubscriptionDetails() returns null, the NullPointerException lands in the
            // catch below, which leaves this screen through openFirstFragment.
            try {
                //noinspection ConstantConditions
                String subscriptionPrice = getMainActivity().getSubscriptionDetails().getPrice() + "/" + getString(R.string.premium_price_frequency);

                btnUpgrade.setText(subscriptionPrice);
                // When a free-trial period is present, the button shows the try-free label
                // instead. The price string, such as "<price>/<frequency>", moves into txtTryFree.
                if(!"".equals(getMainActivity().getSubscriptionDetails().getFreeTrialPeriod())){
                    TextView txtTryFree;
                    txtTryFree = view.findViewById(R.id.txtTryFree);
                    txtTryFree.setText(String.format(getString(R.string.premium_try_free), subscriptionPrice));
                    txtTryFree.setVisibility(View.VISIBLE);
                    btnUpgrade.setAllCaps(true);
                    btnUpgrade.setText(R.string.premium_try_free_btn);
                }


                // With an alternative offer, the close image becomes the way to decline and the
                // cancel button is hidden.
                if(getMainActivity().getAlternativeSubscriptionDetails() != null){
                    view.findViewById(R.id.imgCloseBtn).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgCloseBtn).setOnClickListener(this::onCloseClick);

                    Button btnAlternative = view.findViewById(R.id.btnAlternative);
                    btnAlternative.setText(getMainActivity().getAlternativeSubscriptionDetails().getPrice() + "/" + getString(R.string.premium_price_frequency));

                    // The default of 1 swaps emphasis: the alternative button gets the filled
                    // style with white text, and upgrade gets the outline style. Any other value
                    // keeps the layout's styles.
                    long altSwapColors = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "subscriptionAltSwapColors", 1L);
                    if(altSwapColors == 1) {
                        btnAlternative.setBackground(ContextCompat.getDrawable(getMainActivity(), R.drawable.rounded_button));
                        btnAlternative.setTextColor(Color.parseColor("#ffffff"));

                        btnUpgrade.setBackground(ContextCompat.getDrawable(getMainActivity(), R.drawable.rounded_button_outline));
                        btnUpgrade.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.colorPrimaryDark));
                    }
                    btnAlternative.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);

                    btnAlternative.setOnClickListener(this::onAlternativeClick);
                }
            } catch (Exception e) {
                openFirstFragment();
            }
        }
    }

    public final void openFirstFragment(){
        // Only runs while the activity is attached and still has the container.
        // commitAllowingStateLoss lets the replacement go through even after the activity's state
        // was saved.
        if(getActivity() != null && getActivity().findViewById(R.id.fragmentContainer) != null) {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(R.id.fragmentContainer, new BassBoostFragment(), "FirstFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the hideBanners call in onViewCreated, so the banners and action bar come
        // back however the screen is left.
        super.onDestroyView();
        restoreBanners();
    }

    public final void restoreBanners(){
        // Only banners that were visible before hiding are shown again. The action bar is always
        // shown.
        if(bannerWasVisible) {
            bannerView.setVisibility(View.VISIBLE);
        }

        if(appodealWasVisible) {
            appodealBannerView.setVisibility(View.VISIBLE);
        }

        getMainActivity().getSupportActionBar().show();
    }

    public final void showPremiumRequired(){
        // The refusal is logged on every decline, whether or not premium is forced.
        MyApplication.getInstance().getAnalytics().logEvent("IAP_SUBS_REFUSED", null);
        // In the forced case, the dialog offers only a close button, so the user stays on this
        // screen. A non-empty "premium_force_dialog" message replaces the default text.
        if(forcePremium) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.premium_force_dialog);

            //dialog text customize
            String customizedDialogText = getMainActivity().getMessages().optString("premium_force_dialog");
            if(!"".equals(customizedDialogText)) {
                builder.setMessage(customizedDialogText);
            }

            builder.setPositiveButton(R.string.close, null);
            builder.show();
        } else {
            openFirstFragment();
        }
    }

    public final void hideBanners() {
        // Visibility is recorded before setting GONE. A missing view leaves its flag unchanged.
        if(bannerView != null) {
            bannerWasVisible = bannerView.getVisibility() == View.VISIBLE;
            bannerView.setVisibility(View.GONE);
        }

        if(appodealBannerView != null) {
            appodealWasVisible = appodealBannerView.getVisibility() == View.VISIBLE;
            appodealBannerView.setVisibility(View.GONE);
        }

        getMainActivity().getSupportActionBar().hide();
    }

    public final void animateCrown(){
        YoYo.with(Techniques.BounceInDown)
                .duration(1500)
                .playOn(rootView.findViewById(R.id.imgPremiumCrown));
    }

    public void dismissPremium(){
        openFirstFragment();
    }

    private void startConfetti(){
        konfettiView.build()
                .addColors(Color.parseColor("#ffc02e"))
                .setDirection(90.0, 90.0)
                .setSpeed(1f, 2f)
                .setRotationEnabled(false)
                .setFadeOutEnabled(true)
                .setTimeToLive(6000L)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.Square.INSTANCE)
                .addSizes(new Size(12, 1f))
                .setPosition(0f,konfettiView.getWidth() + 500f, -50f, 500f)
                .streamFor(1, StreamEmitter.INDEFINITE);
    }

    public final void purchase(SkuDetails skuDetails){
        // Both the selected details and this fragment are handed to the activity, which runs the
        // purchase flow.
        getMainActivity().launchPurchaseFlow(skuDetails, this);
    }
}
