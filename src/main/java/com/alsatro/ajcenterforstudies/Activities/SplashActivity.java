/*
 * Shows a splash screen that offers an Arabic or English choice until a language is confirmed, and
 * otherwise opens MainActivity after two seconds. A choice stores CHOOSE_LANGUAGE with
 * PRESET_LANGUAGE set true, then restarts the whole process so attachBaseContext applies the new
 * locale from the start. attachBaseContext and onCreate can each schedule a timer, and both end in
 * the synchronized startActivity.
 */
package com.alsatro.ajcenterforstudies.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsatro.ajcenterforstudies.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    LinearLayout presetLanguageLayout;
    TextView arabicTV, englishTV;
    SharedPreferences sharedPreferences;
    String selectedLanguage;
    String selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        presetLanguageLayout = findViewById(R.id.preset_language_ll);
        englishTV = findViewById(R.id.english_tv);
        arabicTV = findViewById(R.id.arabic_tv);

        // The bold font's file name comes from a string resource and the font loads from the fonts
        // folder in assets; only the Arabic label uses it.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        arabicTV.setTypeface(custom_font);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences.contains("CHOOSE_LANGUAGE")) {
            selectedLanguage = sharedPreferences.getString("CHOOSE_LANGUAGE", "ar");
            if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
                selectedLanguage = "en";
            } else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
                selectedLanguage = "ar";
            }
        } else {
            selectedLanguage = "ar";
        }

        // Hidden by default and made visible below only when no language has been confirmed.
        presetLanguageLayout.setVisibility(View.GONE);

        englishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both writes use commit, which is synchronous, so the flag and the language are
                // on disk before triggerRebirth ends the process and the next launch skips the
                // picker.
                sharedPreferences.edit().putBoolean("PRESET_LANGUAGE", true).commit();
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putString("CHOOSE_LANGUAGE", "en").commit();
                triggerRebirth();
            }
        });

        arabicTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferences.edit().putBoolean("PRESET_LANGUAGE", true).commit();
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putString("CHOOSE_LANGUAGE", "ar").commit();
                triggerRebirth();
            }
        });

        // A true PRESET_LANGUAGE schedules MainActivity after 2000 ms on the timer's own thread.
        // An absent or false flag shows the language picker instead.
        if (sharedPreferences.contains("PRESET_LANGUAGE")) {
            Boolean presetLanguage = sharedPreferences.getBoolean("PRESET_LANGUAGE", false);
            if (presetLanguage) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startActivity();
                        // Cancelling after the task has run stops the Timer's background thread.
                        timer.cancel();
                    }
                }, 2000);

            } else {
                presetLanguageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            presetLanguageLayout.setVisibility(View.VISIBLE);
        }
        // Sets a font size of 18 only on the first run; an existing value is never overwritten.
        if(!sharedPreferences.contains("FONT_SIZE")){
            sharedPreferences.edit().putInt("FONT_SIZE", 18).commit();
        }
    }

    /**
     * Starts this package's launcher activity as the root of a fresh task, clearing the current
     * one, then exits the process with code 0. Every class and the process-wide default locale
     * start again, and attachBaseContext reads the new CHOOSE_LANGUAGE.
     */
    public void triggerRebirth() {
        Intent intent = Intent.makeRestartActivityTask(
                getPackageManager()
                        .getLaunchIntentForPackage(getPackageName())
                        .getComponent());
        startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Synchronized because each Timer calls it from its own thread. finish right after the start
     * removes the splash from the back stack.
     */
    private synchronized void startActivity() {
        // Both timers end here: once the first has finished the splash, the second does nothing.
        if (isFinishing()) {
            return;
        }
        Intent newsPostsActivity = new Intent(SplashActivity.this, MainActivity.class);
        newsPostsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(newsPostsActivity, 0);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Reads the stored language before onCreate. A value equal to en or ar in any case becomes en
     * with US or ar with QA, and no stored value gives ar with QA.
     */
    private Context updateBaseContextLocale(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Whenever a language is stored, this also schedules the two-second start of MainActivity,
        // separately from the PRESET_LANGUAGE check in onCreate; startActivity opens it only once.
        if (sharedPreferences.contains("CHOOSE_LANGUAGE")) {
            selectedLanguage = sharedPreferences.getString("CHOOSE_LANGUAGE", "ar");
            if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
                selectedLanguage = "en";
                selectedCountry = "US";
            } else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
                selectedLanguage = "ar";
                selectedCountry = "QA";
            }
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity();
                    timer.cancel();
                }
            }, 2000);
        } else {
            selectedLanguage = "ar";
            selectedCountry = "QA";
        }
        Locale locale = new Locale(selectedLanguage, selectedCountry);
        Locale.setDefault(locale);

        // API 24 and up get a new context built from the changed configuration. Older releases
        // update the existing resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
