/*
 * Exercises the first-start welcome flow and the registration form reached from RegisterActivity,
 * on the shared AppTest helpers. Every activity goes through start, which records its controller
 * so closeActivities can shut it down after the test. form prepares a later start, optionally with
 * one country so a dial code exists, and then opens the form. register types values into the
 * fields in FORM order, presses Register and returns the latest toast, while the tests check
 * toasts, screen text and the users record in the database.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.auth.FirebaseAuth;

import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.RegisterActivity;
import cysarel.com.sgbauction.ui.UserActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 1 (first start) and 28 (the registration form started from RegisterActivity). */
public class RegisterTest extends AppTest {

    /**
     * Starts MainActivity as the home-screen launcher would.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /**
     * register puts its i-th value into FORM[i], so register(form, "a@b", "082...") fills only
     * Email and Cell and leaves every later field as it was.
     */
    private static final int[] FORM = {R.id.txtUserRegister_Email, R.id.txtUserRegister_Cell, R.id.txtUserRegister_Name,
            R.id.txtUserRegister_LastName, R.id.txtUserRegister_Password, R.id.txtUserRegister_PasswordConfirm};
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Activities left running would keep their SecurityService listeners into later tests. */
    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) c.close();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; the idle that follows lets
        // queued database callbacks run before the caller looks at the screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c;
    }

    @Test
    public void firstStartWelcomesThenListsAuctions() {
        // The published auction has to exist before MainActivity starts so that its list can show
        // it.
        put("auctionsPublished/a1", map("Name", "Spring Sale", "Type", "auction", "AuctionDate", 1767254400000L));
        ActivityController<MainActivity> main = start(MainActivity.class, LAUNCHER);
        // isFirstTime was not cleared, so MainActivity itself starts another activity; that intent
        // is started here as the welcome screen, with MainActivity paused and stopped behind it.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        RegisterActivity welcome = start(RegisterActivity.class, next).get();
        assertTrue(screen(welcome).contains("Welcome"));

        // "Already have a profile" must lead to UserActivity showing the e-mail sign-in option.
        welcome.findViewById(R.id.btnWelcome_AllReadyHaveProfile).performClick();
        UserActivity user = start(UserActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
        assertTrue(screen(user).contains("Sign in with email"));

        // "Later" closes the welcome screen, and MainActivity, brought back to the front, lists
        // the auction.
        welcome.findViewById(R.id.btnWelcome_later).performClick();
        assertTrue(welcome.isFinishing());
        main.restart().resume();
        assertTrue(screen(main.get()).contains("Spring Sale"));

        // A second launch starts no other activity, so the welcome screen appears only on the
        // first start.
        MainActivity later = start(MainActivity.class, LAUNCHER).get();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(screen(later).contains("Spring Sale"));
        View offline = later.findViewById(R.id.offlineCheckerContainer);
        assertEquals(View.GONE, offline.getVisibility());
        // The banner follows .info/connected with no idle in between: it is shown when the value
        // is false and hidden again when it is true.
        put(".info/connected", false);
        assertEquals(View.VISIBLE, offline.getVisibility());
        put(".info/connected", true);
        assertEquals(View.GONE, offline.getVisibility());
    }

    /** A later start (which loads the dial codes) and the registration form over it. */
    private RegisterActivity form(boolean withCountries) {
        // Clearing the flag makes this a later start, which loads the dial codes.
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        // With no country, the form has no dial code to offer, which the first check of
        // formAnswersEachMissingOrInvalidField relies on.
        if (withCountries) put("common/countries/za", map("Code", "ZA", "Description", "South Africa", "DiallingCode", "27", "FlagUrl", ""));
        start(MainActivity.class, LAUNCHER);
        // RegisterActivity opened with no intent shows the registration form.
        return start(RegisterActivity.class, null).get();
    }

    /** Types the values into the form's fields in FORM order, presses Register, returns the latest toast. */
    private static String register(Activity form, String... values) {
        // The loop runs to values.length, not FORM.length, so fields without a value keep their
        // earlier text.
        for (int i = 0; i < values.length; i++) ((TextView) form.findViewById(FORM[i])).setText(values[i]);
        form.findViewById(R.id.btnUserRegister_Register).performClick();
        idle();
        // If the click shows no new toast, this still returns the text of the last one shown
        // earlier.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formAnswersEachMissingOrInvalidField() {
        // Email, Cell and Name are valid here, but the form built without a country rejects the
        // missing dial code first.
        assertEquals("Dialing code is required", register(form(false), "ann@farm.example", "0821234567", "Ann"));
        RegisterActivity form = form(true);
        assertEquals("Email is required", register(form, ""));
        // Six digits "082123" fail the cell format, while the ten-digit "0821234567" used below
        // passes.
        assertEquals("Cell is required, or its format is invalid.", register(form, "ann@farm.example", "082123"));
        assertEquals("Name is required", register(form, "ann@farm.example", "0821234567", ""));
        // Password and confirmation are both empty; the fourth value fills LastName.
        assertEquals("Password is required", register(form, "ann@farm.example", "0821234567", "Ann", "", ""));
        // "secret1" and "Secret1" differ only in case and are still reported as not matching.
        assertEquals("Passwords don't match", register(form, "ann@farm.example", "0821234567", "Ann", "", "secret1", "Secret1"));
        CompoundButton phone = form.findViewById(R.id.swUserRegister_EmailOrPhone);
        ((TextView) form.findViewById(R.id.txtUserRegister_Cell)).setText("123");
        // Switching to the phone method with the invalid cell "123" shows a toast and turns the
        // switch back off.
        phone.setChecked(true);
        assertEquals("Invalid telephone number", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isChecked());
        ((TextView) form.findViewById(R.id.txtUserRegister_Cell)).setText("0821234567");
        phone.setChecked(true);
        // No values are passed, so the fields keep their text; with the phone method on and the
        // code field empty, the answer is the code error and no user is created.
        assertEquals("Invalid code.", register(form));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static Map<?, ?> user() {
        // Needs a signed-in user; getCurrentUser returns null otherwise and this throws.
        return (Map<?, ?>) value("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void registrationWithPasswordCreatesAccountAndKeepsProfile() {
        RegisterActivity form = form(true);
        // the terms page covers the form and is closed again
        form.findViewById(R.id.btn_userregister_View_Terms).performClick();
        // The last controller is the form's own; it is stopped and restarted as if the terms page
        // had covered it, and registration must still work afterwards.
        started.get(started.size() - 1).pause().stop().restart().resume();
        register(form, "new.bidder@farm.example", "0821234567", "Ann", "Botha", "secret1", "secret1");
        assertTrue(screen(form).contains("to : new.bidder@farm.example"));
        // the success screen's view rebuilt, one verification request answers once
        FragmentManager fragments = form.getSupportFragmentManager();
        Fragment success = fragments.findFragmentById(R.id.placeholderRegister);
        fragments.beginTransaction().detach(success).commitNow();
        fragments.beginTransaction().attach(success).commitNow();
        // Exactly one toast must follow one click, so a rebuilt view that answered twice makes
        // this check fail.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.btnUserRegisterSuccess_Email).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        Map<?, ?> user = user();
        assertEquals("Ann", user.get("FirstName"));
        assertEquals("Botha", user.get("LastName"));
        assertEquals("new.bidder@farm.example", user.get("Email"));
        // The cell "0821234567" is stored without its leading zero, beside the dialing code 27 of
        // the only country.
        assertEquals(map("DialingCode", "27", "PhoneNumber", "821234567"), user.get("Telephone"));
    }

    @Test
    public void registrationWithPhoneCodeCreatesAccountAndKeepsProfile() {
        RegisterActivity form = form(true);
        // Fills Email, Cell and Name only; with the phone method no password is needed.
        register(form, "sms.bidder@farm.example", "0731234567", "Ben");
        ((CompoundButton) form.findViewById(R.id.swUserRegister_EmailOrPhone)).setChecked(true);
        idle();
        // The code is read from the latest log entry under this tag, as its last six characters.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuthStub");
        String text = sms.get(sms.size() - 1).msg;
        ((TextView) form.findViewById(R.id.txtUserRegister_PhoneCode)).setText(text.substring(text.length() - 6));
        // No new values: pressing Register with the typed code finishes the phone registration.
        register(form);
        // The success screen shows dialing code and cell without the zero: 27 + 731234567.
        assertTrue(screen(form).contains("to : 27731234567"));
        Map<?, ?> user = user();
        assertEquals("Ben", user.get("FirstName"));
        assertEquals("sms.bidder@farm.example", user.get("Email"));
        assertEquals(map("DialingCode", "27", "PhoneNumber", "731234567"), user.get("Telephone"));
    }
}
