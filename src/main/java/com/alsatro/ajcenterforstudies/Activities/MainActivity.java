/*
 * Builds the app's five-tab main screen and sets its tab icons and resource locale from the
 * language saved under CHOOSE_LANGUAGE in default shared preferences. attachBaseContext runs first
 * and swaps in a context with the chosen locale. onCreate then builds the tabs in initUI, darkens
 * the selected tab, and registers the activity as tab-change listener before it selects the home
 * tab. Fragments are attached only in onTabChanged. Each tab maps to a container tab1 to tab5, and
 * four tabs keep a fragment instance in a field that is shown again once added. Back presses are
 * offered first to a fragment implementing IOnBackPressed.
 */
package com.alsatro.ajcenterforstudies.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.Fragments.AJCSArticlesListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEBooksListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEventsListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSHomeFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSMagazinesListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSNewsletterFragment;
import com.alsatro.ajcenterforstudies.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    /**
     * Set in initUI. The other methods reach the tab indicators through tabHost.getTabWidget(), so
     * initUI must run before onTabChanged or the color-filter line in onCreate.
     */
    public TabHost tabHost;
    public TabWidget tabWidget;
    private SharedPreferences sharedPreferences;
    /**
     * Index of the tab last handled by onTabChanged, from 0 for Tab One to 4 for Tab Five. It is
     * -1 until the first change.
     */
    private int mCurrentTab = -1;

    /**
     * One instance per tab, created with the activity and reused on every switch, so isAdded
     * decides between show and replace. The newsletter tab has no field and gets a new fragment on
     * each visit.
     */
    Fragment homeFragment = new AJCSHomeFragment();
    Fragment eventsFragment = new AJCSEventsListFragment();
    Fragment articlesFragment = new AJCSArticlesListFragment();
    Fragment ebooksFragment = new AJCSEBooksListFragment();
    Fragment magazinesFragment = new AJCSMagazinesListFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initUI();
        // Darkens the tab that is current right after initUI. MULTIPLY with #2e2e2e scales each
        // color channel by 46/255, so a white background pixel becomes 46, 46, 46.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).getBackground().setColorFilter(Color.parseColor("#2e2e2e"), PorterDuff.Mode.MULTIPLY);
        // This is registered before setCurrentTab below, so that selection runs onTabChanged,
        // which moves the darkening to index 2 and attaches the home fragment.
        tabHost.setOnTabChangedListener(this);

        // Index 2 is the third tab built in initUI, Tab Three, which holds the home fragment.
        if(savedInstanceState == null){
            tabHost.setCurrentTab(2);
        }
        tabHost.getTabWidget().setStripEnabled(false);

        // The events fragment is added to tab1 on a fresh start, whichever tab ends up selected.
        // After recreation the fragment manager has restored it already.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.tab1, eventsFragment, "EVENTS_FRAGMENT").commit();
        }
    }

    /**
     * This and the next two overrides only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs before onCreate, so the layout and tab drawables this activity loads use the locale
     * picked from preferences.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Maps the stored language to a locale. A value equal to en or ar in any case gives en with US
     * or ar with QA, and no stored value gives ar with QA; for example, a stored EN becomes
     * Locale("en", "US"). Locale.setDefault changes the default for the whole process, not only
     * this activity.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = null;
        String country = "US";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.contains("CHOOSE_LANGUAGE")) {
            language = sharedPreferences.getString("CHOOSE_LANGUAGE", "ar");
            if (language != null && language.equalsIgnoreCase("en")) {
                language = "en";
                country = "US";
            } else if (language != null && language.equalsIgnoreCase("ar")) {
                language = "ar";
                country = "QA";
            }
        } else {
            language = "ar";
            country = "QA";
        }
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);

        // From API 24 a new context is built from the changed configuration. Older releases change
        // the existing resources in place and return the same context.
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

    @Override
    public void onBackPressed() {
        // get the current fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tabhost_container);

        // cast the fragment to IOnBackPressed and call the onBackPressed method
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {

            // we can't perform the onBackPressed OR the implementation of onBackPressed for this fragment did not do anything with the onBackPressed so we can call super
            super.onBackPressed();
        }
    }

    /**
     * Builds the tabs in a fixed order, so indexes 0 to 4 match Tab One to Tab Five. onTabChanged
     * compares against these string ids. Each indicator has an empty label and an icon picked by
     * language, with ar as the default when nothing is stored.
     */
    public void initUI() {
        tabHost = findViewById(R.id.tabHost);
        // setup() is required before tabs can be added to a TabHost found by id.
        tabHost.setup();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedLanguage = sharedPreferences.getString("CHOOSE_LANGUAGE", "ar");

        // Tab for One
        TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab One");
        spec1.setContent(R.id.tab1);
        if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
            spec1.setIndicator("", getResources().getDrawable(R.drawable.events_tab));
        }else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
            spec1.setIndicator("", getResources().getDrawable(R.drawable.events_tab_ar));
        }
        tabHost.addTab(spec1);

        // Tab for Two
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab Two");
        spec2.setContent(R.id.tab2);
        if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
            spec2.setIndicator("", getResources().getDrawable(R.drawable.articles_tab));
        }else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
            spec2.setIndicator("", getResources().getDrawable(R.drawable.articles_tab_ar));
        }
        tabHost.addTab(spec2);

        // Tab for Three
        TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab Three");
        spec3.setContent(R.id.tab3);
        if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
            spec3.setIndicator("", getResources().getDrawable(R.drawable.home_tab));
        }else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
            spec3.setIndicator("", getResources().getDrawable(R.drawable.home_tab_ar));
        }
        tabHost.addTab(spec3);

        // Tab for Four
        TabHost.TabSpec spec4 = tabHost.newTabSpec("Tab Four");
        spec4.setContent(R.id.tab4);
        if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
            spec4.setIndicator("", getResources().getDrawable(R.drawable.ebooks_tab));
        }else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
            spec4.setIndicator("", getResources().getDrawable(R.drawable.ebooks_tab_ar));
        }
        tabHost.addTab(spec4);

        // Tab for Five
        TabHost.TabSpec spec5 = tabHost.newTabSpec("Tab Five");
        spec5.setContent(R.id.tab5);
        if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
            spec5.setIndicator("", getResources().getDrawable(R.drawable.newsletter_tab));
        }else if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase("ar")) {
            spec5.setIndicator("", getResources().getDrawable(R.drawable.newsletter_tab_ar));
        }
        tabHost.addTab(spec5);

        // Child 2 is the home tab. This listener replaces the widget's own click handling, and
        // TabHost reports no change when the current tab is chosen again, so a repeat tap still
        // shows or attaches the home fragment here.
        tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTab(2);
                MainActivity.this.sharedPreferences.edit().putBoolean("INITIAL_STARTUP", false).commit();
                if(homeFragment.isAdded()) { // if the fragment is already in container
                    getSupportFragmentManager().beginTransaction().show(homeFragment).commit();
                } 
                else { // fragment needs to be added to frame container
                    getSupportFragmentManager().beginTransaction().replace(R.id.tab3, homeFragment, "HOME_FRAGMENT").commit();
                }
            }
        });
    }

    /**
     * TabHost runs this after each change of the current tab, including the setCurrentTab calls in
     * onCreate and in the home tab's click listener. Renaming a tab id in initUI means its branch
     * here never runs.
     */
    @Override
    public void onTabChanged(String tabId) {
        Log.d("AA", "onTabChanged(): tabId=" + tabId);
        // Only the selected tab stays darkened: the tab left behind loses its filter.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).getBackground().clearColorFilter();
        }
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).getBackground().setColorFilter(Color.parseColor("#2e2e2e"), PorterDuff.Mode.MULTIPLY);

        if (tabId.equals("Tab One")) {
            mCurrentTab = 0;
            // Every branch writes INITIAL_STARTUP as false with a synchronous commit; the flag is
            // not read in this activity.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("INITIAL_STARTUP", false).commit();
            if(eventsFragment.isAdded()) { // if the fragment is already in container
                getSupportFragmentManager().beginTransaction().show(eventsFragment).commit();
            }
            else { // fragment needs to be added to frame container
                getSupportFragmentManager().beginTransaction().replace(R.id.tab1, eventsFragment, "EVENTS_FRAGMENT").commit();
            }
        }else if(tabId.equals("Tab Two")){
            mCurrentTab = 1;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Tab Two shares container tab2 between two fragments. English shows the articles
            // list, and any other stored language, including the ar default, shows the magazines
            // list. replace drops whichever of the two was there before.
            String selectedLanguage = sharedPreferences.getString("CHOOSE_LANGUAGE", "ar");
            sharedPreferences.edit().putBoolean("INITIAL_STARTUP", false).commit();
            if(selectedLanguage != null && selectedLanguage.equalsIgnoreCase("en")) {
                if (articlesFragment.isAdded()) { // if the fragment is already in container
                    getSupportFragmentManager().beginTransaction().show(articlesFragment).commit();
                } else { // fragment needs to be added to frame container
                    getSupportFragmentManager().beginTransaction().replace(R.id.tab2, articlesFragment, "ARTICLES_FRAGMENT").commit();
                }
            }else{
                if (magazinesFragment.isAdded()) { // if the fragment is already in container
                    getSupportFragmentManager().beginTransaction().show(magazinesFragment).commit();
                } else { // fragment needs to be added to frame container
                    getSupportFragmentManager().beginTransaction().replace(R.id.tab2, magazinesFragment, "MAGAZINES_FRAGMENT").commit();
                }
            }
        }else if(tabId.equals("Tab Three")){
            mCurrentTab = 2;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("INITIAL_STARTUP", false).commit();
            if(homeFragment.isAdded()) { // if the fragment is already in container
                getSupportFragmentManager().beginTransaction().show(homeFragment).commit();
            }
            else { // fragment needs to be added to frame container
                getSupportFragmentManager().beginTransaction().replace(R.id.tab3, homeFragment, "HOME_FRAGMENT").commit();
            }
        }else if(tabId.equals("Tab Five")){
            mCurrentTab = 4;
            // A new instance replaces the previous one on each visit, so this tab always starts
            // from a fresh newsletter fragment.
            AJCSNewsletterFragment newsletterFragment = new AJCSNewsletterFragment();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("INITIAL_STARTUP", false).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.tab5, newsletterFragment, "NEWSLETTER_FRAGMENT").commit();
        }else if(tabId.equals("Tab Four")){
            mCurrentTab = 3;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("INITIAL_STARTUP", false).commit();
            if(ebooksFragment.isAdded()) { // if the fragment is already in container
                getSupportFragmentManager().beginTransaction().show(ebooksFragment).commit();
            }
            else { // fragment needs to be added to frame container
                getSupportFragmentManager().beginTransaction().replace(R.id.tab4, ebooksFragment, "EBOOKS_FRAGMENT").commit();
            }
        }
    }

    /**
     * Fragments implement this to get the back press first. Returning true marks it handled and
     * skips the activity's default back handling; false lets the activity go back as usual.
     */
    public interface IOnBackPressed {
        boolean onBackPressed();
    }
}
