/*
 * Gives every app test under Robolectric a common starting state and shared helpers. Before each
 * test it initialises Firebase if no app exists, drops the database's listener registrations by
 * reflection, wipes the whole tree, signs out, drains the main looper and empties the app's static
 * Data collections and lot filter. After each test the Firebase instances are cleared, so the next
 * test initialises afresh. The database helpers idle the main looper after each write or read, so
 * callbacks posted there have run before the test goes on. The view helpers read what the screen
 * currently shows as text.
 */
package cysarel.com.sgbauction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cysarel.com.sgbauction.security.SecurityService;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Base of the app's tests: a fresh database tree, nobody signed in, Data's static lists empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Application context from Robolectric, reassigned before each test; subclasses use it for
     * shared preferences.
     */
    protected Context context;

    /**
     * Registrations left by an earlier test are dropped first, before the whole tree is set to
     * null, and only then is the static app state cleared.
     */
    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // getApps is empty on the first test and again after clearInstancesForTest in the @After
        // step, so initialisation runs at most once per test.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
        // Reflection reaches the private static list regs of the database's Tree class; clearing
        // it drops listeners registered by a previous test.
        Field regs = Class.forName("com.google.firebase.database.Tree").getDeclaredField("regs");
        regs.setAccessible(true);
        ((List<?>) regs.get(null)).clear();
        // Setting the root reference to null removes every stored value, so each test starts from
        // an empty tree.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
        // Drains the main looper so the sign-out and the wipe have finished before the static
        // state below is cleared.
        idle();
        // The security singleton outlives a test, so its cached signed-in user is reset directly.
        SecurityService.getInstance().mLoggedInUser = null;
        // Data's static collections and lot filter persist between tests in one process, so each
        // is emptied here.
        Data.auctions.clear();
        Data.lots.clear();
        Data.currentBids.clear();
        Data.lotsBidOn.clear();
        Data.breeders.clear();
        Data.dialCodes.clear();
        Data.lotFilter.clearFilter();
    }

    /**
     * Removes the FirebaseApp so the next test's resetApp initialises a new one.
     */
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Runs every task queued on the main looper; the helpers call this after each change so queued
     * callbacks have run before they return.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a map from alternating keys and values, keeping their order: map("a", 1, "b", 2)
     * gives {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
     * non-String key throws ClassCastException.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /**
     * Writes value at path and idles so listeners have seen the change before the call returns; a
     * null value deletes the node.
     */
    protected static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value stored at path, as a single read gives it. */
    protected static Object value(String path) {
        // One-element array so the anonymous listener can hand back the result; it stays null if
        // the read is cancelled or never answers.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        idle();
        return out[0];
    }

    /** The fragment in the activity's placeholder. */
    protected static Fragment shown(FragmentActivity activity) {
        // Idles first so pending fragment transactions have committed before the placeholder is
        // queried.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    /** Every shown text under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE adds nothing, and neither do its children, because the
        // recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Empty TextViews are skipped so they add no blank lines; a Button, being a TextView, adds
        // its label.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** How many listeners the database stand-in holds on path. */
    protected static int listeners(String path) throws Exception {
        // Walks the same regs list as resetApp: each entry's field q holds a query whose path
        // field is compared with path.
        Field regs = Class.forName("com.google.firebase.database.Tree").getDeclaredField("regs");
        Field query = Class.forName("com.google.firebase.database.Tree$Reg").getDeclaredField("q");
        Field queryPath = Class.forName("com.google.firebase.database.Query").getDeclaredField("path");
        regs.setAccessible(true);
        query.setAccessible(true);
        queryPath.setAccessible(true);
        int n = 0;
        for (Object reg : (List<?>) regs.get(null)) if (path.equals(queryPath.get(query.get(reg)))) n++;
        return n;
    }

    /** A row of the recycler view's adapter bound to the entry at position from, then reused for the one at to. */
    protected static View rebind(Activity activity, int recycler, int from, int to) {
        RecyclerView rv = activity.findViewById(recycler);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Binding one holder twice checks that binding resets every view an earlier row may have
        // changed, as happens when a row is reused. The holder takes the view type of from;
        // rebind(a, list, 0, 1) binds row 0 and then row 1 into it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(from));
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        return holder.itemView;
    }

    protected static String screen(Activity activity) {
        // Idles so the latest data has reached the views, then reads every visible text in the
        // activity's own window; dialogs have their own windows and are not included.
        idle();
        return texts(activity.getWindow().getDecorView());
    }
}
