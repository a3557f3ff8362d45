/*
 * Shows a full-screen splash that tries to display one interstitial ad while a 15-second countdown
 * runs, then opens MainActivity and closes itself after the ad is closed, the ad fails to show, or
 * the countdown ends, whichever comes first. onCreate builds the ad request from the consent
 * status already stored, starts loading the ad, then runs the consent check and starts the
 * countdown. The time left is kept in timerMilliseconds, so pausing, resuming and the consent form
 * can stop the countdown and restart it from where it stopped. Opening the consent form, leaving
 * for the next screen or destruction sets adDiscarded, so an ad that finishes loading afterwards
 * is not shown. A consent answer is only stored, so it shapes the request built by a later
 * onCreate, not the one already sent.
 */
package com.torronex.torronex;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torronex.torronex.utilities.InAppUpdateUtil;
import com.torronex.torronex.utilities.MyAdUtil;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "ContentValues";

    //Duração para mostrar a Splash
    private static final long SPLASH_LENGTH_MILLISECONDS = 15000;


    //Tempo do Cronometro
    private long timerMilliseconds;


    /**
     * The loaded interstitial, held only while it may still be shown; IrparaMain, onDestroy,
     * onFinish and an opened consent form all set it back to null.
     */
    private InterstitialAd mInterstitialAd;

    // Set once the ad is dropped, so an ad that loads afterwards is not shown.
    private boolean adDiscarded;


    /**
     * The one countdown in use; createTimer cancels the previous instance before replacing it, so
     * only one timer at a time can reach onFinish.
     */
    private CountDownTimer countDownTimer;



    //Consentimento do Usuário
    private ConsentForm form;

    //Variavéis da Imagem de Fundo
    ImageView Fundo;

    //Variavéis do icone de Carregar
    ProgressBar Carregando;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, otherwise Android throws
        // when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // The ads SDK is initialized before the interstitial load further down, and muting applies
        // to the ad that load may show.
        MobileAds.initialize(SplashActivity.this);

        //Desativar o som do anúncio
        MobileAds.setAppMuted(true);

        // Requisição do anúncio intersticial
        // A stored non-personalized consent keeps the ad non-personalized.
        AdRequest adRequest = ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED
                ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build()
                : new AdRequest.Builder().build();

        //Inicio do Atualizador
        InAppUpdateUtil.checkUpdate(SplashActivity.this);


        // Vincular os componentes de ImageView
        Fundo = findViewById(R.id.background);

        // Vincular os componentes de ProgressBar
        Carregando = findViewById(R.id.loading);


        //Carregar Anuncio
        InterstitialAd.load(SplashActivity.this,
                MyAdUtil.getInterstitialId(SplashActivity.this),
                adRequest,
                new InterstitialAdLoadCallback() {

                    // The load completes asynchronously, possibly after the consent form opened or
                    // the activity was destroyed; checking adDiscarded first drops the ad in those
                    // cases instead of showing it.
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd adInstance) {
                        super.onAdLoaded(adInstance);

                        if (adDiscarded) {
                            return;
                        }

                        mInterstitialAd = adInstance;

                        // The ad is shown as soon as it loads; the full-screen callback attached
                        // next decides when the splash is left.
                        mInterstitialAd.show(SplashActivity.this);

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            // A show failure goes straight to the next screen instead of waiting
                            // out the rest of the countdown.
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                IrparaMain();

                            }

                            // The background and spinner are hidden here and again on impression,
                            // so whichever callback arrives first clears them; hiding twice has no
                            // further effect.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();

                                //Fundo da Splash
                                Fundo.setVisibility(View.GONE);

                                //Esconder o Carregando
                                Carregando.setVisibility(View.GONE);

                            }

                            // Closing the ad ends the splash early; IrparaMain cancels the
                            // countdown, so onFinish cannot open MainActivity a second time.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                IrparaMain();

                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();

                                //Esconder o fundo da Splash
                                Fundo.setVisibility(View.GONE);

                                // Esconder o Carregando
                                Carregando.setVisibility(View.GONE);
                            }

                        });
                    }

                    // A failed load changes nothing: the countdown started in IniciarApp keeps
                    // running and its onFinish opens MainActivity.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                    }
                }
        );

        // Iniciar App
        IniciarApp();

    }


    /**
     * Reports focus from the decor view, and false when the window or its decor view is absent,
     * instead of deferring to the superclass.
     */
    @Override
    public boolean hasWindowFocus() {
        Window window = getWindow();

        if (window != null) {
            View decorView = window.getDecorView();

            if (decorView != null) {
                return decorView.hasWindowFocus();
            }

        }

        return false;
    }


    /**
     * Asks the consent SDK for the current status under the publisher id and stores a matching
     * status; only UNKNOWN inside the EEA, or at an unknown location, leads to the consent form,
     * and a failed lookup stores personalized.
     */
    private void checkForConsent() {

        // Inicializar
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        // The debug geography affects only the test devices registered below, which are then
        // treated as inside the EEA.
        consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);

        consentInformation.addTestDevice(getString(R.string.admob_test));
        consentInformation.addTestDevice(getString(R.string.admob_test_2));
        consentInformation.addTestDevice(getString(R.string.admob_test_2));
        consentInformation.addTestDevice(getString(R.string.admob_test_3));
        consentInformation.addTestDevice(getString(R.string.admob_test_4));

        String[] publisherIds = {getString(R.string.admob_developer_id)};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "#############: Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "#############: Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d(TAG, "#############: Requesting Consent");

                        // UNKNOWN inside the EEA needs an explicit answer, so the form is loaded;
                        // outside it personalized is stored without asking.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                showPersonalizedAds();
            }
        });

    }

    /**
     * Builds a form offering both personalized and non-personalized ads and starts loading it; it
     * is shown only from onConsentFormLoaded, so nothing appears if the load fails.
     */
    private void requestConsent() {


        URL privacyUrl = null;

        // A malformed address is only printed, leaving privacyUrl null when it is passed to the
        // builder.
        try {
            privacyUrl = new URL("https://policy-host.example/Privacy_Policy/English/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {

                    @Override
                    public void onConsentFormLoaded() {

                        Log.d(TAG, "#############: Requesting Consent: onConsentFormLoaded");
                        showForm();
                    }

                    // While the form is open the countdown stops, keeping its last remaining time
                    // in timerMilliseconds, and the ad is dropped; adDiscarded is never cleared,
                    // so no ad appears afterwards on this screen.
                    @Override
                    public void onConsentFormOpened() {

                        // Pausar o cronômetro
                        countDownTimer.cancel();

                        // Descartar o anúncio
                        mInterstitialAd = null;
                        adDiscarded = true;

                        Log.d(TAG, "#############: Requesting Consent: onConsentFormOpened");
                    }

                    // Closing restarts the countdown from the time left when the form opened:
                    // opened with 11,200 ms left, the splash waits another 11,200 ms before
                    // onFinish opens MainActivity.
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        SplashRodando(timerMilliseconds);

                        Log.d(TAG, "#############: Requesting Consent: onConsentFormClosed");

                        // An ad-free preference stores nothing and only logs; otherwise the answer
                        // is stored, with UNKNOWN stored as non-personalized.
                        if (userPrefersAdFree) {
                            Log.d(TAG, "#############: Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(TAG, "#############: Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    // Form errors are only logged; the countdown keeps running, so the splash
                    // still moves on.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();

    }

    /**
     * Replaces the countdown with a new one of the given length that ticks every 50 ms; it is not
     * started here, SplashRodando starts it.
     */
    private void createTimer(final long milliseconds) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        final TextView textView = findViewById(R.id.timer);

        countDownTimer = new CountDownTimer(milliseconds, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick records the time left, so after a cancel SplashRodando can restart
                // from it; the saved value is accurate to about 50 ms.
                timerMilliseconds = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                mInterstitialAd = null;

                // Time is up whether or not an ad appeared.
                IrparaMain();

            }

        };

    }

    /**
     * Restarts the countdown from the saved remaining time. Right after onCreate this replaces the
     * first timer with a fresh 15,000 ms one; after a pause with 6,300 ms left it runs a new 6,300
     * ms countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        SplashRodando(timerMilliseconds);
    }


    /**
     * Stopping the countdown here means the splash time only runs while the activity is in the
     * foreground.
     */
    @Override
    public void onPause() {
        countDownTimer.cancel();
        super.onPause();
    }

    /**
     * Marking the ad as discarded lets onAdLoaded ignore a load that completes after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        countDownTimer.cancel();

        mInterstitialAd = null;
        adDiscarded = true;
    }

    /**
     * The consent lookup answers through a listener later, so the countdown starts right away
     * rather than after it.
     */
    private void IniciarApp() {

        // Consentimento dos Usuários
        checkForConsent();

        SplashRodando(SPLASH_LENGTH_MILLISECONDS);
    }

    /**
     * The length is saved as the remaining time before the timer exists, so a cancel before the
     * first tick still resumes with the full length.
     */
    private void SplashRodando(long milliseconds) {
        timerMilliseconds = milliseconds;
        createTimer(milliseconds);
        countDownTimer.start();

    }

    /**
     * Reached from the countdown end, ad dismissal or ad show failure; cancelling the timer stops
     * onFinish from calling it again, and adDiscarded keeps a late-loading ad from showing.
     */
    private void IrparaMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The splash closes behind the next screen, so going back does not start it again.
        finish();
        countDownTimer.cancel();
        mInterstitialAd = null;
        adDiscarded = true;
    }

    /**
     * Define o consentimento como anúncios personalizados
     */
    private void showPersonalizedAds() {
        // The stored status is what a later onCreate reads when choosing its ad request.
        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        new AdRequest.Builder().build();
        Log.d(TAG, "#############: ANÚNCIO PERSONALIZADO");
    }

    /**
     * Define o consentimento como anúncios não personalizados
     */
    private void showNonPersonalizedAds() {
        // Stored here, NON_PERSONALIZED makes a later onCreate add the extras bundle to its ad
        // request.
        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        Log.d(TAG, "#############: ANÚNCIO NAO PERSONALIZADO");
    }

    /**
     * Returns a new bundle on each call with "npa" set to "1", passed as AdMob adapter network
     * extras to request non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Shows the consent form once it has been built, and logs whether it was.
     */
    private void showForm() {
        // Reached from onConsentFormLoaded, which only fires after requestConsent has assigned
        // form and called load.
        if (form == null) {
            Log.d(TAG, "#############: Consent form is null");
        }

        if (form != null) {
            Log.d(TAG, "#############: Showing consent form");
            form.show();
        } else {
            Log.d(TAG, "#############: Not Showing consent form");
        }
    }
}
