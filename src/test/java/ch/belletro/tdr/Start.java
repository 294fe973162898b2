package ch.belletro.tdr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import ch.belletro.tdr.view.HomeActivity;
import ch.belletro.tdr.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app from its launcher, RootActivity, under Robolectric with the server stand-in, and
 * plays the host: it shows each screen the app starts, hands results back, and presses the
 * positive button of each dialog. It prints each screen and dialog, saves a screenshot of each
 * screen in screenshots/, and ends once Home shows or on a dialog with nothing to press.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Host.startServer();
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(Robolectric.buildActivity(RootActivity.class).setup());
        show(screens.peek().get());
        AlertDialog answered = null;
        for (long waited = 0; waited < 120_000; waited += 100) {
            Host.run(100);
            Activity top = screens.peek().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                answered = dialog;
                ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
                System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
                Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (ok == null || ok.getVisibility() != View.VISIBLE) break;
                System.out.println("pressed: " + ok.getText());
                ok.performClick();
            } else if (top.isFinishing()) {
                Host.returnResult(screens.pop(), screens.peek().get());
            } else {
                ActivityController<? extends Activity> next = Host.startNext(top);
                if (next == null) continue;
                screens.push(next);
                show(next.get());
                if (next.get() instanceof HomeActivity) break;
            }
        }
        System.out.println("ended on: " + screens.peek().get().getClass().getSimpleName());
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + name);
        Host.run(1000);
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = new File("screenshots");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
