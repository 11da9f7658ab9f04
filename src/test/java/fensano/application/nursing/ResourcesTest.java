/*
 * Checks under Robolectric that the app's resources hold together. One test inflates every file in
 * src/main/res/layout under the light and the dark main theme, and gathers all failures instead of
 * stopping at the first. The other test resolves each attribute of the NursingTheme styleable
 * under each theme in THEMES. A failure whose root cause has a stack frame in a fensano class is
 * not reported. The layout folder is a relative path, so the test has to run from the module root,
 * where new File(...).list() finds it.
 */
package fensano.application.nursing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's resources as the screens use them: every layout inflates (no missing resource, view class or
 * theme attribute), and every theme sets every custom attribute the code resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The five themes checked for attributes: the start theme, the light and dark app themes, and
     * both dialog themes. Layouts are inflated only under the two main themes.
     */
    private static final int[] THEMES = {R.style.MyApplicationStart, R.style.MyApplication, R.style.MyApplication_Dark,
            R.style.Dialog_Light, R.style.Dialog_Dark};

    @Test
    public void everyLayoutInflatesUnderTheLightAndTheDarkTheme() throws Exception {
        // Comparing this list with an empty one at the end prints every broken layout in one
        // assertion message.
        List<String> failed = new ArrayList<>();
        for (int theme : new int[] {R.style.MyApplication, R.style.MyApplication_Dark}) {
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            LayoutInflater inflater = LayoutInflater.from(context);
            // File names map to R.layout fields by dropping .xml, so main.xml gives R.layout.main.
            // A file with no such field throws NoSuchFieldException, which is not caught here and
            // ends the test.
            for (String file : new File("src/main/res/layout").list()) {
                String name = file.replace(".xml", "");
                try {
                    // The throwaway FrameLayout parent with attachToRoot false lets the root's
                    // layout params be resolved without attaching the view anywhere.
                    inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
                } catch (RuntimeException e) {
                    // Inflation wraps the underlying error in outer exceptions, so the chain is
                    // followed to its innermost cause.
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    // A custom view's own code may need the app's data (set up at app start); only
                    // faults of the inflation itself count here.
                    if (!thrownByAppCode(cause)) {
                        failed.add(name + ": " + cause);
                    }
                }
            }
        }
        // An empty list means every layout inflated under both themes.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyThemeResolvesTheCustomColoursAndIcons() throws Exception {
        for (int theme : THEMES) {
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            // With resolveRefs true, an attribute that any theme leaves unset fails the test, with
            // the attribute's entry name as the message.
            for (int attr : R.styleable.NursingTheme) {
                String name = context.getResources().getResourceEntryName(attr);
                TypedValue value = new TypedValue();
                assertTrue(name, context.getTheme().resolveAttribute(attr, value, true));
                // Attributes named icon_ must also yield a BitmapDrawable.
                if (name.startsWith("icon_")) {
                    TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {attr});
                    assertTrue(name, array.getDrawable(0) instanceof BitmapDrawable);
                    array.recycle();
                }
            }
        }
    }

    /**
     * Returns true at the first frame whose class name starts with fensano., and false for a trace
     * with no such frame, including an empty trace.
     */
    private static boolean thrownByAppCode(Throwable cause) {
        for (StackTraceElement frame : cause.getStackTrace()) {
            if (frame.getClassName().startsWith("fensano.")) {
                return true;
            }
        }
        return false;
    }
}
