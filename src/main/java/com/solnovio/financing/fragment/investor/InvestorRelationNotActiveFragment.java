/*
 * Version of the 人脉 page shown before the address book is uploaded. Its single button opens
 * MyRelationshipActivity to start the match.
 */
package com.solnovio.financing.fragment.investor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.relation.MyRelationshipActivity;

/**
 * The "人脉" page while the address book has not been uploaded: offers to open the contacts
 * network.
 */
public class InvestorRelationNotActiveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the guest prompt layout with different text, leaving btnRegist at its layout
        // default.
        View contentView = inflater.inflate(R.layout.investor_relation_prompt, container, false);
        ((TextView) contentView.findViewById(R.id.lbTip)).setText("你尚未开启人脉，开启后可查看你人脉圈中的投资人");
        Button btnAction = (Button) contentView.findViewById(R.id.btnAction);
        btnAction.setText("开启人脉");
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match screen reruns the upload by itself only after an earlier upload; here
                // the user starts it from there.
                MyRelationshipActivity.start(getActivity());
            }
        });
        return contentView;
    }
}
