// Stand-in for RxPermissions (not served): asks the system through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.util.ArrayList;
import java.util.List;

/**
 * Emits true at once if every permission is held; otherwise adds a headless fragment that asks for
 * the rest, emits whether all were granted, then removes itself.
 */
public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits true when all are granted, asking for those not granted yet. */
    public Observable<Boolean> request(String... permissions) {
        List<String> ask = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) ask.add(p);
        }
        if (ask.isEmpty()) return Observable.just(true);
        return Observable.create(emitter -> {
            AskFragment f = new AskFragment();
            f.permissions = ask.toArray(new String[0]);
            f.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(f, "rx_permissions").commitAllowingStateLoss();
        });
    }

    public static class AskFragment extends Fragment {
        String[] permissions;
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            boolean all = results.length > 0;
            for (int r : results) all &= r == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(all);
            emitter.onComplete();
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
