package com.torronex.torronex;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The message-of-the-day screen that SplashMensagem opens once its splash ends.
 */
public class MensagemdoDiaActivity extends AppCompatActivity {
}
