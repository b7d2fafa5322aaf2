package com.cn.obbevel.tickets;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.contacter.InsuranceDescActivity;
import com.cn.obbevel.order.ConfirmOrderActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassengerPickTest extends TicketTestBase {

    static void addContact(String name, String idNum, int type) {
        Backend.Contact c = new Backend.Contact();
        c.id = name;
        c.userName = name;
        c.idNum = idNum;
        c.userType = type;
        StubServers.backend().findUser(PHONE).contacts.add(c);
    }

    static Activity openPicker(Activity confirm) {
        confirm.findViewById(R.id.add_passenger).performClick();
        Activity picker = next(confirm);
        idleUntilText(picker, "张三");
        return picker;
    }

    @Test
    public void picksPassengers() {
        addContact("李四", "110105201006150020", 1);
        ConfirmOrderActivity confirm = confirmScreen();
        Activity picker = openPicker(confirm);
        ListView rows = (ListView) picker.findViewById(R.id.list_select_pessengers);
        idleUntilText(picker, "李四");
        rows.getChildAt(0).findViewById(R.id.type_of_passenger).performClick();
        popupTap(R.id.tv_student);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.cbox_insurance)).setChecked(true);
        picker.findViewById(R.id.sure).performClick();
        assertTrue(picker.isFinishing());
        returnResult(picker, confirm);
        String text = screenText(confirm);
        assertTrue(text, text.contains("张三(学生)"));
        assertFalse(text.contains("李四"));

        // earlier picks come back ticked, with their type and insurance
        picker = openPicker(confirm);
        rows = (ListView) picker.findViewById(R.id.list_select_pessengers);
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_st)).isChecked());
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cbox_insurance)).isChecked());
        assertTrue(screenText(picker).contains("学生"));
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_st)).setChecked(true);
        picker.findViewById(R.id.sure).performClick();
        returnResult(picker, confirm);
        text = screenText(confirm);
        assertTrue(text, text.contains("张三(学生)") && text.contains("李四(儿童)"));
    }

    @Test
    public void insuranceLinkOpensTerms() {
        Activity picker = openPicker(confirmScreen());
        ListView rows = (ListView) picker.findViewById(R.id.list_select_pessengers);
        rows.getChildAt(0).findViewById(R.id.textView_insuranceDesc).performClick();
        Activity terms = next(picker);
        assertTrue(terms instanceof InsuranceDescActivity);
        assertEquals(System.getProperty("obbevel.server.url") + "help/insurance.html",
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
