package com.cn.obbevel.tickets;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.contacter.AddNewPassengersActivity;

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

public class ContactsTest extends TicketTestBase {

    static List<Backend.Contact> contacts() {
        return StubServers.backend().findUser(PHONE).contacts;
    }

    @Test
    public void listsContacts() {
        Activity list = accountRow(R.id.passenger).get();
        idleUntilText(list, "张三");
        assertTrue(screenText(list).contains("370102199001011234"));
        assertTrue(screenText(list).contains("成人"));
    }

    @Test
    public void noContactsShowsEmptyView() {
        contacts().clear();
        Activity list = accountRow(R.id.passenger).get();
        idleUntilText(list, "暂无内容");
    }

    @Test
    public void addsContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        idleUntilText(list.get(), "张三");
        ((BaseActivity) list.get()).getMenu1TextView().performClick();
        Activity add = next(list.get());
        ((EditText) add.findViewById(R.id.name_of_passengers)).setText("李四");
        ((EditText) add.findViewById(R.id.idcard_numbers)).setText("110105201006150020");
        add.findViewById(R.id.select_linkman_type).performClick();
        popupTap(R.id.tv_child);
        add.findViewById(R.id.conservation).performClick();
        idleUntilToast("新增联系人成功");
        assertTrue(add.isFinishing());
        list.pause().resume();
        idleUntilText(list.get(), "李四");
        assertTrue(screenText(list.get()).contains("儿童"));
    }

    /** Opens the first contact's detail from the list. */
    static Activity openFirst(ActivityController<? extends Activity> list) {
        idleUntilText(list.get(), "张三");
        ListView rows = (ListView) list.get().findViewById(R.id.list_linkman);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return next(list.get());
    }

    @Test
    public void editsContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        Activity edit = openFirst(list);
        EditText name = (EditText) edit.findViewById(R.id.name_of_linkman);
        assertEquals("张三", name.getText().toString());
        assertEquals("370102199001011234", ((EditText) edit.findViewById(R.id.idcard_numbers_of_linkman)).getText().toString());
        assertEquals("成人", ((EditText) edit.findViewById(R.id.type_of_linkman)).getText().toString());
        name.setText("张三丰");
        // the data file's number fails the check digit, so the edit fixes it
        ((EditText) edit.findViewById(R.id.idcard_numbers_of_linkman)).setText("370102199001011231");
        edit.findViewById(R.id.type_of_linkman).performClick();
        popupTap(R.id.tv_soldier);
        edit.findViewById(R.id.edit_conservation).performClick();
        idleUntilToast("修改成功");
        assertTrue(edit.isFinishing());
        list.pause().resume();
        idleUntilText(list.get(), "张三丰");
        assertTrue(screenText(list.get()).contains("军人"));
        assertTrue(screenText(list.get()).contains("370102199001011231"));
    }

    @Test
    public void deletesContact() {
        ActivityController<? extends Activity> list = accountRow(R.id.passenger);
        Activity edit = openFirst(list);
        ((BaseActivity) edit).getMenu1TextView().performClick();
        idleUntilToast("删除成功");
        assertTrue(edit.isFinishing());
        assertTrue(contacts().isEmpty());
        list.pause().resume();
        idleUntilText(list.get(), "暂无内容");
    }
}
