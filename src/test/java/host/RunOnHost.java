package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the host's part under Robolectric. It creates the manifest's
 * Application, starts the launcher activity (or -Dhost.activity with -Dhost.extras=k=v,...),
 * prints the view tree and saves a screenshot (-Dhost.png, default target/host/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunOnHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("host.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("no launcher activity in the manifest");
                return;
            }
        } else {
            intent = new Intent().setClassName(app, name);
        }
        for (String pair : System.getProperty("host.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                putExtra(intent, pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + type.getName());
        print(root, "");
        File png = new File(System.getProperty("host.png", "target/host/screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Numbers become int extras, true/false boolean extras, anything else a string. */
    private static void putExtra(Intent intent, String key, String value) {
        if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
