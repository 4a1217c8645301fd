/*
 * Robolectric tests that drive the admission app's screens by clicking views, then reading the
 * intents the screens start and the alert dialogs they show. The first four tests follow screen
 * paths. The rest register users, parents and children and rely on a SqlServerStub started once on
 * port 1433 for the whole class. Helpers build each activity through its full lifecycle, type into
 * EditTexts, read the latest dialog and read the spendb record kept for the signed-in user. Steps
 * that query the server are wrapped so they fail if a client connection stays open.
 */
package com.dralatix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import sqlserver.SqlServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdmissionAppTest {

    /**
     * This server is shared by every test, so rows from one test remain for the next. Each test
     * therefore uses its own surname and contact number to stay clear of the duplicate checks.
     */
    private static SqlServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is fixed and bound on loopback, so if 1433 is already taken the constructor
        // throws and the whole class fails.
        server = new SqlServerStub(1433);
        // start() runs the accept loop on a daemon thread, so the JVM can still exit if stopServer
        // never runs.
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Closing the listening socket makes accept() throw, which ends the loop. The in-memory H2
        // database is closed with it, so its rows are gone.
        server.close();
    }

    // Screens and their paths

    @Test
    public void launcherIsSignInWhichOpensRegistration() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dralatix");
        LoginActivity login = open(LoginActivity.class, launch);
        login.findViewById(R.id.btimgregistration).performClick();
        assertEquals(RegistrationActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void mainMenuButtonsOpenEachScreenAndEachHasTheExitItem() {
        MainMenuActivity menu = open(MainMenuActivity.class, null);
        assertExitItem(menu);
        // The two arrays pair by index, e.g. btimglogin must open HomeActivity and
        // btimgregistration must open InformationTabActivity. Keep both arrays in the same order
        // when adding a button.
        int[] buttons = {R.id.btimglogin, R.id.btimgregistration, R.id.btimgsearch, R.id.btimginformation,
                R.id.btimgseatting, R.id.btimghelp};
        Class<?>[] screens = {HomeActivity.class, InformationTabActivity.class, SearchActivity.class,
                InformationDataActivity.class, SettingActivity.class, HelpActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = next(menu);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is built from the very intent the menu sent, so any extras it reads in
            // onCreate are the ones the button supplied.
            assertExitItem(open(screens[i].asSubclass(Activity.class), intent));
        }
    }

    @Test
    public void eachHomeButtonShowsItsDivision() {
        HomeActivity home = open(HomeActivity.class, null);
        // The buttons are the children of the layout's root view, in order. The count check stops
        // an added or removed button from shifting the pairing with pictures.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        int[] pictures = {R.drawable.detailscollege, R.drawable.detailsschool, R.drawable.detailssns,
                R.drawable.detailsvns, R.drawable.detailshostel, R.drawable.detailsadventure};
        assertEquals(pictures.length, buttons.getChildCount());
        for (int i = 0; i < pictures.length; i++) {
            buttons.getChildAt(i).performClick();
            DivisionDetailsActivity division = open(DivisionDetailsActivity.class, next(home));
            // The division shown is identified by the resource its division_id background was
            // created from, e.g. the first button must give detailscollege.
            assertEquals(pictures[i], shadowOf(division.findViewById(R.id.division_id).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void informationTabHoldsParentsThenChildren() {
        TabHost tabs = open(InformationTabActivity.class, null).getTabHost();
        // Tabs are found by their tags Tab1 and Tab2. Each tab's content must be an intent for its
        // activity, not an inline view.
        TabHost.TabSpec parents = shadowOf(tabs).getSpecByTag("Tab1");
        TabHost.TabSpec children = shadowOf(tabs).getSpecByTag("Tab2");
        assertEquals("Parents", shadowOf(parents).getIndicatorLabel());
        assertEquals(ParentsDetailsActivity.class.getName(), shadowOf(parents).getContentAsIntent().getComponent().getClassName());
        assertEquals("Children", shadowOf(children).getIndicatorLabel());
        assertEquals(ChildDetailsActivity.class.getName(), shadowOf(children).getContentAsIntent().getComponent().getClassName());
    }

    // Jobs on the server

    @Test
    public void registrationRefusesDuplicatesAndBlankFields() {
        // The first registration shows the success dialog, starts the main menu and finishes the
        // form. spendb then holds the surname as username but no password, matching the dialog's
        // promise that the password comes later.
        RegistrationActivity registration = register("Patel", "Ravi", "Kumar", "9800000001");
        assertEquals("Registration successfully done...! Your Password will be send on your number soon", lastMessage());
        assertEquals(MainMenuActivity.class.getName(), next(registration).getComponent().getClassName());
        assertTrue(registration.isFinishing());
        assertEquals("Patel", signedIn(registration, "username"));
        assertNull(signedIn(registration, "password"));
        // The same surname, name and father's name with a different contact still counts as a
        // duplicate, so the check does not rest on the contact number alone. The form stays open.
        assertFalse(register("Patel", "Ravi", "Kumar", "9800000009").isFinishing());
        assertEquals("Duplicate Entery Found...!", lastMessage());
        // A single space in the father's name is treated as blank, so whitespace-only fields are
        // refused even though the contact repeats the first registration.
        assertFalse(register("Patel", "Ravi", " ", "9800000001").isFinishing());
        assertEquals("Please Fill Blank Fields for Continue....!", lastMessage());
    }

    @Test
    public void signInKeepsTheUserInSpendbAndTheMainMenuGreetsThem() {
        register("Shah", "Mira", "Anil", "9800000002");
        // At first sign-in the password is the contact number given at registration.
        LoginActivity login = signIn("Shah", "9800000002");
        MainMenuActivity menu = open(MainMenuActivity.class, next(login));
        assertEquals("Shah", signedIn(login, "username"));
        assertNull(signedIn(login, "password"));
        // The greeting is "Hi..." followed by the given name (Mira), not the username Shah.
        assertEquals("Hi...Mira", ((TextView) menu.findViewById(R.id.textUser_id)).getText().toString());
        // Only the last digit differs from the right password.
        signIn("Shah", "9800000003");
        assertEquals("Invalid Username or Password...!", lastMessage());
    }

    @Test
    public void logoutEmptiesSpendbAndReturnsToSignIn() {
        register("Nair", "Asha", "Mohan", "9800000004");
        MainMenuActivity menu = open(MainMenuActivity.class, next(signIn("Nair", "9800000004")));
        menu.findViewById(R.id.btimglogout).performClick();
        assertEquals(LoginActivity.class.getName(), next(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // After logout the table in spendb has no row, so signedIn returns null.
        assertNull(signedIn(menu, "username"));
    }

    @Test
    public void passwordChangeNeedsAMatchingConfirmationThenTheNewPasswordSignsIn() {
        register("Desai", "Om", "Raj", "9800000005");
        // No sign-in is needed: the username and old password (the registered contact number) are
        // typed into this form.
        SettingActivity setting = open(SettingActivity.class, null);
        type(setting, R.id.editChangeUsername, "Desai");
        type(setting, R.id.editChangeOldPassword, "9800000005");
        type(setting, R.id.editChangeNewPassword, "river42");
        // A confirmation of river43 against a new password of river42 is refused first, then the
        // same form is resubmitted with a matching confirmation.
        type(setting, R.id.editChangeConfirmPassword, "river43");
        setting.findViewById(R.id.imgChangePassBt).performClick();
        assertEquals("Password and Confirm Password not match...!", lastMessage());
        type(setting, R.id.editChangeConfirmPassword, "river42");
        setting.findViewById(R.id.imgChangePassBt).performClick();
        assertEquals("Password Change successfully...!", lastMessage());
        assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
        // Reaching the main menu with river42 shows that the change was stored on the server, not
        // merely accepted by the form.
        assertEquals(MainMenuActivity.class.getName(), next(signIn("Desai", "river42")).getComponent().getClassName());
    }

    @Test
    public void parentsRegistrationShowsTheNewParentsIdOnce() {
        ParentsDetailsActivity parents = fillParents("Joshi");
        String id = submitParents(parents);
        // The ID is the last word of the dialog and must be all digits. The message itself is the
        // assertion text, so a failure shows it.
        assertTrue(id, id.matches("\\d+"));
        // Submitting the same filled form again must hit the duplicate check, so no second ID is
        // issued.
        parents.findViewById(R.id.imgChildSubmit).performClick();
        assertEquals("Duplicate Entery Found...!", lastMessage());
    }

    @Test
    public void childIsRegisteredUnderTheLookedUpParentsIdOnce() {
        String id = registerParents("Mehta");
        ChildDetailsActivity lookup = open(ChildDetailsActivity.class, null);
        type(lookup, R.id.editParentsID, id);
        // The lookup queries the server, so it is wrapped to make sure its connection is closed
        // again.
        closesItsConnections(() -> lookup.findViewById(R.id.imgChildSubmit).performClick());
        Intent intent = next(lookup);
        // The Parents ID found by the lookup travels on to child registration as the p_id extra.
        assertEquals(id, intent.getStringExtra("p_id"));
        type(lookup, R.id.editParentsID, "999999");
        lookup.findViewById(R.id.imgChildSubmit).performClick();
        // 999999 must never be an issued ID. An unknown ID starts no screen and only shows the
        // dialog.
        assertNull(next(lookup));
        assertEquals("No Record Found...!", lastMessage());
        // The child form is opened with the intent the successful lookup produced, and its surname
        // must already be the parents' surname.
        ChildDataActivity child = open(ChildDataActivity.class, intent);
        assertEquals("Mehta", ((EditText) child.findViewById(R.id.editSurname)).getText().toString());
        type(child, R.id.editName, "Anya");
        type(child, R.id.editFname, "Vikram");
        child.findViewById(R.id.imgChildSubmit).performClick();
        assertEquals("Child Registration successfully done...!", lastMessage());
        child.findViewById(R.id.imgChildSubmit).performClick();
        assertEquals("Duplicate Entery Found...!", lastMessage());
        // An emptied name gives the blank-field message even straight after a duplicate.
        type(child, R.id.editName, "");
        child.findViewById(R.id.imgChildSubmit).performClick();
        assertEquals("Please Fill Blank Fields for Continue....!", lastMessage());
    }

    @Test
    public void searchShowsTheParentsRecordOrNoRecord() {
        String id = registerParents("Iyer");
        SearchActivity search = open(SearchActivity.class, null);
        type(search, R.id.editParentsID, id);
        search.findViewById(R.id.btsearch).performClick();
        Intent selected = next(search);
        DetailsParentsViewActivity parents = closesItsConnections(() -> open(DetailsParentsViewActivity.class, selected));
        // Each value is prefixed with ": ". The name joins surname, name and father's name with
        // spaces, as fillParents typed them.
        assertEquals(": " + id, text(parents, R.id.text_id_1));
        assertEquals(": Iyer Sunil Prakash", text(parents, R.id.text_name_1));
        assertEquals(": Male", text(parents, R.id.text_gender_1));
        assertEquals(": Teacher", text(parents, R.id.text_occupation_1));
        assertEquals(": iyer@example.com", text(parents, R.id.text_email_1));
        // A hand-built intent is enough here, since the screen needs only the selected extra.
        open(DetailsParentsViewActivity.class, new Intent().putExtra("selected", "999999"));
        assertEquals("No Record Found...!", lastMessage());
    }

    @Test
    public void viewChildrenListsThatParentsChildren() {
        String id = registerParents("Rao");
        // This opens the child form directly with the sname and p_id extras that the lookup would
        // supply, skipping ChildDetailsActivity.
        ChildDataActivity child = open(ChildDataActivity.class, new Intent().putExtra("sname", "Rao").putExtra("p_id", id));
        type(child, R.id.editName, "Dev");
        type(child, R.id.editFname, "Sunil");
        child.findViewById(R.id.imgChildSubmit).performClick();
        DetailsParentsViewActivity parents = open(DetailsParentsViewActivity.class, new Intent().putExtra("selected", id));
        parents.findViewById(R.id.btviewchaild).performClick();
        Intent children = next(parents);
        LinearLayout rows = (LinearLayout) closesItsConnections(() -> open(DetailsChildActivity.class, children)).findViewById(R.id.child_viewdetails_main);
        // The parents have exactly one child here, which gives seven rows, with the name line at
        // index 1 and the gender line at index 2. Gender shows Male although the test never sets
        // it.
        assertEquals(7, rows.getChildCount());
        assertEquals("Name  : Rao Dev Sunil", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("Gender  : Male", ((TextView) rows.getChildAt(2)).getText().toString());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the views exist when this
        // returns. A null intent gives the activity a default one.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Each call consumes one started intent and returns null when none is left, so every check
        // reads a fresh intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    private static String lastMessage() {
        // Dialogs shown earlier remain, so a step that shows no dialog leaves the previous message
        // here. If no dialog has been shown at all, this fails.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertExitItem(Activity activity) {
        // The options are inflated into a fresh menu and only the title is checked. The item is
        // never clicked, because that would call System.exit.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Exit", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    /** A column of the record that spendb keeps for the signed-in user, or null when it is empty. */
    private static String signedIn(Activity activity, String column) {
        // openOrCreateDatabase creates spendb empty if the app never made it, in which case the
        // query fails on the missing table.
        try (Cursor cursor = activity.openOrCreateDatabase("spendb", 0, null).rawQuery("select " + column + " from tlb_admission_registration", null)) {
            // Only the first row is read, so the table is expected to hold at most the signed-in
            // user.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static RegistrationActivity register(String surname, String name, String fatherName, String contact) {
        RegistrationActivity registration = open(RegistrationActivity.class, null);
        type(registration, R.id.login_username, surname);
        type(registration, R.id.login_password, name);
        type(registration, R.id.editFatherName, fatherName);
        type(registration, R.id.editEmailID, surname.toLowerCase() + "@example.com");
        type(registration, R.id.editPhNo, contact);
        registration.findViewById(R.id.btimglogin).performClick();
        return registration;
    }

    private static LoginActivity signIn(String username, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.btimglogin).performClick();
        return login;
    }

    /** Runs a step and checks that the server connections it opened are closed again. */
    private static <T> T closesItsConnections(Supplier<T> step) {
        // A step passes when the number of tds-client threads drops back to its starting count.
        // The loop polls up to 50 times, 100 ms apart, so a leaked connection fails after about 5
        // seconds.
        long before = serverConnections();
        T result = step.get();
        for (int wait = 0; wait < 50 && serverConnections() > before; wait++) {
            LockSupport.parkNanos(100_000_000);
        }
        assertTrue("server connections left open", serverConnections() <= before);
        return result;
    }

    private static long serverConnections() {
        // The stub runs each accepted connection on its own thread named tds-client, so this count
        // equals the open connections.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("tds-client")).count();
    }

    /** Registers parents with this surname and returns the Parents ID from the dialog. */
    private static String registerParents(String surname) {
        return submitParents(fillParents(surname));
    }

    private static ParentsDetailsActivity fillParents(String surname) {
        ParentsDetailsActivity parents = open(ParentsDetailsActivity.class, null);
        // fields and values pair by index, which is why the view screen shows the name as
        // "<surname> Sunil Prakash", occupation Teacher and a surname-based email.
        int[] fields = {R.id.editSurname, R.id.editName, R.id.editFname, R.id.editOccupation, R.id.editAddress,
                R.id.editCity, R.id.editTaluka, R.id.editDistrict, R.id.editPincode, R.id.editContact, R.id.editEmail};
        String[] values = {surname, "Sunil", "Prakash", "Teacher", "12 Lake Road", "Pune", "Haveli", "Pune",
                "411001", "9800000100", surname.toLowerCase() + "@example.com"};
        for (int i = 0; i < fields.length; i++) {
            type(parents, fields[i], values[i]);
        }
        return parents;
    }

    private static String submitParents(ParentsDetailsActivity parents) {
        closesItsConnections(() -> parents.findViewById(R.id.imgChildSubmit).performClick());
        String message = lastMessage();
        // Takes the text after the last space, e.g. a message ending in " 17" gives "17". The rest
        // of the wording is not checked.
        return message.substring(message.lastIndexOf(' ') + 1);
    }
}
