/*
 * Exercises the UserActivity screens a user reaches by tapping the user button in MainActivity's
 * toolbar: e-mail and SMS sign-in, account creation, password reset, profile, verification
 * requests, profile editing, ID document upload and linking sign-in methods. Before each test no
 * one is signed in and one country is in the database. openUser sets current, which click, type,
 * select and save then act on, so those helpers only work after it. Every activity goes through
 * start, which records its controller for closeActivities to destroy. Dialog helpers read the
 * latest dialog, and SMS codes come from the latest log entry under the FirebaseAuthStub tag.
 * Results are checked through toasts, screen text and the users record.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;

import cysarel.com.sgbauction.model.Country;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.UserActivity;
import layout.user.ImageViewFragment;
import layout.user.UserDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 18 to 26, run from UserActivity: sign-in, sign-up, password reset, SMS, profile, edit, ID document, sign-in methods, verification. */
public class UserActivityTest extends AppTest {

    /**
     * Each controller built by start; closeActivities destroys them and empties the list.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The activity the view helpers search; set only by openUser.
     */
    private Activity current;

    @Before
    public void signedOut() {
        // Each test starts signed out even if an earlier one left a user; idle lets the sign-out
        // settle.
        SecurityService.getInstance().SignOut();
        idle();
        // Gives the dial-code and country spinners one entry, South Africa with code 27.
        put("common/countries/za", map("Code", "ZA", "Description", "South Africa", "DiallingCode", "27", "FlagUrl", ""));
    }

    @After
    public void closeActivities() {
        // Takes each activity all the way to destroy. Clearing the list lets
        // smsSignInWithCodeFromLog call this midway without the @After run closing the same
        // controllers a second time.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup brings the activity to resumed, and idle runs queued callbacks before it is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Starts MainActivity after the first start and taps its user button, as a user opens UserActivity. */
    private UserActivity openUser() {
        // With the first-start flag cleared, MainActivity does not divert to the welcome screen.
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The user button's started intent is checked to target UserActivity before it is built
        // from that intent.
        main.findViewById(R.id.imgToolbar_user).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        return (UserActivity) (current = start(UserActivity.class, intent));
    }

    private String signUp(String email, String password) {
        // A successful sign-up leaves the new user signed in; idle waits for the asynchronous
        // creation so getCurrentUser is not null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** An account that exists, nobody signed in. */
    private void account(String email) {
        signUp(email, "secret1");
        // Leaves the account in place but signs out, so a test can sign in to it through the
        // screens.
        SecurityService.getInstance().SignOut();
    }

    private String signUp(String name, String email, String phone) {
        // The password "pw" is never used to sign in; the profile is written directly, with the
        // phone number given without a leading zero.
        String uid = signUp(email, "pw");
        put("users/" + uid, map("FirstName", name, "LastName", "Doe", "Email", email, "State", "pending",
                "Telephone", map("DialingCode", "27", "PhoneNumber", phone)));
        return uid;
    }

    private void click(int id) {
        // Idle after the click so toasts, dialogs and database writes it causes exist before the
        // next assertion.
        current.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) { ((EditText) current.findViewById(id)).setText(text); }

    private void select(int id, String label) {
        Spinner spinner = current.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Country items are matched on their description and other items on their own value.
            // Every position is checked, so the last match wins, and with no match the selection
            // stays as it was.
            if (label.equals(item instanceof Country ? ((Country) item).getDescription() : item)) spinner.setSelection(i);
        }
    }

    private void save() {
        ((Toolbar) current.findViewById(R.id.toolbarUserActivity)).getMenu().performIdentifierAction(R.id.miUserDetails_Save, 0);
        idle();
    }

    private static void touch(View view) {
        // Sends a single ACTION_DOWN at (0,0) rather than a click, then idles so the dialog or
        // toast it leads to is present.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Throws if no dialog has been shown yet.
     */
    private static String dialogText() { return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()); }

    /** Presses a button of the latest dialog, first typing text into its input box when given. */
    private static void answer(int button, String text) {
        // The input box is taken to be the last child of the dialog's dialogContent group.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ViewGroup content = dialog.findViewById(R.id.dialogContent);
            ((EditText) content.getChildAt(content.getChildCount() - 1)).setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuthStub");
        String msg = logs.get(logs.size() - 1).msg;
        // Takes the code as the last six characters of the most recent message under the
        // FirebaseAuthStub tag.
        return msg.substring(msg.length() - 6);
    }

    /**
     * open and close are epoch milliseconds; the auction date and bidding open share open, and
     * every closing time is close.
     */
    private static Map<String, Object> auction(String name, long open, long close) {
        return map("Name", name, "Description", "", "Type", "auction", "AuctionImageUrl", "", "TermsAndConditionsUrl", "",
                "AuctionDate", open, "OpenBiddingTime", open, "CloseBiddingTime", close, "FirstLotClosingTime", close,
                "LastLotClosingTime", close, "BidMinIncrement", 1000, "BidWarningPercentage", 50, "HasOnlineBidding", true, "IsBiddingActive", true);
    }

    @Test
    public void emailSignInReturnsToAuctionsSignedIn() {
        account("ann@in.test");
        UserActivity user = openUser();
        click(R.id.btnUserLogin_UseEmail);
        type(R.id.txtUserLogin_Email, "ann@in.test");
        type(R.id.txtUserRegister_Password, "secret1");
        click(R.id.btnUserLogin_SignIn);
        // A successful sign-in finishes UserActivity and starts MainActivity, whose user icon is
        // then built from the signed-in drawable.
        assertTrue(user.isFinishing());
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        ImageButton icon = main.findViewById(R.id.imgToolbar_user);
        assertEquals(R.drawable.user_signed_in, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emailSignInErrorsShowTheirMessages() {
        account("bea@in.test");
        openUser();
        click(R.id.btnUserLogin_UseEmail);
        // Checks run in order: an empty e-mail is reported first, then a missing password, then
        // the wrong password.
        click(R.id.btnUserLogin_SignIn);
        assertEquals("Please enter an email", toast());
        type(R.id.txtUserLogin_Email, "bea@in.test");
        click(R.id.btnUserLogin_SignIn);
        assertEquals("Please enter an password", toast());
        type(R.id.txtUserRegister_Password, "wrong");
        click(R.id.btnUserLogin_SignIn);
        assertEquals("Sign in failed. The password is invalid.", toast());
        // The failed sign-in leaves no user signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void unknownEmailCreatesAccountAfterYes() {
        UserActivity user = openUser();
        click(R.id.btnUserLogin_UseEmail);
        type(R.id.txtUserLogin_Email, "cal@up.test");
        type(R.id.txtUserRegister_Password, "secret2");
        click(R.id.btnUserLogin_SignIn);
        // An unknown e-mail does not sign in; a dialog offers to create the account, and no user
        // exists until it is accepted.
        assertTrue(dialogText().contains("would you like it to be created?"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        answer(DialogInterface.BUTTON_POSITIVE, null);
        // Accepting creates the account with the password provider and shows the success screen
        // for that address.
        assertTrue(SecurityService.getInstance().getIsProviderUsed("password"));
        String shown = screen(user);
        assertTrue(shown, shown.contains("Registration successful") && shown.contains("to : cal@up.test"));
        // back on the sign-in screen, whose view is rebuilt, one reset request answers once
        user.onBackPressed();
        click(R.id.btnUserLogin_UseEmail);
        int toasts = ShadowToast.shownToastCount();
        click(R.id.btnUserLogin_ForgotPassword);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void passwordResetAnswersKnownAndUnknownEmail() {
        account("dee@reset.test");
        openUser();
        click(R.id.btnUserLogin_UseEmail);
        click(R.id.btnUserLogin_ForgotPassword);
        assertEquals("Please enter an email", toast());
        type(R.id.txtUserLogin_Email, "nobody@reset.test");
        click(R.id.btnUserLogin_ForgotPassword);
        // An unknown address and a known address give different answers.
        assertTrue(toast().startsWith("We can't find a user"));
        type(R.id.txtUserLogin_Email, "dee@reset.test");
        click(R.id.btnUserLogin_ForgotPassword);
        assertTrue(toast().startsWith("An email has been sent"));
        // After a reset mail is sent, the e-mail field is emptied.
        assertEquals("", ((EditText) current.findViewById(R.id.txtUserLogin_Email)).getText().toString());
    }

    /** The first SMS sign-in of a number creates the account; a later one signs in, without the explanation. */
    @Test
    public void smsSignInWithCodeFromLog() {
        UserActivity user = openUser();
        click(R.id.btnUserLogin_UsePhone);
        // The first phone sign-in explains SMS login in a dialog, which is dismissed here.
        assertTrue(dialogText().contains("SMS Login"));
        answer(DialogInterface.BUTTON_NEGATIVE, null);
        select(R.id.spUserLogin_DialCodes, "South Africa");
        type(R.id.txtUserLogin_Phone, "0825550101");
        click(R.id.btnUserLogin_SignIn);
        assertTrue(toast().startsWith("We've SMS'd you a code"));
        // The number is sent with the dialing code and without the leading zero: "0825550101"
        // becomes +27825550101.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuthStub").get(0).msg.startsWith("SMS to +27825550101"));
        type(R.id.txtUserLogin_PhoneCode, "x");
        // A wrong code is rejected and shows its own message.
        click(R.id.btnUserLogin_SignIn);
        assertEquals("Sign in failed. The SMS verification code is invalid.", toast());
        type(R.id.txtUserLogin_PhoneCode, smsCode());
        click(R.id.btnUserLogin_SignIn);
        assertTrue(screen(user).contains("Registration successful"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The new account's Telephone record keeps code and number apart.
        assertEquals(map("DialingCode", "27", "PhoneNumber", "825550101"), value("users/" + uid + "/Telephone"));
        assertTrue(screen(user).contains("to : 27825550101"));

        // Signs out and destroys the activities; the phone account stays for the second sign-in
        // below.
        SecurityService.getInstance().SignOut();
        closeActivities();
        // The dialog count before and after tapping the phone option must be equal, so the
        // explanation is not shown again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        user = openUser();
        click(R.id.btnUserLogin_UsePhone);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(R.id.txtUserLogin_Phone, "0825550101");
        click(R.id.btnUserLogin_SignIn);
        type(R.id.txtUserLogin_PhoneCode, smsCode());
        click(R.id.btnUserLogin_SignIn);
        // Signing in to the existing number returns to MainActivity instead of showing the success
        // screen.
        assertTrue(user.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SecurityService.getInstance().getIsProviderUsed("phone"));
    }

    @Test
    public void profileShowsUserAndAuctionsAndSignsOut() {
        long now = System.currentTimeMillis();
        // a1 opened one hour (3600000 ms) ago and closes in one hour, so it is current; a2 opened
        // 25 hours (90000000 ms) ago and closed 24 hours (86400000 ms) ago, so it is past.
        put("auctionsPublished/a1", auction("Spring Sale", now - 3600000L, now + 3600000L));
        put("auctionsPublished/a2", auction("Winter Sale", now - 90000000L, now - 86400000L));
        String uid = signUp("bo@profile.test", "pw");
        put("users/" + uid, map("FirstName", "Bo", "LastName", "Smith", "Email", "bo@profile.test", "State", "verified",
                "Telephone", map("DialingCode", "27", "PhoneNumber", "821234567"),
                "Verification", map("Method", "email", "State", "verified"), "Auctions", map("a1", 17L)));
        UserActivity user = openUser();
        String shown = screen(user);
        for (String s : new String[] {"Bo Smith", "bo@profile.test", "+27821234567", "PROFILE VERIFIED", "Spring Sale", "#17"})
            assertTrue(shown, shown.contains(s));
        assertFalse(shown, shown.contains("Winter Sale"));
        // The past-auctions tab swaps the list: Winter Sale shows and Spring Sale is gone.
        click(R.id.rbUserProfile_PastAuctions);
        shown = screen(user);
        assertTrue(shown, shown.contains("Winter Sale") && !shown.contains("Spring Sale"));
        // Signing out clears the FirebaseAuth user and SecurityService.mLoggedInUser, and closes
        // the screen.
        click(R.id.btnUserProfile_SignOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SecurityService.getInstance().mLoggedInUser);
        assertTrue(user.isFinishing());
    }

    @Test
    public void verificationByEmailOrSmsIsRequested() {
        String uid = signUp("vi@verify.test", "pw");
        put("users/" + uid, map("FirstName", "Vi", "LastName", "Lee", "Email", "vi@verify.test", "State", "pending"));
        UserActivity user = openUser();
        // Opening Edit and going back must bring back the profile with its pending state.
        click(R.id.btnUserProfile_Edit);
        user.onBackPressed();
        assertTrue(screen(user).contains("PROFILE PENDING"));
        // The SMS request without a phone number must show exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.btnUserProfile_ResendSMS);
        assertEquals("Please capture a cell phone number in your profile.", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        click(R.id.btnUserProfile_ResendEmail);
        assertEquals("Verification sent.", toast());
        // An e-mail request writes Verification with Method "email" and State "requested".
        Map<?, ?> v = (Map<?, ?>) value("users/" + uid + "/Verification");
        assertEquals("email", v.get("Method"));
        assertEquals("requested", v.get("State"));
        // The phone number is written straight to the database, and the next SMS request finds it
        // without reopening the screen.
        put("users/" + uid + "/Telephone", map("DialingCode", "27", "PhoneNumber", "821234567"));
        click(R.id.btnUserProfile_ResendSMS);
        assertEquals("Verification sent.", toast());
        assertEquals("mobile", value("users/" + uid + "/Verification/Method"));
    }

    @Test
    public void editProfileSavesEveryField() {
        // A second country, so dial code and country can be changed to Namibia (264).
        put("common/countries/na", map("Code", "NA", "Description", "Namibia", "DiallingCode", "264", "FlagUrl", ""));
        String uid = signUp("cy@edit.test", "pw");
        put("users/" + uid, map("FirstName", "Cy", "LastName", "Old", "Email", "cy@edit.test", "State", "pending"));
        UserActivity user = openUser();
        click(R.id.btnUserProfile_Edit);
        int[] fields = {R.id.txtUserDetails_Name, R.id.txtUserDetails_LastName, R.id.txtUserDetails_KnownAs, R.id.txtUserDetails_CompanyName,
                R.id.txtUserDetails_VatNumber, R.id.txtUserDetails_AddressLine1, R.id.txtUserDetails_AddressLine2, R.id.txtUserDetails_City,
                R.id.txtUserDetails_Region, R.id.txtUserDetails_Cell};
        // keys has one entry fewer than fields and values; the tenth value, the cell, is checked
        // through Telephone instead of a key.
        String[] keys = {"FirstName", "LastName", "KnownAs", "CompanyName", "VatNumber", "AddressLine1", "AddressLine2", "City", "Region"};
        String[] values = {"Cy", "New", "C", "Game Co", "VAT1", "1 Road", "Box 2", "Windhoek", "Khomas", "0811234567"};
        for (int i = 0; i < fields.length; i++) type(fields[i], values[i]);
        select(R.id.spUserDetails_DialCodes, "Namibia");
        select(R.id.spUserDetails_Country, "Namibia");
        select(R.id.spUserDetails_BusinessType, "Game Breeder");
        save();
        Map<?, ?> u = (Map<?, ?>) value("users/" + uid);
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], u.get(keys[i]));
        // "0811234567" is saved as "811234567" under the selected dialing code 264.
        assertEquals(map("DialingCode", "264", "PhoneNumber", "811234567"), u.get("Telephone"));
        assertEquals("Namibia", u.get("Country"));
        assertEquals("Game Breeder", u.get("BusinessType"));
        String shown = screen(user);
        assertTrue(shown, shown.contains("Cy New") && shown.contains("+264811234567"));
    }

    @Test
    public void editProfileChecksAnswerWithTheirMessages() {
        // A country whose dialling code is empty, so selecting it triggers the dialing code
        // message.
        put("common/countries/aa", map("Code", "", "Description", "Nowhere", "DiallingCode", "", "FlagUrl", ""));
        String uid = signUp("Di", "di@edit.test", "821234567");
        openUser();
        click(R.id.btnUserProfile_Edit);
        type(R.id.txtUserDetails_Email, "");
        // Each save fails on one check: e-mail, then dial code, then cell, then name.
        save();
        assertEquals("Email is required", toast());
        type(R.id.txtUserDetails_Email, "di@new.test");
        select(R.id.spUserDetails_DialCodes, "Nowhere");
        save();
        assertEquals("Please select a dialing code.", toast());
        select(R.id.spUserDetails_DialCodes, "South Africa");
        type(R.id.txtUserDetails_Cell, "08212");
        save();
        assertEquals("Cell is required or in an invalid format.", toast());
        type(R.id.txtUserDetails_Cell, "0821234567");
        type(R.id.txtUserDetails_Name, "");
        save();
        assertEquals("Name is required", toast());
        // No save got through, so the stored e-mail is still the original.
        assertEquals("di@edit.test", value("users/" + uid + "/Email"));
    }

    @Test
    public void idDocumentUploadsFromCameraOpensAndDeletes() throws Exception {
        String uid = signUp("Ida", "ida@doc.test", "821234567");
        UserActivity user = openUser();
        click(R.id.btnUserProfile_Edit);
        // Permissions are granted before the upload button is pressed, so the click starts the
        // camera intent checked next.
        shadowOf(user.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.btnUserDetails_UploadId);
        Intent camera = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The fragment shown exposes the file the camera should write; a 40 x 30 JPEG is saved
        // there as a camera app would.
        File photo = ((UserDetailsFragment) shown(user)).getCameraFile();
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the camera request, which uploads the file.
        shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        String path = "users/" + uid + "/Identity/ID.jpg";
        // The storage root is the sgbauction.storage property, or else sgbauction-storage under
        // java.io.tmpdir; the stored file's path mirrors the database path.
        File stored = new File(System.getProperty("sgbauction.storage", new File(System.getProperty("java.io.tmpdir"), "sgbauction-storage").getPath()), path);
        assertTrue(stored.isFile());
        String url = Uri.fromFile(stored).toString();
        // The document record holds the file URI of the stored copy.
        assertEquals(url, value("users/" + uid + "/Documents/Identity/OriginalUrl"));
        assertTrue(screen(user).contains("Uploaded: "));
        click(R.id.btnUserDetails_ViewDocument);
        // Viewing replaces the placeholder with an image fragment that gets the same URL as its
        // imageUrl argument.
        Fragment view = user.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        assertTrue(view instanceof ImageViewFragment);
        assertEquals(url, view.getArguments().getString("imageUrl"));
        ImageView image = user.findViewById(R.id.imgImageView);
        // Polls at most 200 times at 20 ms, about four seconds, while the progress indicator is
        // visible.
        for (int i = 0; i < 200 && user.findViewById(R.id.imgImageView_progress).getVisibility() == View.VISIBLE; i++) { Thread.sleep(20); idle(); }
        // Glide crops the uploaded picture to the view; the placeholder left by a failed load is 32 x 32
        Drawable shown = image.getDrawable();
        assertEquals(image.getWidth() + "x" + image.getHeight(), shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
        // After going back from the image, deleting removes both the database node and the stored
        // file.
        user.onBackPressed();
        idle();
        click(R.id.btnUserDetails_DeleteDocument);
        assertNull(value("users/" + uid + "/Documents/Identity"));
        assertFalse(stored.exists());
    }

    @Test
    public void linkAndUnlinkSignInMethods() {
        // The account was made with e-mail and password, so only the e-mail switch starts on.
        signUp("Li", "li@link.test", "835550102");
        UserActivity user = openUser();
        click(R.id.btnUserProfile_Edit);
        Switch email = user.findViewById(R.id.swUserDetails_UserEmail);
        Switch phone = user.findViewById(R.id.swUserDetails_UserPhone);
        assertTrue(email.isChecked() && !phone.isChecked());
        touch(phone);
        // Linking the phone asks for the SMS code in a dialog.
        answer(DialogInterface.BUTTON_POSITIVE, smsCode());
        assertEquals("Phone number linked, you can now use it to login.", toast());
        assertTrue(phone.isChecked());
        touch(email);
        assertEquals("Email removed from login.", toast());
        assertFalse(email.isChecked());
        // With e-mail already removed, the phone is the last method; it cannot be removed and
        // stays on.
        touch(phone);
        assertEquals("You need at least one login method.", toast());
        assertTrue(phone.isChecked());
        touch(email);
        // Relinking e-mail asks for a password in the dialog.
        answer(DialogInterface.BUTTON_POSITIVE, "newpass");
        assertEquals("Email linked, you can now use it to login.", toast());
        assertTrue(email.isChecked() && phone.isChecked());
        // leaving the screen before the unlink answers
        email.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        user.onBackPressed();
        idle();
        // Even though the screen was left first, the password provider ends up unlinked.
        assertFalse(SecurityService.getInstance().getIsProviderUsed("password"));
    }
}
