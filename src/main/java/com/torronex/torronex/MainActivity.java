package com.torronex.torronex;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that SplashActivity opens once the splash ends.
 */
public class MainActivity extends AppCompatActivity {
}
