/*
 * Normal-business tab that adds a "new" action to the shared list behavior. The action is hidden
 * or wired depending on a configuration value. A tap launches GatherActivity with request code 2,
 * passing an authority flag. When that activity returns, the result code decides whether the new
 * gather is only added to the before-loan or signing list, or also uploaded or submitted.
 */
package com.fr.gather_1.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fr.gather_1.R;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.util.ScreenUtils;

public class FragmentNormalBiz extends AFragmentSignCommonWrapper {

    private View newActionView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.normal_biz_fragment, null);
    }

    @Override
    protected boolean isReturnMode() {
        // Return mode is off here, which separates this tab from the returned-business tab.
        return false;
    }

    @Override
    public int getTabType() {
        return MainActivity.normalTabIndex;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // 参数"00007"为"0"时隐藏新建按钮
        if ("0".equals(appCache.getConfigCache().getConfigValue("00007"))) {
            newActionView.setVisibility(View.GONE);
        } else {
            newActionView.setOnClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        View view = getView();
        // initData uses newActionView after super.initData returns, so this lookup must have run
        // by then.
        newActionView = view.findViewById(R.id.actionNew);
    }

    // 点击事件响应
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == newActionView) {
            // A new gather cannot start while business is pending; after that,
            // ScreenUtils.canProceed has the final say.
            if (hasPendingBusiness()) {
                mainActivity.showToastRes(R.string.comm_msg_exists_fetching_list_data, Toast.LENGTH_SHORT);
            } else if (ScreenUtils.canProceed(mainActivity)) {
                Intent intent = new Intent(mainActivity, GatherActivity.class);
                // Authority "APP10003" is passed as the "beforeLoan" extra. Request code 2 matches
                // the case handled in onActivityResult.
                boolean workflowPrimaryOn = appCache.getAuthorityCache().hasAuthority("APP10003");
                intent.putExtra("beforeLoan", workflowPrimaryOn);
                launchActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                // Any positive result with data adds the gather to the target tab. Code 2 then
                // starts its upload and code 3 its submit.
                if (resultCode > 0 && data != null) {
                    // The authority is read again at result time to choose the target tab:
                    // before-loan when granted, signing otherwise.
                    boolean workflowPrimaryOn = appCache.getAuthorityCache().hasAuthority("APP10003");
                    AFragmentSignCommon commonFragment = getCommonFragment(workflowPrimaryOn ? beforeLoanTab : signingTab);
                    // If the extra is missing, -1 is passed on to addGatherById and the follow-up
                    // call unchanged.
                    int gatherId = data.getIntExtra("gatherId", -1);
                    commonFragment.addGatherById(gatherId);
                    if (resultCode == 2) {
                        commonFragment.uploadById(gatherId);
                    } else if (resultCode == 3) {
                        commonFragment.submitById(gatherId);
                    }
                }
                break;
            default:
                break;
        }
    }
}
