/*
 * Shows the app's version text and a button that opens the phone dialer with the hotline number
 * from the string resources. Before starting the dialer it sets the static CallState.dialing flag,
 * which is shared across the app.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.util.CallState;
import com.fr.gather_1.util.ScreenUtils;

/**
 * 关于我们页面的代码
 */
public class AboutUsActivity extends BaseActivity {
    private TextView versionText;     // 版本号
    private Button callPhoneButton;  // 拨打电话


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.about_us_activity );
        versionText = ( TextView ) findViewById( R.id.about_us_version );
        callPhoneButton = ( Button ) findViewById( R.id.about_us_call_phone );
        versionText.setText( ScreenUtils.getVersionName() );
        callPhoneButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // ACTION_DIAL only fills in the number in the dialer; the user still has to place
                // the call.
                Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + getString(R.string.comm_txt_hotline_value)) );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                // Set before the dialer starts, so the flag is already true when this activity
                // pauses.
                CallState.dialing = true;
                startActivityWithAnim( intent );
            }
        } );
    }
}
