/*
 * When run, sets up a Google +1 button with the activity's link and routes its clicks: a plus-one
 * or an undo-plus-one intent is started for a result, each under its own request code, so the
 * activity's result handling can tell them apart.
 */
package com.rennenia.applib.activity;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

public class BaseFragmentActivity$InitGooglePlus
    implements Runnable
{

    final BaseFragmentActivity activity;
    PlusOneButton plus;

    public void run()
    {
        plus.initialize(activity.getGooglePlusLink(), new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent)
            {
                // Clicks with no intent or no action start nothing.
                if (intent != null && intent.getAction() != null) {

                    if (intent.getAction().equals("com.google.android.gms.plus.action.PLUS_ONE")) {
                        activity.startActivityForResult(intent, 986);
                    } else if (intent.getAction().equals("com.google.android.gms.plus.action.UNDO_PLUS_ONE")) {
                        // Any other action is ignored.
                        activity.startActivityForResult(intent, 987);
                    }
                }
            }
        });
    }

    public BaseFragmentActivity$InitGooglePlus(BaseFragmentActivity basefragmentactivity, PlusOneButton plusonebutton)
    {
        activity = basefragmentactivity;
        plus = plusonebutton;
    }
}
