/*
 * exitApp starts this activity with NEW_TASK and CLEAR_TASK, which empty the caller's task and
 * leave only this activity there. onCreate then finishes it and removes the task from recents,
 * with no animation and no recents entry.
 */
package com.w38s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// closes the app: started on top of a cleared task, it removes that task
public class ExitActivity extends Activity {
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
