/*
 * Drives the contact list, the contact add and edit forms and the order confirmation's passenger
 * picker under Robolectric against the stub backend. It checks what each screen shows, which
 * toasts it raises and whether it closes. Each test reaches its screens through helpers such as
 * accountRow, confirmScreen, openFirst and openPicker. It types into fields, taps buttons and
 * popup entries, then idles the main looper until the expected text or toast appears. The stub
 * backend's contact list for the test account holds one contact, 张三. Screens read that list, and
 * tests check it after saves and deletes. StubServers.answerWithStatus switches the backend to
 * failing answers for the error paths.
 */
package com.cn.obbevel.tickets;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.contacter.AddNewPassengersActivity;
import com.cn.obbevel.contacter.InsuranceDescActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.util.RegularCheckUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6 jobs 1-5: contacts, the passenger picker, the insurance terms. */
public class PassengersTest extends TicketTestBase {

    /**
     * Reads the account's contacts straight from the stub backend, so a test can check what a save
     * or delete actually stored rather than what a screen shows.
     */
    static List<Backend.Contact> contacts() {
        return StubServers.backend().findUser(PHONE).contacts;
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String field(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    /** Taps a view, then expects the toast and the screen still open. */
    static void refused(Activity screen, int button, String toast) {
        // Clearing earlier toasts first makes the assertion see only the toast raised by this tap,
        // not a leftover one with the same text.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // An accepted save finishes the screen, so a screen that is not finishing is how a refused
        // save is told apart.
        assertFalse(screen.isFinishing());
    }

    static Activity openFirst(ActivityController<? extends Activity> list) {
        // The rows exist only once the backend answer has been handled; clicking before that would
        // find no child at position 0.
        idleUntilText(list.get(), "张三");
        ListView rows = (ListView) list.get().findViewById(R.id.list_linkman);
        // Row 0 is 张三, the only seeded contact; clicking it starts the edit screen, which next()
        // returns.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return next(list.get());
    }

    @Test
    public void listsContacts() {
        Activity list = accountRow(R.id.passenger).get();
        idleUntilText(list, "张三");
        assertTrue(screenText(list).contains("成人") && screenText(list).contains("370102199001011215"));
    }

    /** Fills the add form with the child 李四 and saves it. */
    static void saveChild(Activity add) {
        type(add, R.id.name_of_passengers, "李四");
        type(add, R.id.idcard_numbers, "110105201006150020");
        add.findViewById(R.id.select_linkman_type).performClick();
        popupTap(R.id.tv_child);
        add.findViewById(R.id.conservation).performClick();
    }

    @Test
    public void addsContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        idleUntilText(list.get(), "张三");
        ((BaseActivity) list.get()).getMenu1TextView().performClick();
        Activity add = next(list.get());
        saveChild(add);
        idleUntilToast("新增联系人成功");
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the list load again from the backend, so 李四 shows up only if
        // the save reached the server.
        list.pause().resume();
        idleUntilText(list.get(), "李四");
        assertTrue(screenText(list.get()).contains("儿童"));
    }

    @Test
    public void editsContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        Activity edit = openFirst(list);
        assertEquals("张三", field(edit, R.id.name_of_linkman));
        assertEquals("成人", field(edit, R.id.type_of_linkman));
        assertEquals("370102199001011215", field(edit, R.id.idcard_numbers_of_linkman));
        // This number fails the app's card number check, so the save is refused with a toast and
        // the edit screen stays open.
        type(edit, R.id.idcard_numbers_of_linkman, "370102199001011234");
        refused(edit, R.id.edit_conservation, "请填写有效的证件号码");
        type(edit, R.id.name_of_linkman, "张三丰");
        type(edit, R.id.idcard_numbers_of_linkman, "370102199001011231");
        edit.findViewById(R.id.type_of_linkman).performClick();
        popupTap(R.id.tv_soldier);
        edit.findViewById(R.id.edit_conservation).performClick();
        idleUntilToast("修改成功");
        assertTrue(edit.isFinishing());
        list.pause().resume();
        idleUntilText(list.get(), "张三丰");
        // The regex requires the new type 军人 to come before the new card number in the list's
        // text.
        assertTrue(screenText(list.get()).matches(".*军人.*370102199001011231.*"));
    }

    @Test
    public void deletesContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        Activity edit = openFirst(list);
        ((BaseActivity) edit).getMenu1TextView().performClick();
        idleUntilToast("删除成功");
        // An empty contacts() shows the delete reached the stub backend, not just the screen.
        assertTrue(edit.isFinishing() && contacts().isEmpty());
        list.pause().resume();
        // With no contacts left, the list shows its empty-state text.
        idleUntilText(list.get(), "暂无内容");
    }

    @Test
    public void contactScreensShowServerErrors() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        Activity edit = openFirst(list);
        // From here every request gets HTTP 500. The edit screen shows its own failure toasts for
        // the update and the delete and stays open.
        StubServers.answerWithStatus(500);
        edit.findViewById(R.id.edit_conservation).performClick();
        idleUntilToast("修改失败");
        ((BaseActivity) edit).getMenu1TextView().performClick();
        idleUntilToast("删除失败");
        assertFalse(edit.isFinishing());
        list.pause().resume();
        // The list reload puts the raw status code into its toast.
        idleUntilToast("服务器异常：500");
        // Reset so the next wait for the same 500 toast is met only by the add form's save, not by
        // the list's earlier toast.
        ShadowToast.reset();
        Activity add = start(AddNewPassengersActivity.class, null);
        saveChild(add);
        idleUntilToast("服务器异常：500");
        assertFalse(add.isFinishing());
        // an answer without data: the stand-in refuses the list to an unknown account
        StubServers.answerWithStatus(0);
        GlobalVariable.setUserID("unknown");
        list.pause().resume();
        // The toast shows 200: the reply came back but carried no data, and the list treats that
        // as a server error too.
        idleUntilToast("服务器异常：200");
    }

    @Test
    public void checksFieldsBeforeSaving() {
        loggedIn();
        Activity add = start(com.cn.obbevel.contacter.AddNewPassengersActivity.class, null);
        // A single space counts as an empty name, so the first check refuses even though this card
        // number passes the check asserted below.
        type(add, R.id.name_of_passengers, " ");
        type(add, R.id.idcard_numbers, "11010519491231002X");
        add.findViewById(R.id.select_linkman_type).performClick();
        popupTap(R.id.tv_adult);
        refused(add, R.id.conservation, "姓名、身份证号和人员类型不能为空");
        type(add, R.id.name_of_passengers, "王五");
        // The same first 17 characters as the valid number above, but ending in 1 instead of X, so
        // the check digit fails and the second, different toast appears.
        type(add, R.id.idcard_numbers, "110105194912310021");
        refused(add, R.id.conservation, "请输入有效的证件号码");
        // Still only the seeded 张三: neither refused save reached the backend.
        assertEquals(1, contacts().size());
        // the check digit: 0-10 then X (or x) for 10; 18 characters
        assertTrue(RegularCheckUtil.checkCardNo("11010519491231002X") && RegularCheckUtil.checkCardNo("11010519491231002x"));
        // 17 characters fails, and so does an X anywhere but the last place.
        assertFalse(RegularCheckUtil.checkCardNo("11010519491231002") || RegularCheckUtil.checkCardNo("1101051949123100X2"));
    }

    static ListView openPicker(Activity confirm) {
        confirm.findViewById(R.id.add_passenger).performClick();
        Activity picker = next(confirm);
        // Waits for 李四 because each caller adds him as the second contact before opening the
        // picker.
        idleUntilText(picker, "李四");
        return (ListView) picker.findViewById(R.id.list_select_pessengers);
    }

    static CheckBox box(ListView rows, int row, int id) {
        return (CheckBox) rows.getChildAt(row).findViewById(id);
    }

    static void sure(ListView rows, Activity confirm) {
        // The list's context is the picker activity itself, so the helper finds the screen to
        // confirm without being passed it.
        Activity picker = (Activity) rows.getContext();
        picker.findViewById(R.id.sure).performClick();
        assertTrue(picker.isFinishing());
        // The confirmation started the picker for a result, so that result must be delivered by
        // hand before the confirmation lists the picks.
        returnResult(picker, confirm);
    }

    @Test
    public void picksPassengers() {
        addContact("李四", "110105201006150020", 1);
        ConfirmOrderActivity confirm = confirmScreen();
        ListView rows = openPicker(confirm);
        // Row 0 is 张三; his type is switched to 学生 in the row's popup, then the item click ticks
        // him.
        rows.getChildAt(0).findViewById(R.id.type_of_passenger).performClick();
        popupTap(R.id.tv_student);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        box(rows, 0, R.id.cbox_insurance).setChecked(true);
        sure(rows, confirm);
        String text = screenText(confirm);
        // Only ticked rows become passengers, and 李四 was never ticked. The screen text is the
        // failure message, so a failure shows what the screen held.
        assertTrue(text, text.contains("张三(学生)") && !text.contains("李四"));

        // earlier picks come back ticked, with their type and insurance
        rows = openPicker(confirm);
        // Reopening the picker must restore 张三's tick, his insurance box and his 学生 type from the
        // earlier pick.
        assertTrue(box(rows, 0, R.id.cb_st).isChecked() && box(rows, 0, R.id.cbox_insurance).isChecked());
        assertTrue(screenText((Activity) rows.getContext()).contains("学生"));
        // Row 1 is 李四, ticked through his checkbox this time; he keeps his saved type 儿童.
        box(rows, 1, R.id.cb_st).setChecked(true);
        sure(rows, confirm);
        text = screenText(confirm);
        assertTrue(text, text.contains("张三(学生)") && text.contains("李四(儿童)"));
    }

    @Test
    public void picksSurvivePickerReloads() {
        addContact("李四", "110105201006150020", 1);
        ConfirmOrderActivity confirm = confirmScreen();
        confirm.findViewById(R.id.add_passenger).performClick();
        ActivityController<? extends Activity> picker = open(confirm);
        idleUntilText(picker.get(), "李四");
        ListView rows = (ListView) picker.get().findViewById(R.id.list_select_pessengers);
        rows.getChildAt(1).findViewById(R.id.type_of_passenger).performClick();
        popupTap(R.id.tv_student);
        // 李四 at row 1 is made a student and ticked; the failing and succeeding reloads below must
        // not drop either choice.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // back from the insurance terms or the add form, the list reloads
        StubServers.answerWithStatus(500);
        picker.pause().resume();
        idleUntilToast("服务器异常：500");
        String user = GlobalVariable.getUserID();
        GlobalVariable.setUserID("unknown");
        StubServers.answerWithStatus(0);
        picker.pause().resume();
        idleUntilToast("服务器异常：200");
        // The real user id is restored so the last reload succeeds and fills the list again.
        GlobalVariable.setUserID(user);
        picker.pause().resume();
        // Confirming before both contacts are back in the adapter could leave the pick out.
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        picker.get().findViewById(R.id.sure).performClick();
        returnResult(picker.get(), confirm);
        assertTrue(screenText(confirm), screenText(confirm).contains("李四(学生)") && !screenText(confirm).contains("张三"));
    }

    @Test
    public void linksOpenTermsAndAddForm() {
        addContact("李四", "110105201006150020", 1);
        ListView rows = openPicker(confirmScreen());
        Activity picker = (Activity) rows.getContext();
        rows.getChildAt(0).findViewById(R.id.textView_insuranceDesc).performClick();
        Activity terms = next(picker);
        assertTrue(terms instanceof InsuranceDescActivity);
        // The expected address is the server URL from the system property followed by the help
        // page path.
        assertEquals(System.getProperty("obbevel.server.url") + "help/insurance.html",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        picker.findViewById(R.id.add_new_passengers).performClick();
        assertTrue(next(picker) instanceof AddNewPassengersActivity);
    }

    @Test
    public void typesAndCouponEntryForAdultsOnly() {
        addContact("李四", "110105201006150020", 1);
        addContact("王五", "11010519491231002X", 2);
        addContact("赵六", "370102199001011231", 3);
        // 钱七 is saved with type 7, which the check below expects the confirmation to show as 成人.
        addContact("钱七", "370102198503124565", 7);
        ConfirmOrderActivity confirm = confirmScreen();
        // pickAll waits for the last contact, 钱七, so every row exists before they are all ticked.
        pickAll(confirm, "钱七");
        assertTrue(screenText(confirm).matches(".*张三\\(成人\\).*李四\\(儿童\\).*王五\\(学生\\).*赵六\\(军人\\).*钱七\\(成人\\).*"));
        ListView rows = (ListView) confirm.findViewById(R.id.list_passenger);
        // Rows follow the contact order 张三, 李四, 王五, 赵六, 钱七. Only the two 成人 rows show the coupon
        // entry; the others hide it as INVISIBLE, keeping its space, not GONE.
        int[] shown = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], rows.getChildAt(i).findViewById(R.id.confirmOrder_list_item_coupon_textView).getVisibility());
        }
    }
}
