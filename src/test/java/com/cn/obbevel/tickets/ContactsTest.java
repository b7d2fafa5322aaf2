package com.cn.obbevel.tickets;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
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

public class ContactsTest extends TicketTestBase {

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
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    static Activity openFirst(ActivityController<? extends Activity> list) {
        idleUntilText(list.get(), "张三");
        ListView rows = (ListView) list.get().findViewById(R.id.list_linkman);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return next(list.get());
    }

    @Test
    public void listsContacts() {
        Activity list = accountRow(R.id.passenger).get();
        idleUntilText(list, "张三");
        assertTrue(screenText(list).contains("成人") && screenText(list).contains("370102199001011234"));
    }

    @Test
    public void addsContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        idleUntilText(list.get(), "张三");
        ((BaseActivity) list.get()).getMenu1TextView().performClick();
        Activity add = next(list.get());
        type(add, R.id.name_of_passengers, "李四");
        type(add, R.id.idcard_numbers, "110105201006150020");
        add.findViewById(R.id.select_linkman_type).performClick();
        popupTap(R.id.tv_child);
        add.findViewById(R.id.conservation).performClick();
        idleUntilToast("新增联系人成功");
        assertTrue(add.isFinishing());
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
        // the data file's number fails the check digit, so saving it as it is is refused
        assertEquals("370102199001011234", field(edit, R.id.idcard_numbers_of_linkman));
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
        assertTrue(screenText(list.get()).matches(".*军人.*370102199001011231.*"));
    }

    @Test
    public void deletesContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        Activity edit = openFirst(list);
        ((BaseActivity) edit).getMenu1TextView().performClick();
        idleUntilToast("删除成功");
        assertTrue(edit.isFinishing() && contacts().isEmpty());
        list.pause().resume();
        idleUntilText(list.get(), "暂无内容");
    }

    @Test
    public void checksFieldsBeforeSaving() {
        loggedIn();
        Activity add = start(com.cn.obbevel.contacter.AddNewPassengersActivity.class, null);
        type(add, R.id.name_of_passengers, " ");
        type(add, R.id.idcard_numbers, "11010519491231002X");
        add.findViewById(R.id.select_linkman_type).performClick();
        popupTap(R.id.tv_adult);
        refused(add, R.id.conservation, "姓名、身份证号和人员类型不能为空");
        type(add, R.id.name_of_passengers, "王五");
        type(add, R.id.idcard_numbers, "110105194912310021");
        refused(add, R.id.conservation, "请输入有效的证件号码");
        assertEquals(1, contacts().size());
        // the check digit: 0-10 then X (or x) for 10; 18 characters
        assertTrue(RegularCheckUtil.checkCardNo("11010519491231002X") && RegularCheckUtil.checkCardNo("11010519491231002x"));
        assertFalse(RegularCheckUtil.checkCardNo("11010519491231002") || RegularCheckUtil.checkCardNo("1101051949123100X2"));
    }
}
