/*
 * Drives the authentication screens under Robolectric against the test server, and checks both
 * what each screen shows and what the server records for the user. Each test logs in and sets user
 * fields such as user_status, user_type, istzr and messg on the server. It then opens or taps its
 * way to a screen and checks texts, toasts and which activity opens. Across these tests
 * user_status 1 shows as checking, 2 as authenticated and 3 as refused, and a non-empty messg is
 * added in parentheses. The company tests pick their pictures through pick, which answers the
 * image dialog, the picker and the crop in that order.
 */
package com.cydemex.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.cydemex.client.activity.authentication.RealNameAuthenticationActivity;
import com.cydemex.client.activity.mine.ApplyInvestorsActivity;
import com.cydemex.client.activity.mine.CompanyAuthenticationActivity;
import com.cydemex.client.activity.mine.CompanyInvestorAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonInvestorsAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonalAuthenticationActivity;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.view.NiceSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name authentication, personal and company, its status screens and applying as an investor. */
public class AuthenticationTest extends ScreensTest {

    @Test
    public void personalAuthenticationShowsItsStatusAndOffersReapplyWhenRefused() throws Exception {
        loggedIn(PHONE);
        Activity choose = open(RealNameAuthenticationActivity.class, null);
        Activity form = tap(choose.findViewById(R.id.personal_authentication));
        assertTrue(form instanceof PersonalAuthenticationActivity);
        type(form, R.id.et_personauthenname, "李四");
        type(form, R.id.et_personautheidnumber, "110105199003071239");
        // A valid name and ID number lead straight to the personal status screen, not back to the
        // chooser.
        Activity status = tap(form.findViewById(R.id.bt_submit));

        assertTrue(status instanceof PersonInvestorsAuthenticationActivity);
        assertEquals("李四", text(status, R.id.tv_personname));
        assertEquals("110105199003071239", text(status, R.id.tv_personidnumber));
        // A fresh submission is shown as under review.
        assertEquals(app.getString(R.string.auth_checking), text(status, R.id.tv_authenticationstate));

        // Sets status 3 with a reason; reopening the screen reads the user again, and the refused
        // text carries the reason in parentheses.
        server.user(PHONE).put("user_status", 3).put("messg", "照片不清晰");
        status = open(PersonInvestorsAuthenticationActivity.class, null);
        assertEquals(app.getString(R.string.checkfailed) + "(照片不清晰)", text(status, R.id.tv_authenticationstate));
        // When refused, submit is hidden and the reapply button takes its place; tapping it opens
        // the form again and finishes the status screen.
        assertEquals(View.GONE, status.findViewById(R.id.bt_submit).getVisibility());
        assertTrue(tap(status.findViewById(R.id.bt_reauthor)) instanceof PersonalAuthenticationActivity);
        assertTrue(status.isFinishing());
    }

    @Test
    public void idNumberCheck() throws Exception {
        loggedIn(PHONE);
        Activity form = open(PersonalAuthenticationActivity.class, null);
        type(form, R.id.et_personauthenname, "李四");
        // Each refused value differs from a well-formed number in one way: empty, one digit short,
        // last character changed, an impossible date (30 February), a birth year in the future, or
        // a letter in place of the last character.
        String[] refused = {"", "11010519900307123", "110105199003071238", "110105199002301231",
                "110105209901011235", "11010519900307123a"};
        for (String id : refused) {
            type(form, R.id.et_personautheidnumber, id);
            tap(form.findViewById(R.id.bt_submit));
            // An empty value gets its own prompt and every other value gets the generic error; the
            // id is the assertion message, so a failure names its case.
            assertEquals(id, app.getString(id.isEmpty() ? R.string.please_input_idnumber : R.string.idnumber_error), toast());
            // A refused number never reaches the server, so user_status stays 0.
            assertEquals(id, 0, server.user(PHONE).getInt("user_status"));
        }
        // A lowercase x as the last character is accepted, and the accepted submission moves
        // user_status from 0 to 1.
        type(form, R.id.et_personautheidnumber, "11010519491231002x");
        tap(form.findViewById(R.id.bt_submit));
        assertEquals(app.getString(R.string.auth_suc), toast());
        assertEquals(1, server.user(PHONE).getInt("user_status"));
    }

    @Test
    public void companyAuthenticationUploadsTheLicencePictures() throws Exception {
        loggedIn(PHONE);
        Activity choose = open(RealNameAuthenticationActivity.class, null);
        Activity form = tap(choose.findViewById(R.id.enterprise_certification));
        assertTrue(form instanceof CompanyAuthenticationActivity);
        type(form, R.id.et_personauthenname, "示例科技有限公司");
        type(form, R.id.et_new_creditnum, "91110105MA00000000");
        // Name and credit number alone are not enough: submitting before any licence picture is
        // refused by toast.
        tap(form.findViewById(R.id.bt_submit));
        assertEquals(app.getString(R.string.please_upload_license), toast());

        // The licence comes from the album (1); external storage is reported as mounted only
        // before the camera pick (0) of the account permit.
        pick(form, R.id.iv_new_license, 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pick(form, R.id.iv_new_old_permit_account, 0);
        // Each picked picture is uploaded before submit, as its progress label shows.
        assertEquals("(上传完成)", text(form, R.id.tv_process_new_license));
        assertEquals("(上传完成)", text(form, R.id.tv_process_new_old_permit_account));

        Activity status = tap(form.findViewById(R.id.bt_submit));
        assertTrue(status instanceof CompanyInvestorAuthenticationActivity);
        assertEquals(app.getString(R.string.auth_checking), text(status, R.id.tv_authenticationstate));
        // Company authentication is stored as type 2 with two distinct picture references, and
        // img3 stays empty in this mode.
        JSONObject auth = server.user(PHONE).getJSONObject("auth");
        assertEquals(2, auth.getInt("type"));
        assertFalse(auth.getString("img1").isEmpty());
        assertNotEquals(auth.getString("img1"), auth.getString("img2"));
        assertEquals("", auth.getString("img3"));
    }

    @Test
    public void companyAuthenticationOldModeSendsItsThreePictures() throws Exception {
        loggedIn(PHONE);
        Activity form = open(CompanyAuthenticationActivity.class, null);
        // The title's right button switches to the old mode, which hides the new-licence row and
        // asks for an industry number and three pictures.
        tap(form.findViewById(R.id.title_right_tv));
        assertEquals(View.GONE, form.findViewById(R.id.rl_new_license).getVisibility());
        type(form, R.id.et_personauthenname, "示例科技有限公司");
        type(form, R.id.et_old_industry_numb, "110105000000000");
        pick(form, R.id.iv_old_license_copy, 1);
        pick(form, R.id.iv_old_ognize_code, 1);
        tap(form.findViewById(R.id.bt_submit));
        // With the licence copy and organisation code picked, the missing tax picture is named by
        // toast.
        assertEquals(app.getString(R.string.please_upload_tax), toast());
        pick(form, R.id.iv_old_tax, 1);
        tap(form.findViewById(R.id.bt_submit));

        // In old mode img1, img3 and img4 are filled, img2 stays empty, and success is told by
        // toast instead of a status screen check.
        JSONObject auth = server.user(PHONE).getJSONObject("auth");
        assertFalse(auth.getString("img1").isEmpty());
        assertEquals("", auth.getString("img2"));
        assertFalse(auth.getString("img3").isEmpty());
        assertFalse(auth.getString("img4").isEmpty());
        assertEquals(app.getString(R.string.authorsuc), toast());
    }

    @Test
    public void applyingAsInvestorIsReviewed() throws Exception {
        loggedIn(PHONE);
        // A person (user_type 1) who is already authenticated (user_status 2) sees that state on
        // the status screen opened from the investor tab's right title button.
        server.user(PHONE).put("user_type", 1).put("user_status", 2).put("uname", "李四");
        Activity status = tap(tab(2).findViewById(R.id.title_right_tv));
        assertEquals(app.getString(R.string.authored), text(status, R.id.tv_authenticationstate));
        Activity apply = tap(status.findViewById(R.id.bt_submit));
        assertTrue(apply instanceof ApplyInvestorsActivity);
        ((NiceSpinner) apply.findViewById(R.id.select_class)).setSelectedIndex(2);
        type(apply, R.id.et_apply_investor_name, "天使投资人");
        type(apply, R.id.et_apply_investor_declare, "关注早期项目");
        tap(apply.findViewById(R.id.bt_submit));
        // Submitting without ticking the agreement is refused by toast.
        assertEquals(app.getString(R.string.agreement), toast());

        apply.findViewById(R.id.check_agreement).performClick();
        // Once the agreement is ticked, submit finishes the form and returns to the same status
        // screen instance.
        assertSame(status, tapBack(apply.findViewById(R.id.bt_submit)));
        assertEquals(app.getString(R.string.apply_investor_suc), toast());
        // Spinner index 2 is sent as the filterId of entry 2 in gfilterInfo, not as the index
        // itself.
        assertEquals(WCApplication.gfilterInfo.get(2).filterId, server.user(PHONE).getJSONObject("apply").getInt("area"));
        // The same status screen now reports the investor application, as checking.
        assertEquals(app.getString(R.string.invest_status_title), text(status, R.id.tv_authenticationstate_title));
        assertEquals(app.getString(R.string.auth_checking), text(status, R.id.tv_authenticationstate));
    }

    @Test
    public void applyingAsInvestorTellsRefusalAndRepeat() throws Exception {
        loggedIn(PHONE);
        launchToMain();
        Activity apply = open(ApplyInvestorsActivity.class, null);
        type(apply, R.id.et_apply_investor_name, "天使投资人");
        type(apply, R.id.et_apply_investor_declare, "关注早期项目");
        apply.findViewById(R.id.check_agreement).performClick();
        tap(apply.findViewById(R.id.bt_submit));
        // The first submission is refused and the form stays open for another try.
        assertEquals(app.getString(R.string.apply_investor_failed), toast());
        assertFalse(apply.isFinishing());

        // Once the server holds istzr 1, the same submission is answered with re_apply_investor
        // and the form closes.
        server.user(PHONE).put("istzr", 1);
        tap(apply.findViewById(R.id.bt_submit));
        assertEquals(app.getString(R.string.re_apply_investor), toast());
        assertTrue(apply.isFinishing());
    }

    @Test
    public void refusedInvestorApplicationWithoutAReasonSaysRefused() throws Exception {
        loggedIn(PHONE);
        // istzr 3 with an empty messg: the refused text must stand alone, without empty
        // parentheses.
        server.user(PHONE).put("user_type", 1).put("user_status", 2).put("istzr", 3).put("messg", "");
        Activity status = open(PersonInvestorsAuthenticationActivity.class, null);
        assertEquals(app.getString(R.string.invest_status_title), text(status, R.id.tv_authenticationstate_title));
        assertEquals(app.getString(R.string.checkfailed), text(status, R.id.tv_authenticationstate));
        // Switching user_type to 2 applies the same rule to the company status screen.
        server.user(PHONE).put("user_type", 2);
        status = open(CompanyInvestorAuthenticationActivity.class, null);
        assertEquals(app.getString(R.string.checkfailed), text(status, R.id.tv_authenticationstate));
    }

    /**
     * Taps an image of the company form and picks a picture from the camera (0) or the album (1),
     * answering the camera, album and crop as the system would: the crop writes its picture where
     * the app asked.
     */
    private void pick(Activity form, int imageId, int source) throws IOException {
        form.findViewById(imageId).performClick();
        // The dialog is looked up only after AppHost has settled the click.
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.dialog_content);
        // The dialog items have ids equal to the source, 0 for camera and 1 for album, and the
        // picker request code must match that source.
        items.findViewById(source).performClick();
        AppHost.settle();
        ShadowActivity shadow = shadowOf(form);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(source, started.requestCode);
        // The album answers with the file URI of a written picture; the camera answers with no
        // data at all.
        Intent picked = source == 1 ? new Intent().setData(Uri.fromFile(picture("album.png"))) : null;
        shadow.receiveResult(started.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Either source is followed by a crop request.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No real cropper runs, so the test writes a PNG at the EXTRA_OUTPUT path the app chose,
        // and only then reports the crop as done.
        write(new File(out.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Settles again so the work that follows the crop result finishes before the caller checks
        // labels.
        AppHost.settle();
        phone.follow();
    }

    /**
     * Writes a PNG into the app's cache directory and returns it as the album's chosen file.
     */
    private File picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        write(file);
        return file;
    }

    private static void write(File file) throws IOException {
        // Creates any missing parent directories first, so the FileOutputStream can open a path
        // such as the crop output.
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap of one colour, saved as PNG, is the picture every pick supplies.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
