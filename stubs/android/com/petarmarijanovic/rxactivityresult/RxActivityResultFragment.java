// Replacement for the rxactivityresult library (com.petarmarijanovic:rxactivityresult, not served):
// a headless fragment that starts an activity for a result and emits that result as a Single.
package com.petarmarijanovic.rxactivityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class RxActivityResultFragment extends Fragment {
    private static final int REQUEST_CODE = 0x5a1;
    private SingleEmitter<ActivityResult> pending;

    @SuppressWarnings("deprecation")
    public Single<ActivityResult> start(Intent intent) {
        return Single.create(emitter -> {
            pending = emitter;
            startActivityForResult(intent, REQUEST_CODE);
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && pending != null) {
            SingleEmitter<ActivityResult> emitter = pending;
            pending = null;
            emitter.onSuccess(new ActivityResult(resultCode, data));
        }
    }
}
