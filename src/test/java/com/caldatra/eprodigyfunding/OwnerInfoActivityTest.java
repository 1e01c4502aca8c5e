/*
 * Exercises the owner data form, which runs in new-entry or update mode depending on the
 * owner_information flag in prefs. The tests cover phone and SSN formatting while typing, and
 * validation that marks each bad field and sends nothing. They also cover a birth date that can
 * only come from the picker, the TextField setters, and read-only mode. open() stores an editable
 * application in prefs before launch because the form reads it when created; fill() then supplies
 * input that passes validation.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.caldatra.eprodigyfunding.others.view.TextField;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Owner information. */
public class OwnerInfoActivityTest extends AppTestBase {

    /**
     * Flag "0" starts an empty form that saves through filling; "1" loads saved data at launch and
     * saves through update.
     */
    private OwnerInfoActivity open(String ownerInformation) {
        prefs.setIsEditable(true);
        prefs.setAppId("1001");
        prefs.setUserId("7");
        prefs.setUserEmail("ann@example.com");
        prefs.setOwnerInformation(ownerInformation);
        return launch(OwnerInfoActivity.class);
    }

    private static void fill(OwnerInfoActivity screen) {
        type(screen, R.id.owner_1_full_name, "Ann Lee");
        type(screen, R.id.home_address, "9 Oak");
        type(screen, R.id.city, "Austin");
        type(screen, R.id.zip_code, "73301");
        type(screen, R.id.owner_phone, "5125550100");
        type(screen, R.id.social_security, "123456789");
        ((Spinner) screen.findViewById(R.id.state)).setSelection(43);
        // The picker callback takes a zero-based month, so (1990, 0, 5) is sent as 01/05/1990.
        screen.onDateSet(null, 1990, 0, 5);
    }

    @Test
    public void newOwnerDataIsFilledWithTheEmailLockedAndTheMenuToldToRefresh() throws Exception {
        OwnerInfoActivity screen = open("0");
        TextField email = screen.findViewById(R.id.email_address);
        assertEquals("ann@example.com", email.getText());
        assertFalse(email.isEnabled());
        fill(screen);
        respond("{\"status\":\"OK\"}");
        click(screen, R.id.btnSaveOwnerInfo);

        okhttp3.mockwebserver.RecordedRequest request = request();
        assertEquals("/auto/owner_info_filling", request.getPath());
        JsonObject sent = body(request);
        // Digits typed without dashes are sent formatted: 5125550100 becomes 512-555-0100 and
        // 123456789 becomes 123-45-6789.
        assertEquals("512-555-0100", sent.get("owner_phone").getAsString());
        assertEquals("123-45-6789", sent.get("owner_ssn").getAsString());
        assertEquals("01/05/1990", sent.get("owner_dob").getAsString());
        assertEquals("TX", sent.get("owner_state").getAsString());
        waitUntil(() -> "Data added successfully.".equals(toast()));
        // On success the flag becomes "1" and the result tells the menu to refresh.
        assertEquals("1", prefs.getOwnerInformation());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("needUpdateUserUIAfterOwnerInfo", false));
    }

    @Test
    public void savedDataIsLoadedAndUpdated() throws Exception {
        // The reply is queued before launch because the screen requests the saved data as soon as
        // it opens with flag "1".
        respond("{\"status\":\"OK\",\"owner_info\":{\"owner_name\":\"Ann Lee\",\"owner_address\":\"9 Oak\","
                + "\"owner_city\":\"Austin\",\"owner_zip\":\"73301\",\"owner_ssn\":\"123-45-6789\","
                + "\"owner_phone\":\"512-555-0100\",\"owner_dob\":\"01/05/1990\",\"owner_state\":\"TX\"}}");
        OwnerInfoActivity screen = open("1");
        assertEquals("/auto/get_owner_info", request().getPath());
        waitUntil(() -> "Ann Lee".equals(text(screen, R.id.owner_1_full_name)));
        assertEquals("512-555-0100", text(screen, R.id.owner_phone));
        // The stored code TX is mapped back to spinner position 43.
        assertEquals(43, ((Spinner) screen.findViewById(R.id.state)).getSelectedItemPosition());

        respond("{\"status\":\"OK\"}");
        click(screen, R.id.btnSaveOwnerInfo);
        // With saved data, the save button goes to the update endpoint rather than filling.
        assertEquals("/auto/owner_info_update", request().getPath());
    }

    @Test
    public void phoneAndSsnAreFormattedWhileTypingAndBackspaceTakesTheDash() {
        OwnerInfoActivity screen = open("0");
        EditText phone = ((TextField) screen.findViewById(R.id.owner_phone)).getEditText();
        EditText ssn = ((TextField) screen.findViewById(R.id.social_security)).getEditText();
        // The eleventh digit is refused, so the phone stops at 512-555-0100.
        for (char digit : "51255501009".toCharArray()) phone.append(String.valueOf(digit));
        assertEquals("512-555-0100", phone.getText().toString());
        for (char digit : "1234".toCharArray()) ssn.append(String.valueOf(digit));
        assertEquals("123-4", ssn.getText().toString());
        // Deleting the digit after a dash keeps the dash; deleting the dash itself also takes the
        // digit before it, so 123- becomes 12.
        ssn.getText().delete(4, 5);
        assertEquals("123-", ssn.getText().toString());
        ssn.getText().delete(3, 4);
        assertEquals("12", ssn.getText().toString());
        phone.setText("512-555-");
        // The phone behaves alike: removing the trailing dash of 512-555- leaves 512-55.
        phone.getText().delete(7, 8);
        assertEquals("512-55", phone.getText().toString());
    }

    @Test
    public void fieldsAreCheckedBeforeSaving() {
        OwnerInfoActivity screen = open("0");
        fill(screen);
        // Six phone digits, five SSN digits, four zip digits and an empty city each fail, while
        // the address stays valid; one toast and no request.
        type(screen, R.id.owner_phone, "512555");
        type(screen, R.id.social_security, "12345");
        type(screen, R.id.zip_code, "7330");
        type(screen, R.id.city, "");
        click(screen, R.id.btnSaveOwnerInfo);
        for (int id : new int[] {R.id.owner_phone, R.id.social_security, R.id.zip_code, R.id.city}) {
            assertTrue(((TextField) screen.findViewById(id)).hasError());
        }
        assertFalse(((TextField) screen.findViewById(R.id.home_address)).hasError());
        assertEquals("All fields are required.", toast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void theBirthDateComesFromThePickerAndOtherTextIsCleared() {
        OwnerInfoActivity screen = open("0");
        TextField birth = screen.findViewById(R.id.date_of_birth);
        // Typed text is not accepted: tapping the field clears it, marks an error and opens the
        // picker tagged DatePickerDialog.
        type(screen, R.id.date_of_birth, "1/5/1990");
        birth.getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", birth.getText());
        assertTrue(birth.hasError());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("DatePickerDialog"));

        // Month 11 is December, so the result fills 12/24/1990 and clears the error.
        screen.onDateSet(null, 1990, 11, 24);
        assertEquals("12/24/1990", birth.getText());
        assertFalse(birth.hasError());
    }

    @Test
    public void aFieldMadeInCodeTakesTheLayoutDefaultsAndItsSettersReachTheEditText() {
        OwnerInfoActivity screen = open("0");
        // A field built in code with no attributes still gets enabled, focusable, colorAccent
        // text.
        TextField field = new TextField(screen);
        EditText edit = field.getEditText();
        assertTrue(edit.isEnabled() && edit.isFocusable());
        assertEquals(screen.getColor(R.color.colorAccent), edit.getCurrentTextColor());
        field.setTextColor(Color.BLUE);
        assertEquals(Color.BLUE, edit.getCurrentTextColor());
        field.setTextSize(20);
        // The size is taken in sp, so the pixel size is 20 times scaledDensity.
        assertEquals(20 * screen.getResources().getDisplayMetrics().scaledDensity, edit.getTextSize(), 0.01);
        // A length limit of 5 cuts 737010 to its first five characters.
        field.setMaxLength(5);
        edit.setText("737010");
        assertEquals("73701", edit.getText().toString());
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setMaxLines(3);
        assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
        assertEquals(3, edit.getMaxLines());
        // Password display turned on and then off leaves no transformation method.
        field.setShowAsPwd(true);
        field.setShowAsPwd(false);
        assertNull(edit.getTransformationMethod());
    }

    @Test
    public void aReviewedApplicationIsReadOnly() {
        // With editing off, both the fields and the save button are disabled.
        prefs.setIsEditable(false);
        OwnerInfoActivity screen = launch(OwnerInfoActivity.class);
        assertFalse(screen.findViewById(R.id.owner_phone).isEnabled());
        assertFalse(screen.findViewById(R.id.btnSaveOwnerInfo).isEnabled());
    }
}
