package com.cn.obbevel.tickets;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.contacter.AddNewPassengersActivity;
import com.cn.obbevel.contacter.InsuranceDescActivity;
import com.cn.obbevel.order.ConfirmOrderActivity;

import org.junit.Test;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassengerPickTest extends TicketTestBase {

    static void addContact(String name, String idNum, int type) {
        Backend.Contact c = new Backend.Contact();
        c.id = c.userName = name;
        c.idNum = idNum;
        c.userType = type;
        StubServers.backend().findUser(PHONE).contacts.add(c);
    }

    static ListView openPicker(Activity confirm) {
        confirm.findViewById(R.id.add_passenger).performClick();
        Activity picker = next(confirm);
        idleUntilText(picker, "李四");
        return (ListView) picker.findViewById(R.id.list_select_pessengers);
    }

    static CheckBox box(ListView rows, int row, int id) {
        return (CheckBox) rows.getChildAt(row).findViewById(id);
    }

    static void sure(ListView rows, Activity confirm) {
        Activity picker = (Activity) rows.getContext();
        picker.findViewById(R.id.sure).performClick();
        assertTrue(picker.isFinishing());
        returnResult(picker, confirm);
    }

    @Test
    public void picksPassengers() {
        addContact("李四", "110105201006150020", 1);
        ConfirmOrderActivity confirm = confirmScreen();
        ListView rows = openPicker(confirm);
        rows.getChildAt(0).findViewById(R.id.type_of_passenger).performClick();
        popupTap(R.id.tv_student);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        box(rows, 0, R.id.cbox_insurance).setChecked(true);
        sure(rows, confirm);
        String text = screenText(confirm);
        assertTrue(text, text.contains("张三(学生)") && !text.contains("李四"));

        // earlier picks come back ticked, with their type and insurance
        rows = openPicker(confirm);
        assertTrue(box(rows, 0, R.id.cb_st).isChecked() && box(rows, 0, R.id.cbox_insurance).isChecked());
        assertTrue(screenText((Activity) rows.getContext()).contains("学生"));
        box(rows, 1, R.id.cb_st).setChecked(true);
        sure(rows, confirm);
        text = screenText(confirm);
        assertTrue(text, text.contains("张三(学生)") && text.contains("李四(儿童)"));
    }

    @Test
    public void linksOpenTermsAndAddForm() {
        addContact("李四", "110105201006150020", 1);
        ListView rows = openPicker(confirmScreen());
        Activity picker = (Activity) rows.getContext();
        rows.getChildAt(0).findViewById(R.id.textView_insuranceDesc).performClick();
        Activity terms = next(picker);
        assertTrue(terms instanceof InsuranceDescActivity);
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
        addContact("钱七", "370102198503124565", 7);
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "钱七");
        assertTrue(screenText(confirm).matches(".*张三\\(成人\\).*李四\\(儿童\\).*王五\\(学生\\).*赵六\\(军人\\).*钱七\\(成人\\).*"));
        ListView rows = (ListView) confirm.findViewById(R.id.list_passenger);
        int[] shown = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], rows.getChildAt(i).findViewById(R.id.confirmOrder_list_item_coupon_textView).getVisibility());
        }
    }
}
