/*
 * Configured entirely by system properties. The optional data copy runs before the activity is
 * built, so the screen sees those databases and files. After setup and an idle looper, the decor
 * view is drawn to a bitmap, then its visible texts are printed depth first, followed by those of
 * a dialog if one is still showing.
 */
package fendania.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: starts one screen with an Intent built from -Dactivity, -Dam (extras in am start form)
 * and -Ddata (a folder with databases/ and files/ to copy in), then saves a picture of it to
 * target/ACTIVITY.png and prints the texts it shows. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            // getDatabasePath("x").getParentFile() yields the databases folder without needing a
            // database named x.
            copy(new File(data, "databases"), ctx.getDatabasePath("x").getParentFile());
            copy(new File(data, "files"), ctx.getFilesDir());
        }
        String name = System.getProperty("activity", "FrmStart");
        Class<? extends Activity> screen = Class.forName("fendania.app." + name).asSubclass(Activity.class);
        Intent intent = new Intent(ctx, screen);
        List<String> t = new ArrayList<>();
        // Each token is a double-quoted run, a single-quoted run or a bare word, with the quotes
        // dropped. For example, --es k "a b" gives --es, k and a b.
        Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(System.getProperty("am", ""));
        while (m.find()) t.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        // Tokens are read as flag, key, value triples, and an incomplete trailing triple is
        // ignored. Any flag other than --ei, --ez and --ef, such as --es, stores a String. For
        // example, --ei n 5 stores the int 5.
        for (int i = 0; i + 2 < t.size(); i += 3) {
            String k = t.get(i + 1), v = t.get(i + 2);
            switch (t.get(i)) {
                // A value that is not a number throws NumberFormatException and fails the run.
                case "--ei": intent.putExtra(k, Integer.parseInt(v)); break;
                // Boolean.parseBoolean gives true only for "true" in any case; any other text is
                // false.
                case "--ez": intent.putExtra(k, Boolean.parseBoolean(v)); break;
                case "--ef": intent.putExtra(k, Float.parseFloat(v)); break;
                default: intent.putExtra(k, v);
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. Bitmap.createBitmap rejects a
        // width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is printed, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView());
    }

    private static void print(View v) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        // listFiles returns null for a missing path or a non-folder, so an absent databases or
        // files folder is skipped silently.
        if (files == null) return;
        to.mkdirs();
        for (File f : files) {
            // Subfolders are copied recursively under the same names, and existing files are
            // overwritten.
            if (f.isDirectory()) copy(f, new File(to, f.getName()));
            else Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
