package com.solnovio.financing.controller.me.prefer;

import android.support.v4.app.Fragment;

import com.solnovio.financing.model.Prefer;
import com.solnovio.financing.service.PreferService;

/**
 * One page of the preference editor. All pages edit the user's shared Prefer record in
 * PreferService.
 */
public abstract class MyPreferEditBaseFragment extends Fragment {

    public Prefer getPrefer() {
        PreferService preferService = PreferService.getInstance();
        if (preferService.getPrefer(getActivity()) == null) {
            // Nothing loaded or cached yet: the record starts empty.
            preferService.cacheMyPreferToLocal(getActivity());
        }
        return preferService.getPrefer(getActivity());
    }

    /**
     * Copies the page's input into getPrefer().
     */
    public abstract boolean commitEdit();

    /**
     * Called when the user leaves the page.
     */
    public void onLeave() {
    }
}
