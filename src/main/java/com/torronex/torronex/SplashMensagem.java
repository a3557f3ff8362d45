/*
 * Runs the same splash as the app's other splash screen: while a 15-second countdown runs it tries
 * to show one interstitial ad, then opens MensagemdoDiaActivity and finishes. It leaves after the
 * ad closes, the ad fails to show, or the countdown ends, whichever is first. onCreate picks the
 * ad request from the consent status already stored, starts the load, then checks consent and
 * starts the countdown. timerMilliseconds carries the time left across onPause/onResume and the
 * consent form. adDiscarded, once set by the form, leaving or destruction, makes any later-loaded
 * ad be ignored; a consent answer is only stored and affects the request of a later onCreate.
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

public class SplashMensagem extends AppCompatActivity {

    private static final String TAG = "ContentValues";

    //Duração para mostrar a Splash
    private static final long SPLASH_LENGTH_MILLISECONDS = 15000;

    //Tempo do Cronometro
    private long timerMilliseconds;


    /**
     * Holds the interstitial only while it may still be shown; every exit path and an opened
     * consent form reset it to null.
     */
    private InterstitialAd mInterstitialAd;

    // Set once the ad is dropped, so an ad that loads afterwards is not shown.
    private boolean adDiscarded;


    /**
     * The single countdown in use; createTimer cancels the old one before replacing it, so two
     * timers never both reach onFinish.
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

        // Must come before setContentView below; requesting a window feature after the content is
        // set makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // The ads SDK is set up before the interstitial load below, and muting covers the ad that
        // load may show.
        MobileAds.initialize(SplashMensagem.this);

        //Desativar o som do anúncio
        MobileAds.setAppMuted(true);

        // Requisição do anúncio intersticial
        // A stored non-personalized consent keeps the ad non-personalized.
        AdRequest adRequest = ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED
                ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build()
                : new AdRequest.Builder().build();

        //Inicio do Atualizador
        InAppUpdateUtil.checkUpdate(SplashMensagem.this);


        // Vincular os componentes de ImageView
        Fundo = findViewById(R.id.background);

        // Vincular os componentes de ProgressBar
        Carregando = findViewById(R.id.loading);


        //Carregar Anuncio
        InterstitialAd.load(SplashMensagem.this,
                MyAdUtil.getInterstitialId(SplashMensagem.this),
                adRequest,
                new InterstitialAdLoadCallback() {

                    // The load callback may arrive after the consent form opened or the activity
                    // was destroyed; adDiscarded is checked first so the ad is discarded rather
                    // than shown then.
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd adInstance) {
                        super.onAdLoaded(adInstance);

                        if (adDiscarded) {
                            return;
                        }

                        mInterstitialAd = adInstance;

                        // Display starts immediately on load; the callback set just after governs
                        // when the splash moves on.
                        mInterstitialAd.show(SplashMensagem.this);

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            // If the ad cannot be shown, the splash leaves at once rather than
                            // waiting for the countdown.
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                IrparaMain();

                            }

                            // Background and spinner are hidden here and again on impression, so
                            // the first of the two callbacks clears them.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();

                                //Fundo da Splash
                                Fundo.setVisibility(View.GONE);

                                //Esconder o Carregando
                                Carregando.setVisibility(View.GONE);

                            }

                            // Dismissing the ad ends the splash early; IrparaMain also cancels the
                            // countdown so onFinish cannot open MensagemdoDiaActivity again.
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

                    // Nothing is done on a failed load; the countdown from IniciarApp still runs
                    // out and opens MensagemdoDiaActivity.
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
     * Takes focus from the decor view, returning false when the window or decor view is missing,
     * instead of calling the superclass.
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
     * Requests the consent status for the publisher id and stores a status for each result; only
     * UNKNOWN in the EEA, or at an unknown location, opens the form path, and a lookup failure
     * stores personalized.
     */
    private void checkForConsent() {

        // Inicializar
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        // The EEA debug geography applies only to the test devices added below.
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

                        // Inside the EEA an UNKNOWN status must be asked for, so the form is
                        // loaded; elsewhere personalized is stored directly.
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
     * Creates a form with both personalized and non-personalized choices and starts loading it;
     * the form appears only once onConsentFormLoaded runs.
     */
    private void requestConsent() {


        URL privacyUrl = null;

        // If the address cannot be parsed the exception is printed and privacyUrl stays null when
        // handed to the builder.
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

                    // Opening the form freezes the countdown at its last recorded remaining time
                    // and drops the ad; adDiscarded is never reset, so no interstitial appears
                    // later on this screen.
                    @Override
                    public void onConsentFormOpened() {

                        // Pausar o cronômetro
                        countDownTimer.cancel();

                        // Descartar o anúncio
                        mInterstitialAd = null;
                        adDiscarded = true;

                        Log.d(TAG, "#############: Requesting Consent: onConsentFormOpened");
                    }

                    // The countdown resumes with what was left when the form opened: 8,450 ms left
                    // then means 8,450 ms more before onFinish opens MensagemdoDiaActivity.
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        SplashRodando(timerMilliseconds);

                        Log.d(TAG, "#############: Requesting Consent: onConsentFormClosed");

                        // Choosing ad-free stores nothing and only logs; any other close stores
                        // the answer, mapping UNKNOWN to non-personalized.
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

                    // A form error is only logged; the running countdown still ends the splash.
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
     * Builds, without starting, a countdown of the given length that ticks every 50 ms;
     * SplashRodando calls start.
     */
    private void createTimer(final long milliseconds) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        final TextView textView = findViewById(R.id.timer);

        countDownTimer = new CountDownTimer(milliseconds, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Recording the time left on every tick lets a cancelled countdown be restarted
                // from roughly the same point, within 50 ms.
                timerMilliseconds = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                mInterstitialAd = null;

                // Time is up, with or without an ad having been shown.
                IrparaMain();

            }

        };

    }

    /**
     * Restarts the countdown from the saved time left. Directly after onCreate this swaps the
     * first timer for a new 15,000 ms one; after a pause at 4,700 ms left it runs a fresh 4,700 ms
     * countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        SplashRodando(timerMilliseconds);
    }


    /**
     * Cancelling here keeps the splash time from running while the activity is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        countDownTimer.cancel();
        super.onPause();

    }

    /**
     * Setting adDiscarded makes onAdLoaded skip an ad whose load finishes after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        countDownTimer.cancel();

        mInterstitialAd = null;
        adDiscarded = true;
    }

    /**
     * The consent result arrives later through its listener, so the countdown is started straight
     * away instead of waiting.
     */
    private void IniciarApp() {

        // Consentimento dos Usuários
        checkForConsent();

        SplashRodando(SPLASH_LENGTH_MILLISECONDS);
    }

    /**
     * Saving the length first means a cancel before any tick still restarts with the whole length.
     */
    private void SplashRodando(long milliseconds) {
        timerMilliseconds = milliseconds;
        createTimer(milliseconds);
        countDownTimer.start();

    }

    /**
     * Called from the countdown end, ad dismissal or ad show failure; cancelling the timer
     * prevents onFinish from calling it again, and adDiscarded stops a late-loading ad from
     * appearing.
     */
    private void IrparaMain() {
        Intent intent = new Intent(this, MensagemdoDiaActivity.class);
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
        // The status stored here is read by a later onCreate to build its ad request.
        ConsentInformation.getInstance(SplashMensagem.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        new AdRequest.Builder().build();
        Log.d(TAG, "#############: ANÚNCIO PERSONALIZADO");
    }

    /**
     * Define o consentimento como anúncios não personalizados
     */
    private void showNonPersonalizedAds() {
        // Once stored, NON_PERSONALIZED makes a later onCreate attach the extras bundle to its
        // request.
        ConsentInformation.getInstance(SplashMensagem.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        Log.d(TAG, "#############: ANÚNCIO NAO PERSONALIZADO");
    }

    /**
     * Creates a new bundle per call with "npa" set to "1", given to the AdMob adapter as network
     * extras for non-personalized ads.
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
        // Called from onConsentFormLoaded, which fires only after requestConsent has assigned form
        // and started its load.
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
