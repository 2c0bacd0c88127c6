/*
 * Abstract fragment base whose subclasses define their own back handling in handleBack.
 */
package com.talmetro.videocutter.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment{

    public abstract void handleBack();
}
