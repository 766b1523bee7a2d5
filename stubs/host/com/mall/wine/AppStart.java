/*
 * Stand-in for the phone that hosts the app: under Robolectric it starts the shop server stub,
 * resolves the launcher activity from the manifest, starts it, follows the screens it opens and
 * prints what each shows. The user's taps and typing come from -Dsteps, comma separated:
 * click:<view id>, type:<view id>=<text>, item:<list id>=<list position>, back.
 * Run: mvn test -Dtest=AppStart -Dsteps=click:btn_update_later,type:et_login_account=zhangsan,...
 */
package com.mall.wine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(ShopTestRunner.class)
public class AppStart {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Activity current;
    private String lastToast;

    @Test
    public void start() throws Exception {
        ShopServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        settle();
        print();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println(">> " + step);
            perform(step.trim());
            settle();
            print();
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        current = screens.get(screens.size() - 1).get();
    }

    /** Idles the main thread, following started screens, until nothing changes for a second. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(current.getPackageName())) {
                open(next);
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                // An intent for another package, such as an installer, is only printed here; a
                // phone would open that app.
                System.out.println("-- started another app: " + next);
            }
            Thread.sleep(20);
        }
        // a closed screen uncovers the one below it
        screens.removeIf(screen -> screen.get().isFinishing());
        if (current.isFinishing() && !screens.isEmpty()) {
            print();
            current = screens.get(screens.size() - 1).restart().resume().get();
            settle();
        }
    }

    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    private void perform(String step) {
        if (step.equals("back")) {
            // Unlike a device, back goes straight to the activity even while a dialog is showing,
            // so it does not dismiss the dialog first.
            current.onBackPressed();
            return;
        }
        String target = step.substring(step.indexOf(':') + 1);
        String name = target.contains("=") ? target.substring(0, target.indexOf('=')) : target;
        String value = target.contains("=") ? target.substring(target.indexOf('=') + 1) : "";
        View view = screen().findViewById(current.getResources().getIdentifier(name, "id", current.getPackageName()));
        if (view == null) {
            System.out.println("-- no view " + name + " on this screen");
        } else if (step.startsWith("type:")) {
            ((EditText) view).setText(value);
        } else if (step.startsWith("item:")) {
            AbsListView list = (AbsListView) view;
            int position = Integer.parseInt(value);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        } else {
            view.performClick();
        }
    }

    private void print() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean showing = dialog != null && dialog.isShowing();
        System.out.println("== " + (current.isFinishing() ? "(closed) " : "") + current.getClass().getSimpleName()
                + (showing ? " + " + dialog.getClass().getSimpleName() : ""));
        print(screen(), "  ");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
        }
        lastToast = toast;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + shown.replace('\n', ' ')
                        + (view.isEnabled() ? "" : " [disabled]") + (view.isSelected() ? " [selected]" : ""));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
