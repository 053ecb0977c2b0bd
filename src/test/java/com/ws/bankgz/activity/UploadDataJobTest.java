/*
 * Exercises the attachments page (UploadDataActivity): its served attachments, picking pictures
 * through the album or camera popup, one-at-a-time uploads, the remark dialog, and submit. Picks
 * live in the static Bimp.tempSelectBitmap list, which the page reads to size its pick grid, so
 * logIn clears it before each test and also calls DeviceMedia.install. takePhoto drives one camera
 * round trip through the ActivityController so the page goes through pause, stop, result and
 * restart. Because requests and uploads end asynchronously, the tests wait on view state.
 */
package com.ws.bankgz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.utils.editor.Bimp;
import com.ws.app.utils.editor.ImageItem;
import com.ws.bankgz.DeviceMedia;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.photograph.activity.AlbumActivity;
import com.ws.bankgz.photograph.activity.GVActivity;
import com.ws.bankgz.photograph.activity.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The attachments page (UploadDataActivity) against the stand-in's zjfujian actions.
 */
public class UploadDataJobTest extends StandInTest {
    /**
     * Kept alongside the page so takePhoto and the tests can drive lifecycle steps such as pause
     * and resume.
     */
    private ActivityController<UploadDataActivity> controller;
    private UploadDataActivity page;

    @Before
    public void logIn() {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
        Bimp.tempSelectBitmap.clear();
        DeviceMedia.install();
    }

    /**
     * Wait condition that holds once the latest toast has exactly this text.
     */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private void open() throws Exception {
        // The page loads for business 1 and attachment record 1; a non-empty title shows that its
        // data has arrived.
        Intent intent = new Intent().putExtra("ywid", "1").putExtra("id", "1");
        controller = Robolectric.buildActivity(UploadDataActivity.class, intent).setup();
        page = controller.get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(R.id.tv_title).isEmpty();
            }
        });
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private GridView picks() {
        return page.findViewById(R.id.noScrollgridview);
    }

    private View spinner(int cell) {
        // Each pick cell has its own progress view, and its visibility tells which pick is being
        // uploaded.
        return picks().getChildAt(cell).findViewById(R.id.up_xuanzhuan);
    }

    /** Taps the add cell, then the popup's camera button; the camera writes a photo and returns. */
    private void takePhoto() throws Exception {
        // The add cell sits at the position equal to the number of picks, just after the last
        // pick.
        picks().performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write to a file, and the test writes a PNG there itself before
        // answering.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        DeviceMedia.png(new File(out.getPath()));
        // Pausing and stopping before the result, then restarting and resuming after it, mirrors
        // leaving for the camera and coming back.
        controller.pause().stop();
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.restart().resume();
        Thread.sleep(5);
    }

    @Test
    public void attachmentsPagePicksUploadsInTurnRemarksAndSubmits() throws Exception {
        open();
        // The page opens with the remark edit link and submit visible; the upload link stays
        // hidden until something is picked.
        assertEquals("房产抵押贷款公证 追加附件", text(R.id.tv_title));
        assertEquals("请填写备注", ((TextView) page.findViewById(R.id.sc_et)).getHint().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_xiugai).getVisibility());
        assertEquals("提交", text(R.id.but_togz));
        assertEquals(View.GONE, page.findViewById(R.id.tv_upload).getVisibility());
        GridView served = page.findViewById(R.id.gv_view);
        // Two attachments are served; tapping the second opens the viewer with its position passed
        // as a string.
        assertEquals(2, served.getAdapter().getCount());
        served.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(GVActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1", viewer.getStringExtra("position"));

        picks().performItemClick(null, 0, 0);
        // The popup's photo button opens the album picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        takePhoto();
        takePhoto();
        // Two camera shots give two picks, and tapping pick 1 opens the gallery on that index. The
        // grid then holds both picks plus the add cell, and the upload link shows.
        assertEquals(2, Bimp.tempSelectBitmap.size());
        picks().performItemClick(null, 1, 0);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("ID", -1));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.tv_upload).getVisibility() == View.VISIBLE && picks().getChildCount() == 3;
            }
        });
        assertEquals("上传", text(R.id.tv_upload));

        // Uploads one after another: the second starts only when the first's uploadfujian is answered.
        page.findViewById(R.id.tv_upload).performClick();
        // Only pick 0's spinner runs, because uploads go one pick at a time. While one is busy,
        // upload, submit and tapping a pick all answer with a please-wait toast instead of acting.
        assertEquals(View.VISIBLE, spinner(0).getVisibility());
        assertEquals(View.GONE, spinner(1).getVisibility());
        for (int id : new int[]{R.id.tv_upload, R.id.but_togz}) {
            // Cleared so the assertion sees the toast from this click and not one left over.
            ShadowToast.reset();
            page.findViewById(id).performClick();
            assertEquals("图片正在上传，请稍后", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        picks().performItemClick(null, 2, 0);
        assertEquals("图片正在上传，请稍后", ShadowToast.getTextOfLatestToast());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner(1).getVisibility() == View.VISIBLE;
            }
        });
        // Once pick 1 is uploading, pick 0's spinner is gone.
        assertEquals(View.GONE, spinner(0).getVisibility());
        // leaving and coming back mid-way sends no picture twice
        controller.pause().resume();
        await(toast("上传成功"));
        awaitRequests();
        // After every upload the pick list is empty and the served grid grows from two to four.
        // The new entries point at files named after the uploads, in order.
        assertEquals(0, Bimp.tempSelectBitmap.size());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView served = page.findViewById(R.id.gv_view);
                return served.getAdapter().getCount() == 4;
            }
        });
        WsViewAdapter rows = (WsViewAdapter) ((GridView) page.findViewById(R.id.gv_view)).getAdapter();
        assertTrue(rows.getItem(2).get("img").contains("/files/up_1_"));
        assertTrue(rows.getItem(3).get("img").contains("/files/up_2_"));
        // With no picks left, the upload link hides again.
        assertEquals(View.GONE, page.findViewById(R.id.tv_upload).getVisibility());

        // The remark: refused empty, then sent with zjfujian/add and shown after the reload.
        page.findViewById(R.id.tv_xiugai).performClick();
        // tv_next with an empty editText is refused with a toast and the dialog stays open; with
        // text, the remark is saved and the page shows it after reloading.
        AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
        remark.findViewById(R.id.tv_next).performClick();
        assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(remark.isShowing());
        ((EditText) remark.findViewById(R.id.editText)).setText("房产证两页");
        remark.findViewById(R.id.tv_next).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.sc_et).equals("房产证两页");
            }
        });
        assertEquals("备注已保存", ShadowToast.getTextOfLatestToast());

        // With no picks left, submit goes straight through and finishes the page.
        page.findViewById(R.id.but_togz).performClick();
        await(toast("提交成功"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void uploadWithNothingPickedAndSubmitWithPicksLeftAskFirst() throws Exception {
        open();
        // Upload with nothing picked only asks the user to choose pictures.
        page.findViewById(R.id.tv_upload).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // A pick added directly to Bimp.tempSelectBitmap counts as unsaved, so submit asks first.
        // The negative answer leaves the page open; the positive one submits and finishes it.
        ImageItem item = new ImageItem();
        item.setImagePath(DeviceMedia.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png")).getPath());
        Bimp.tempSelectBitmap.add(item);
        page.findViewById(R.id.but_togz).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还有图片未保存，确定要提交吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.but_togz).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(toast("提交成功"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRefusedAttachEndsTheUploadSoItCanBeTriedAgain() throws Exception {
        open();
        takePhoto();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.tv_upload).getVisibility() == View.VISIBLE && picks().getChildCount() == 2;
            }
        });
        // Marking the attachments as submitted on the server makes the upload get refused. The
        // page shows the refusal, closes its dialog and leaves the upload state, so a second tap
        // starts afresh instead of reporting an upload in progress.
        FormJobsTest.call("zjfujian", "upzjfujian", "ywid", "1", "id", "1");
        page.findViewById(R.id.tv_upload).performClick();
        await(toast("附件已提交，不能修改"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.tv_upload).performClick();
        assertFalse("图片正在上传，请稍后".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAddCellFollowsTheSelectionUntilTheLimit() throws Exception {
        open();
        // a camera answer whose photo can't be read adds nothing
        page.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(0, Bimp.tempSelectBitmap.size());
        // The pick grid shows every pick plus one add cell until nine picks, where the add cell is
        // dropped: after pick i+1 the count is i+2, so 3 picks give 4 cells, but 9 picks give 9.
        for (int i = 0; i < 9; i++) {
            ImageItem item = new ImageItem();
            item.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            Bimp.tempSelectBitmap.add(item);
            assertEquals(i == 8 ? 9 : i + 2, picks().getAdapter().getCount());
        }
    }
}
