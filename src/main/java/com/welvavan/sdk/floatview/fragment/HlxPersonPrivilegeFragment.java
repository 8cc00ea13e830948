/*
 * Shows a member level and its privileges. getInstance stores a serialized PrivilegeResp in the
 * arguments, onCreate reads it back, and onCreateView inflates one row per privilege into the
 * container. The back button asks the host found in onAttach to close the child view;
 * HlxMainActivity opens this page through openPersonPrivilegeTabUser.
 */
package com.welvavan.sdk.floatview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.data.PrivilegeResp;

/**
 * Child page listing the privileges of the user's member level.
 */
public class HlxPersonPrivilegeFragment extends Fragment {
    /**
     * Argument key for the response; unlike a field set at construction, arguments survive the
     * fragment being recreated.
     */
    private static final String PRIVILEGE_RESP = "PRIVILEGE_RESP";

    private PrivilegeResp mPrivilegeResp;
    private IHlxMainClickListener mMainClickListener;

    public static HlxPersonPrivilegeFragment getInstance(PrivilegeResp privilegeResp) {
        HlxPersonPrivilegeFragment fragment = new HlxPersonPrivilegeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PRIVILEGE_RESP, privilegeResp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The back button's listener is set only when the host implements IHlxMainClickListener.
        if (activity instanceof IHlxMainClickListener) {
            mMainClickListener = (IHlxMainClickListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the response in onCreate means it is there before onCreateView runs, including
        // after recreation from saved state.
        mPrivilegeResp = (PrivilegeResp) getArguments().getSerializable(PRIVILEGE_RESP);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(HResources.layout("hlx_fragment_person_privilege"), container, false);
        view.findViewById(HResources.id("rl_title_bar")).setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
        view.findViewById(HResources.id("back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainClickListener.closeChildView();
            }
        });
        ((TextView) view.findViewById(HResources.id("tv_vip_level"))).setText("LV" + mPrivilegeResp.level + " 会员特权");
        LinearLayout privilegeContainer = view.findViewById(HResources.id("ll_privilege_container"));
        // Each privilege adds one inflated row. The container is passed as parent with attach
        // false, so the row gets fitting layout params before addView adds it; three privileges
        // give three rows.
        for (PrivilegeResp.Privilege privilege : mPrivilegeResp.privileges) {
            View item = inflater.inflate(HResources.layout("hlx_item_person_privilege"), privilegeContainer, false);
            ((TextView) item.findViewById(HResources.id("tv_privilege_name"))).setText(privilege.name);
            ((TextView) item.findViewById(HResources.id("tv_desc"))).setText(privilege.desc);
            privilegeContainer.addView(item);
        }
        return view;
    }
}
