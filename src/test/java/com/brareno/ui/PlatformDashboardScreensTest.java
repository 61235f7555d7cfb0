/*
 * Drives the member dashboard and its settings screens under Robolectric against the test server,
 * asserting on views, dialogs, toasts and the server's request log. Each test logs in as a guest,
 * then opens a screen through pp or builds the activity directly. Server replies arrive after the
 * click, so the tests poll with await for the adapter count or text that a reply sets before
 * reading it. Started screens are picked up with awaitStarted, and results are passed between
 * screens through their shadows.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.model.District;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.PPMemberSettingInput;
import com.brareno.ui.activity.PPMemberSettingPhoneAuth;
import com.brareno.ui.activity.PPMemberSettingPhoneAuthConfirm;
import com.brareno.ui.activity.PPOwnGames;
import com.brareno.ui.activity.PPSelectCounty;
import com.brareno.ui.activity.PPSelectDistrict;
import com.brareno.ui.dialog.PPFriendBlock;
import com.brareno.ui.dialog.PPSetProfileArea;
import com.brareno.ui.dialog.PPSetProfileGender;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;
import com.brareno.ui.widget.PPLabelValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard with its games, friend block and the profile dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PlatformDashboardScreensTest extends PlatformScreenTest {

    @Test
    public void theDashboardShowsTheMemberAndItsGamesAndEditsTheNickname() throws Exception {
        loginGuest();
        String nickname = member().getNickname();
        pp.openDashboard(activity, 0);
        PPMainMe me = awaitStarted(PPMainMe.class);
        final ListView settings = (ListView) me.findViewById(R.id.pp_setting_list_member);
        // The adapter is filled after the screen starts, so its single row is waited for before
        // row 0, the nickname, is read.
        await(() -> settings.getAdapter() != null && settings.getAdapter().getCount() == 1);
        assertEquals(nickname, ((PPLabelValueItem) settings.getAdapter().getItem(0)).getValue());

        click(me, R.id.pp_main_me_own_games);
        PPOwnGames games = awaitStarted(PPOwnGames.class);
        // The count label reuses the dashboard button's id; it reads "1 game" once the server's
        // list arrives.
        await(() -> "1 game".equals(((TextView) games.findViewById(R.id.pp_main_me_own_games)).getText().toString()));
        assertEquals(1, ((ListView) games.findViewById(R.id.pp_main_me_games)).getAdapter().getCount());

        settings.performItemClick(null, 0, 0);
        PPMemberSettingInput input = awaitStarted(PPMemberSettingInput.class);
        // A one-letter name is refused with the illegal-nickname alert and the screen stays open;
        // only a valid name finishes it with RESULT_OK and updates the stored member.
        type(input, R.id.pp_member_setting_input, "x");
        click(input, R.id.pp_btn_confirm);
        assertEquals(app.getString(R.string.pp_pmang_error_msg_illegal_nickname), alert());
        type(input, R.id.pp_member_setting_input, "newname");
        click(input, R.id.pp_btn_confirm);
        await(input::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("newname", member().getNickname());
    }

    @Test
    public void ownGamesOnAnExpiredSessionOpenTheErrorScreen() throws Exception {
        long member = loginGuest().getJSONObject("value").getJSONObject("member").getLong("member_id");
        pp.openDashboard(activity, 0);
        PPMainMe me = awaitStarted(PPMainMe.class);
        final ListView settings = (ListView) me.findViewById(R.id.pp_setting_list_member);
        await(() -> settings.getAdapter() != null && settings.getAdapter().getCount() == 1);

        // Expiring the member's tokens after the dashboard has loaded makes the games request
        // fail, and the games screen answers by starting PPError.
        server.expireTokens(member);
        click(me, R.id.pp_main_me_own_games);
        awaitStarted(PPOwnGames.class);
        awaitStarted(PPError.class);
    }

    @Test
    public void friendBlockAsksFirstThenBlocksTheFriend() throws Exception {
        // A second account supplies the single entry of the block grid, shown as friend.
        account("friend@mail.example", "secret1");
        loginGuest();
        pp.openFriendBlock(activity);
        PPFriendBlock block = awaitStarted(PPFriendBlock.class);
        final GridView grid = (GridView) block.findViewById(R.id.friend_break);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("friend", ((TextView) row.findViewById(R.id.txt_nickname)).getText().toString());

        row.findViewById(R.id.btn_block).performClick();
        assertEquals(app.getString(R.string.pp_friend_block_noti1), alert());
        // Cancelling the confirmation must send nothing; idle lets queued work run before the log
        // is checked for setBlock.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(server.log.toString().contains("setBlock"));

        row.findViewById(R.id.btn_block).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server logs before its answer reaches the screen: the answer is waited for on the row.
        await(() -> server.log.toString().contains("setBlock -> 0")
                && grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_unblock).getVisibility() == View.VISIBLE);
        // getView with a null view builds a fresh row, so a new one is taken to see the state
        // after the reply.
        row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_unblock).getVisibility());
        block.onBackPressed();
        // Leaving the screen reports onViewClose with view kind 4.
        assertEquals(4, delegate.last("onViewClose").getJSONObject("value").getInt("view_kind"));
    }

    @Test
    public void theProfileDialogsChangeNicknameGenderImageAndArea() throws Exception {
        loginGuest();
        Answer nickname = new Answer();
        pp.openProfile(activity, "nickname", nickname);
        PPSetProfileNickname nick = awaitStarted(PPSetProfileNickname.class);
        type(nick, R.id.edit_profile_nickname, "x");
        click(nick, R.id.btn_ok);
        // The nickname dialog shows the refusal as a toast, where the settings input used an
        // alert.
        assertEquals(app.getString(R.string.pp_pmang_error_msg_illegal_nickname), ShadowToast.getTextOfLatestToast());
        type(nick, R.id.edit_profile_nickname, "newname");
        click(nick, R.id.btn_ok);
        // Waiting on the Answer itself ensures the update reply has come back before the log and
        // member are checked.
        await(nickname);
        assertTrue(server.log.contains("POST /members/profile/nickname/update -> 0"));
        assertEquals("newname", member().getNickname());

        Answer gender = new Answer();
        pp.openProfile(activity, "gender", gender);
        click(awaitStarted(PPSetProfileGender.class), R.id.profile_female);
        await(gender);
        assertTrue(server.log.contains("POST /members/profile/gender/update -> 0"));

        Answer image = new Answer();
        pp.openProfile(activity, "image", image);
        PPSetProfileImage images = awaitStarted(PPSetProfileImage.class);
        final GridView imageGrid = (GridView) images.findViewById(R.id.profile_image);
        // The image grid holds four choices; picking position 1 must return a URL ending in
        // /profile/img/2.png, and the success text is the failure message.
        await(() -> imageGrid.getAdapter() != null && imageGrid.getAdapter().getCount() == 4);
        imageGrid.performItemClick(null, 1, 1);
        await(image);
        assertTrue(image.success, image.json().getJSONObject("value").getString("profile_img_url").endsWith("/profile/img/2.png"));

        Answer area = new Answer();
        pp.openProfile(activity, "area", area);
        PPSetProfileArea areas = awaitStarted(PPSetProfileArea.class);
        final GridView areaGrid = (GridView) areas.findViewById(R.id.profile_area);
        await(() -> areaGrid.getAdapter() != null && areaGrid.getAdapter().getCount() == 3);
        // The area picker is two levels in one grid: picking district 0 reloads it with counties
        // and titles the screen "area 1".
        areaGrid.performItemClick(null, 0, 0);
        await(() -> areaGrid.getAdapter().getCount() == 3 && server.log.size() > 0 && "area 1".equals(titleOf(areas)));
        // Back from the county level returns to the district list with the plain title instead of
        // closing the screen.
        areas.onBackPressed();
        await(() -> areaGrid.getAdapter().getCount() == 3 && app.getString(R.string.pp_profile_area).equals(titleOf(areas)));
        assertFalse(areas.isFinishing());
        areaGrid.performItemClick(null, 1, 1);
        await(() -> "area 2".equals(titleOf(areas)) && areaGrid.getAdapter().getCount() == 3);
        // A county pick after district 1 completes the Answer and posts the geo update.
        areaGrid.performItemClick(null, 2, 2);
        await(area);
        assertTrue(server.log.contains("POST /members/profile/geo/update -> 0"));
    }

    /**
     * Reads the title text from the screen's PPTitle widget.
     */
    static String titleOf(Activity screen) {
        return ((com.brareno.ui.widget.PPTitle) screen.findViewById(R.id.pp_white_title)).getText().toString();
    }

    @Test
    public void districtAndCountySelectReturnThePickedCountyWithThePreviousOneTicked() throws Exception {
        loginGuest();
        // The screen is built directly with county 102 as the current choice.
        PPSelectDistrict districts = Robolectric.buildActivity(PPSelectDistrict.class,
                new Intent(app, PPSelectDistrict.class).putExtra("county_srl", 102)).setup().get();
        final ListView list = (ListView) districts.findViewById(R.id.pp_select_dist_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        PPSelectCounty counties = awaitStarted(PPSelectCounty.class);
        final ListView countyList = (ListView) counties.findViewById(R.id.countylist);
        await(() -> countyList.getAdapter().getCount() == 3);
        // The county at position 1 is ticked as the previous choice and position 0 is not.
        View ticked = countyList.getAdapter().getView(1, null, countyList);
        assertEquals(View.VISIBLE, ticked.findViewById(R.id.pp_district_expand).getVisibility());
        assertEquals(View.GONE, countyList.getAdapter().getView(0, null, countyList).findViewById(R.id.pp_district_expand).getVisibility());

        countyList.performItemClick(null, 1, 1);
        Intent picked = shadowOf(counties).getResultIntent();
        // The county screen's result is handed to the district screen through its shadow; the
        // district screen then finishes with that county as its own result.
        shadowOf(districts).receiveResult(shadowOf(districts).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        District county = (District) shadowOf(districts).getResultIntent().getParcelableExtra("county");
        assertEquals(102, county.getCountySrl());
        assertTrue(districts.isFinishing());

        // The special district has no counties: picking it returns at once.
        PPSelectDistrict again = Robolectric.buildActivity(PPSelectDistrict.class,
                new Intent(app, PPSelectDistrict.class).putExtra("county_srl", 0)).setup().get();
        final ListView list2 = (ListView) again.findViewById(R.id.pp_select_dist_list);
        await(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);
        // The result carries district 3 with no county screen started in between.
        list2.performItemClick(null, 2, 2);
        assertEquals(3, ((District) shadowOf(again).getResultIntent().getParcelableExtra("county")).getDistrictSrl());
    }

    @Test
    public void aPhoneNumberChangeIsConfirmedWithTheCodeSentToThePhone() throws Exception {
        loginGuest();
        PPMemberSettingPhoneAuth phone = Robolectric.buildActivity(PPMemberSettingPhoneAuth.class).setup().get();
        type(phone, R.id.pp_setting_phone_number, "01012345678");
        click(phone, R.id.pp_btn_confirm);
        PPMemberSettingPhoneAuthConfirm confirm = awaitStarted(PPMemberSettingPhoneAuthConfirm.class);
        click(confirm, R.id.pp_btn_confirm);
        // Confirming with an empty code only shows the check-code toast.
        assertEquals(app.getString(R.string.pp_err_check_auth_number), ShadowToast.getTextOfLatestToast());
        // The code is read from the test server's record of codes sent to that number.
        type(confirm, R.id.pp_auth_number, server.phoneCodes.get("01012345678"));
        click(confirm, R.id.pp_btn_confirm);
        await(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Once confirmed, the new number is held in the core's contact.
        assertEquals("01012345678", com.brareno.core.internal.PPCore.getInstance().getContact().getPhoneNumber());
    }
}
