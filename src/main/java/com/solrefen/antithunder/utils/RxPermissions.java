package com.solrefen.antithunder.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Runtime permissions as an RxJava 1 Observable: request() emits true at once when all are
 * granted, else asks the user (through a fragment without a view) and emits whether all were
 * granted.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission is checked, and any one not granted sends the whole request to the
            // user. An empty list emits true at once.
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        // Allowing state loss keeps the add from throwing after the activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // A PublishSubject gives a subscriber only what comes after it subscribes, so subscribe
        // before the answer can arrive.
        return fragment.result;
    }

    /**
     * Asks for its "permissions" argument once it is added, passes the answer on and goes away.
     */
    public static class RequestFragment extends Fragment {

        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getArguments().getStringArray("permissions"), 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, as when the request is interrupted, counts as not granted.
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onCompleted();
            // The fragment removes itself, so the next request can add a new one under the same
            // tag.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
