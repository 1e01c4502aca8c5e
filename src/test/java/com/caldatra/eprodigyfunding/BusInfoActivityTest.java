/*
 * Tests the business information screen against the mock backend. The step key decides the
 * endpoint: "0" sends business_information_fill on save, while "1" loads saved data from
 * get_business_info when the screen opens and later sends business_information_update. open makes
 * the form editable and sets a user id, and fill types the name, address, city, zip and tax id
 * fields but leaves the state spinner to each test. A reply whose app id is "0" counts as a failed
 * save.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.caldatra.eprodigyfunding.others.view.TextField;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Business information. */
public class BusInfoActivityTest extends AppTestBase {

    /**
     * A reply for a saved application; its values are expected in the form fields, with
     * business_state "TX" selecting spinner position 43.
     */
    private static final String SAVED = "{\"status\":\"OK\",\"business_info\":{\"business_name\":\"Ann Co\","
            + "\"corporate_name\":\"Ann\",\"business_address\":\"1 Main\",\"business_zip\":\"73301\","
            + "\"business_city\":\"Austin\",\"federal_tax_id\":\"123456789\",\"business_state\":\"TX\"}}";

    private BusInfoActivity open() {
        // Editable makes the inputs usable, and the user id comes back as the uid field of the
        // fill request.
        prefs.setIsEditable(true);
        prefs.setUserId("7");
        return launch(BusInfoActivity.class);
    }

    private static void fill(BusInfoActivity screen, String zip, String taxId) {
        type(screen, R.id.legal_business_name, "Ann Co");
        type(screen, R.id.dba, "Ann");
        type(screen, R.id.business_address, "1 Main");
        type(screen, R.id.city, "Austin");
        type(screen, R.id.zip_code, zip);
        type(screen, R.id.federal_tax_id, taxId);
    }

    @Test
    public void aNewApplicationIsFilledAndTheMenuToldToRefresh() throws Exception {
        prefs.setAppId("0");
        prefs.setBusinessInformation("0");
        BusInfoActivity screen = open();
        fill(screen, "73301", "123456789");
        ((Spinner) screen.findViewById(R.id.state)).setSelection(43);
        respond("{\"status\":\"OK\",\"app_id\":\"1001\"}");
        click(screen, R.id.btnSaveBusInfo);

        okhttp3.mockwebserver.RecordedRequest request = request();
        assertEquals("/auto/business_information_fill", request.getPath());
        JsonObject sent = body(request);
        assertEquals("7", sent.get("uid").getAsString());
        assertEquals("TX", sent.get("business_state").getAsString());
        assertEquals("123456789", sent.get("federal_tax_id").getAsString());
        // The toast comes from the reply's callback, so the test waits for it instead of asserting
        // at once.
        waitUntil(() -> "Data added successfully.".equals(toast()));
        // After a successful save, the reply's app id is stored and the step key moves from "0" to
        // "1". The OK result with needUpdateUserUIAfterBusInfo tells the menu to refresh.
        assertEquals("1001", prefs.getAppId());
        assertEquals("1", prefs.getBusinessInformation());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("needUpdateUserUIAfterBusInfo", false));
    }

    @Test
    public void savedDataIsLoadedAndUpdated() throws Exception {
        prefs.setAppId("1001");
        prefs.setBusinessInformation("1");
        // Queued before launch, because the screen requests the saved data while it is being
        // created.
        respond(SAVED);
        BusInfoActivity screen = open();
        assertEquals("/auto/get_business_info", request().getPath());
        // The reply arrives on a callback, so the test waits until the name field is filled.
        waitUntil(() -> "Ann Co".equals(text(screen, R.id.legal_business_name)));
        assertEquals("123456789", text(screen, R.id.federal_tax_id));
        // The loaded state "TX" selects position 43, the same index that the fill test picks.
        assertEquals(43, ((Spinner) screen.findViewById(R.id.state)).getSelectedItemPosition());

        respond("{\"status\":\"OK\",\"app_id\":\"1001\"}");
        click(screen, R.id.btnSaveBusInfo);
        assertEquals("/auto/business_information_update", request().getPath());
    }

    @Test
    public void zipTaxIdAndStateAreCheckedBeforeSaving() {
        prefs.setBusinessInformation("0");
        BusInfoActivity screen = open();
        TextField zip = screen.findViewById(R.id.zip_code);
        TextField taxId = screen.findViewById(R.id.federal_tax_id);
        assertEquals("Zip code", zip.getHint());

        // Four zip digits and eight tax id digits are too short, so both fields show errors, the
        // required-fields toast appears and nothing is sent.
        fill(screen, "7330", "12345678");
        click(screen, R.id.btnSaveBusInfo);
        assertTrue(zip.hasError());
        assertTrue(taxId.hasError());
        assertEquals("All fields are required.", toast());

        // The fields cap their input, so six zip digits keep five and ten tax id digits keep nine,
        // and these now pass the check.
        fill(screen, "733015", "1234567890");
        assertEquals("73301", zip.getText());
        assertEquals("123456789", taxId.getText());
        click(screen, R.id.btnSaveBusInfo);
        assertFalse(zip.hasError());
        assertFalse(taxId.hasError());
        // With a valid zip and tax id but no state picked, position -1, still no request reaches
        // the server.
        assertEquals("no state picked yet", -1, ((Spinner) screen.findViewById(R.id.state)).getSelectedItemPosition());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aReviewedApplicationIsReadOnly() {
        // A false flag disables the inputs, the spinner and the save button.
        prefs.setIsEditable(false);
        BusInfoActivity screen = launch(BusInfoActivity.class);
        assertFalse(screen.findViewById(R.id.legal_business_name).isEnabled());
        assertFalse(screen.findViewById(R.id.state).isEnabled());
        assertFalse(screen.findViewById(R.id.btnSaveBusInfo).isEnabled());
    }

    @Test
    public void aSaveWithoutAnApplicationIdReportsAnError() throws Exception {
        prefs.setBusinessInformation("0");
        BusInfoActivity screen = open();
        fill(screen, "73301", "123456789");
        ((Spinner) screen.findViewById(R.id.state)).setSelection(1);
        // An app id of "0" in the reply means failure: the try-later toast, the step key kept at
        // "0", and no OK result.
        respond("{\"status\":\"OK\",\"app_id\":\"0\"}");
        click(screen, R.id.btnSaveBusInfo);
        request();
        waitUntil(() -> screen.getString(R.string.error_try_later).equals(toast()));
        assertEquals("0", prefs.getBusinessInformation());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
