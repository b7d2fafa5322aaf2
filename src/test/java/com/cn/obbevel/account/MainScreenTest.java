/*
 * Robolectric tests of what MainActivity does at start-up and on input: the update offer and its
 * download, no dialog when there is no newer version or the server errs, closing on a second back
 * press, and the two storage-permission buttons. Each test arranges StubServers before calling
 * start, because the version request goes out as the screen opens. updateDialog and idleASecond
 * pump the main looper, either until a dialog appears or for a fixed time. The tests use
 * AppTestBase's start, idleUntil, texts and context.
 */
package com.cn.obbevel.account;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Polls through idleUntil until any dialog exists, then casts the latest one. A
     * non-AlertDialog shown first would fail the cast.
     */
    static AlertDialog updateDialog() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void offersTheNewerVersionAndRefusesADownloadNotSignedLikeTheApp() {
        MainActivity main = start(MainActivity.class, null);
        AlertDialog dialog = updateDialog();
        // The whole message must appear as one view's text, including its two "\n" line breaks.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("有新版本，是否更新?本次更新内容如下:\n1.修复已知问题\n2.优化订票流程"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the dismissal has happened before it is checked.
        shadowOf(main.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Once the update is accepted, the latest dialog is the download progress dialog, and
        // textView_hint holds its percentage.
        final Dialog progress = ShadowDialog.getLatestDialog();
        final TextView percent = (TextView) progress.findViewById(R.id.textView_hint);
        final File apk = new File(Environment.getExternalStorageDirectory(), "sdbusstation/sdbusstation.apk");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition passes only when the hint reads 100%, the progress dialog is
                // closed and no file remains at sdbusstation/sdbusstation.apk under external
                // storage.
                return percent.getText().toString().equals("正在下载:100% / 100%") && !progress.isShowing() && !apk.exists();
            }
        });
        // Drains every intent the screen started, and none may be ACTION_VIEW, so nothing was
        // opened to install the file.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
        }

        // A fresh screen brings a fresh offer, used here to check that the negative button closes
        // it.
        main = start(MainActivity.class, null);
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fifty rounds of a 20 ms sleep and a looper idle come to about one second. This leaves time
     * for background replies to arrive and run when the expected result is an absence that cannot
     * be polled for.
     */
    static void idleASecond() throws Exception {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(context().getMainLooper()).idle();
        }
    }

    @Test
    public void showsNoDialogWithoutANewerVersion() throws Exception {
        // With the backend reporting 17, the test expects no dialog, so the app must not treat 17
        // as newer than itself.
        StubServers.backend().newestVersion = 17;
        start(MainActivity.class, null);
        idleASecond();
        assertNull(ShadowDialog.getLatestDialog());

        // a server error on the version and banner requests leaves the home screen as it is
        StubServers.answerWithStatus(500);
        MainActivity main = start(MainActivity.class, null);
        idleASecond();
        assertNull(ShadowDialog.getLatestDialog());
        // The failed requests must not close the screen either.
        assertFalse(main.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() {
        MainActivity main = start(MainActivity.class, null);
        // Both presses arrive with no time passing between them, so the second falls inside the
        // two-second window and finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the first view whose text contains the given text. It throws
     * IndexOutOfBoundsException if nothing matches.
     */
    static View button(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void storageHandlersReportAHeldPermissionOrAskForIt() {
        MainActivity main = start(MainActivity.class, null);
        // Because the permission is already held, the button only shows a toast and makes no
        // request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        button(main, "读取存储权限").performClick();
        assertEquals("Result Permission Grant CODE_READ_EXTERNAL_STORAGE", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(main, "写入存储权限").performClick();
        // A denied write permission is requested with code 8, and the read permission uses code 7.
        assertEquals(8, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Swaps the two states, so each button now takes its other path.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(main, "写入存储权限").performClick();
        assertEquals("Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        button(main, "读取存储权限").performClick();
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
