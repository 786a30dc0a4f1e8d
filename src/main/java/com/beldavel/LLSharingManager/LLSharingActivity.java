/*
 * Shows a full-screen grid of apps that can receive a plain-text share, and sends the text from
 * the "message" extra to the app the user taps. onCreate reads the extra before building the
 * intents, because GetSharingIntents copies _textToShare into each intent. A tap launches the
 * chosen app for result, and that result closes this activity with RESULT_OK. A tap on the
 * background closes it with the default canceled result.
 */
package com.beldavel.LLSharingManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LLSharingActivity extends AppCompatActivity {

    public final String TAG = "LLSharingActivity";
    /**
     * Set in each onCreate; LLSharingGridAdapter uses it to reach the package manager.
     */
    public static LLSharingActivity instance;

    GridView _gridView;
    String _textToShare;
    Intent[] _intents ;
    /**
     * Decides the result passed back: RESULT_OK once any app was tapped, whatever result the
     * chosen app returns.
     */
    boolean _isAppSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.llsharingactivity_layout);
        instance = this;

        _gridView = findViewById(R.id.gridView);
        _textToShare = getIntent().getStringExtra("message");
        _intents = GetSharingIntents();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LLSharingGridAdapter adapter = new LLSharingGridAdapter(this, _intents);
        _gridView.setAdapter(adapter);
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                _isAppSelected = true;
                // The position indexes _intents directly because the adapter was built from the
                // same array.
                startActivityForResult(_intents[position], 5201);
            }
        });

        RelativeLayout background = findViewById(R.id.sharingBackground);
        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 5201 from the grid ends this activity; other codes go to super alone.
        if (requestCode == 5201) {
            if (_isAppSelected) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Queries every activity that accepts ACTION_SEND for text/plain and keeps those whose package
     * is the default SMS app or is listed in the app_names resource array. Each kept activity gets
     * its own explicit intent carrying the text, so one package can appear more than once. With no
     * match, the array and the grid are empty.
     */
    public Intent[] GetSharingIntents()
    {
        String type = "text/plain";
        PackageManager pm = getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(type);
        sendIntent.putExtra(Intent.EXTRA_TEXT, _textToShare);

        final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

        final List<Intent> intentList = new ArrayList<>();
        final List<String> appNames = new ArrayList<String>();
        // getDefaultSmsPackage can return null, and then this entry matches no package.
        appNames.add(Telephony.Sms.getDefaultSmsPackage(LLSharingActivity.this));

        String[] apps = getResources().getStringArray(R.array.app_names);
        appNames.addAll(Arrays.asList(apps));


        for (int i = 0; i < resInfo.size(); i++) {
            // Keep only the SMS app and the apps listed in resources
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if(appNames.contains(packageName)) {
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType(type);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, _textToShare);
                intentList.add(intent);
            }
        }


        return intentList.toArray(new Intent[intentList.size()]);

    }


}
