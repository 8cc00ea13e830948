package com.welvavan.sdk.framework.base.widget.pager;

import android.support.v4.app.Fragment;

/**
 * A page of a PagerSelectedAdapter.
 */
public class PagerFragment extends Fragment {
}
