/*
 * The start: runs the app under Robolectric, its host here, doing the host's part and no more
 * (see Host), then prints what the app shows and what the game received. Not part of `mvn test`;
 * README gives its command.
 */
package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.torrenor.papagame.AppActivity;
import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.model.PaymentMethodData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        try {
            AppActivity activity = host.launch().get();
            Host.waitFor(() -> host.tordaria.requests > 0);
            Host.settle();
            System.out.println("== The app shows: " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
            print(activity, activity.getWindow().getDecorView(), "  ");
            System.out.print("== Payment methods:");
            for (PaymentMethodData method : MainApp.getPaymentMethodDatas()) {
                System.out.print(" " + method.getName());
            }
            System.out.println();
            System.out.println("== The game received:");
            synchronized (ShadowGameHelper.calls) {
                for (String call : ShadowGameHelper.calls) {
                    System.out.println("  " + call);
                }
            }
        } finally {
            host.stop();
        }
    }

    private static void print(Activity activity, View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + activity.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
