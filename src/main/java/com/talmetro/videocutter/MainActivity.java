/*
 * Hosts the app's screens as fragments in one container and loads one interstitial ad at start,
 * which showAd displays only once loading has finished. On first creation HomeFragment fills the
 * container; on a recreation the fragment manager restores the earlier fragment, so nothing is
 * replaced. The back key goes to the current fragment's handleBack when it is a BaseFragment, else
 * to the default behavior.
 */
package com.talmetro.videocutter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.fragment.BaseFragment;
import com.talmetro.videocutter.fragment.HomeFragment;

public class MainActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new HomeFragment()).commit();
        }
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).handleBack();
        } else {
            super.onBackPressed();
        }
    }
}
