/*
 * Shows the about screen, where this activity listens to the title bar back button and to three
 * buttons that each open a web page. initViews must run after setContentView so that findViewById
 * can find the inflated views. onClick maps each button id to an address, and openLink hands that
 * address to an app the user picks. finish adds a closing animation, so both the back button and
 * the system close path animate the same way.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

public class AboutActivity extends Activity implements View.OnClickListener, TitleButtonListener {

    private View facebookButton;
    private View googleButton;
    private View twitterButton;
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        initViews();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.about_title);
        facebookButton = findViewById(R.id.facebook);
        googleButton = findViewById(R.id.google);
        twitterButton = findViewById(R.id.twitter);

        titleView.setTitleButtonClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(R.string.about_title);
    }

    /**
     * Wrapping the ACTION_VIEW intent in a chooser titled with the app name makes the user choose
     * an app each time. The transition is set right after startActivity so that it applies to this
     * launch.
     */
    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
        overridePendingTransition(R.anim.activity_scale_up_enter,R.anim.activity_scale_up_exit);
    }

    /**
     * overridePendingTransition has to follow super.finish to replace the default exit animation
     * for this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter,R.anim.activity_scale_down_exit);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the three link buttons falls through and nothing happens.
        switch (v.getId()) {
            case R.id.facebook:
                openLink("https://www.facebook.com/pages/sampledev/100000000000000");
                break;
            case R.id.google:
                openLink("https://plus.google.com/+sampledev/posts#+sampledev/posts");
                break;
            case R.id.twitter:
                openLink("https://twitter.com/sampledev");
                break;
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        finish();
    }

    /**
     * The right title button has no action here, and the empty body only satisfies the listener.
     */
    @Override
    public void onRightButtonClick(View v) {
    }
}
