/*
 * Lays out twelve files across three public picture folders with rising modification times, plus
 * one with an unlisted extension. AddFileListFm is then shown with flag "mobilephoto" inside
 * AddFileAc. The test checks that the list shows the newest file first, ten rows to a page until a
 * pull loads the rest, and that the chosen row comes back as the activity's result uri.
 */
package com.mimevan.print.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.R;
import com.mimevan.print.activity.AddFileAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFileListFmTest {

    @Test
    public void receivedFilesNewestFirstPagedAndOneChosen() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] dirs = {dcim, camera, pictures};
        String[] ext = {"pdf", "jpg", "txt"};
        // i % 3 picks folder and extension together: f0.pdf goes in DCIM, f1.jpg in DCIM/Camera
        // and f2.txt in Pictures; f10 lands in Camera as jpg and f11 in Pictures as txt.
        for (int i = 0; i < 12; i++) {
            File f = new File(dirs[i % 3], "f" + i + "." + ext[i % 3]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), ("file " + i).getBytes());
            // Each index is 60000 ms newer than the one before, so f11 is newest and f10 comes
            // next.
            f.setLastModified(1600000000000L + i * 60000L);
        }
        // The count of 12 after paging shows this file is never listed.
        Files.write(new File(dcim, "skip.xyz").toPath(), "x".getBytes());

        Intent it = new Intent(RuntimeEnvironment.getApplication(), AddFileAc.class);
        AddFileAc add = Robolectric.buildActivity(AddFileAc.class, it).setup().visible().get();
        AddFileListFm files = new AddFileListFm();
        Bundle args = new Bundle();
        args.putString("flag", "mobilephoto");
        files.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        add.getSupportFragmentManager().beginTransaction().replace(R.id.tab_frame_layout, files).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = files.getView().findViewById(R.id.plan_list);
        // The first page holds 10 of the 12 files.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("f11.txt", ((TextView) list.getChildAt(0).findViewById(R.id.it_tv_name)).getText().toString());
        // The second text line of a row shows the file size.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.it_tv_page)).getText().toString().startsWith("大小："));
        // Pulling up by 400 px asks for the next page, which adds the remaining 2 files.
        OrderFmTest.pull(files.getView().findViewById(R.id.pull_refresh), -400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getCount());

        // Row 1 is f10.jpg, the second newest file.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.rb_check)).isChecked());
        ((TitleView) add.findViewById(R.id.title)).getRightButton(0).performClick();
        // The title's right button confirms the choice, finishing with RESULT_OK and the chosen
        // file's uri under "uri".
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("f10.jpg", ((Uri) shadowOf(add).getResultIntent().getParcelableExtra("uri")).getLastPathSegment());
    }
}
