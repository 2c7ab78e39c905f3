/*
 * Hosts two child screens under a two-button RadioGroup: a ChatAllHistoryFragment and an
 * AddressbookFgt, both created once in initialized and swapped into fgt_new_fragment on each check
 * change. Each switch also recolors the two indicator views, so the one under the checked button
 * takes the highlight color and the other turns grey.
 */
package com.Alsavo.parttime.news;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.Alsavo.parttime.ui.R;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

public class NewFgt extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.new_fgt_lv)
    public ListView new_fgt_lv;
    @ViewInject(R.id.fgt_new_rg)
    public RadioGroup fgt_new_rg;
    @ViewInject(R.id.fgt_new_view1)
    public View fgt_new_view1;
    @ViewInject(R.id.fgt_new_view2)
    public View fgt_new_view2;

    private Fragment newFragment;
    private Fragment addressbook;

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_new;
    }

    @Override
    protected void initialized() {
        newFragment = new ChatAllHistoryFragment();
        addressbook = new AddressbookFgt();
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set before check so that checking the first button runs onCheckedChanged
        // and loads the first tab; with no listener yet, the initial check would load nothing.
        fgt_new_rg.setOnCheckedChangeListener(this);
        fgt_new_rg.check(R.id.fgt_new_news);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only these two IDs are handled; any other checked ID leaves both the indicators and the
        // container as they are.
        switch (checkedId) {
            case R.id.fgt_new_news:
                fgt_new_view1.setBackgroundColor(Color.parseColor("#fd2c4c"));
                fgt_new_view2.setBackgroundColor(Color.parseColor("#d0d0d0"));

                FragmentTransaction transaction1 = getChildFragmentManager().beginTransaction();
                // replace reuses the instance built in initialized, so the tab's fragment object
                // and its fields outlive each switch.
                transaction1.replace(R.id.fgt_new_fragment, newFragment);
                // The tabs are this fragment's own: Back does not pop their back stack, so it leaves
                // as on the other main tabs.
                transaction1.addToBackStack(null);
                transaction1.commit();
                break;
            case R.id.fgt_new_address:
                fgt_new_view1.setBackgroundColor(Color.parseColor("#d0d0d0"));
                fgt_new_view2.setBackgroundColor(Color.parseColor("#fd2c4c"));

                FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
                // Same steps as the first case, with the colors swapped and the address book
                // instance.
                transaction2.replace(R.id.fgt_new_fragment, addressbook);
                transaction2.addToBackStack(null);
                transaction2.commit();
                break;
        }
    }
}
