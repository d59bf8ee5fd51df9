/*
 * Plain Fragment subclass whose only addition is a fixed TAG constant.
 */
package com.solnovio.financing.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {

	public static final String TAG = "BaseFragment";

}
