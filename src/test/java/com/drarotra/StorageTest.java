/*
 * Checks DeviceUtilities' storage helpers against the Robolectric device. It covers the paths it
 * reports, the byte sizes it derives from StatFs block counts, and the copy of the internal files
 * tree into a folder of external files storage. That copy must happen only while external storage
 * is mounted writeable.
 */
package com.drarotra;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StorageTest extends PluginTestBase {

    private static void write(File file, String text) throws Exception
    {
        // Missing parent folders are made first so that nested paths such as
        // cache/nested/prefs.json can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void paths_and_sizes_come_from_the_device()
    {
        String internal_path = DeviceUtilities.get_internal_storage_path();
        assertEquals(m_activity.getFilesDir().getAbsolutePath(), internal_path);
        assertEquals(m_activity.getExternalFilesDir(null).getAbsolutePath(), DeviceUtilities.get_external_storage_path());

        // Registers 100 total blocks, 60 free and 50 available. The helpers must use the available
        // count, 50, and not the free count.
        ShadowStatFs.registerStats(internal_path, 100, 60, 50);
        // The block size is read from the shadow rather than assumed, so the expectations hold
        // whatever it is. With 4096-byte blocks, for example, total space would be 409600 bytes.
        long block_size = new android.os.StatFs(internal_path).getBlockSizeLong();
        assertEquals(100 * block_size, DeviceUtilities.get_total_space_in_bytes(internal_path));
        assertEquals(50 * block_size, DeviceUtilities.get_available_space_in_bytes(internal_path));
        // Available space is 50 blocks, so one byte less counts as enough while exactly that much
        // does not.
        assertTrue(DeviceUtilities.is_enough_space_available(internal_path, 50 * block_size - 1));
        assertFalse("the comparison is strict", DeviceUtilities.is_enough_space_available(internal_path, 50 * block_size));
    }

    @Test
    public void internal_files_are_copied_as_a_tree_to_external_storage() throws Exception
    {
        // The copy is expected to check for a mounted state before it writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File files_dir = m_activity.getFilesDir();
        write(new File(files_dir, "save.dat"), "level 3");
        // A nested file checks that the copy walks subfolders and recreates them under the
        // destination.
        write(new File(files_dir, "cache/nested/prefs.json"), "{}");

        // "files" is expected to name the internal files directory, and "backup" the folder under
        // getExternalFilesDir that receives it.
        DeviceUtilities.copy_internal_files_to_external_storage("files", "backup");

        File dest_dir = m_activity.getExternalFilesDir("backup");
        assertArrayEquals("level 3".getBytes("UTF-8"), Files.readAllBytes(new File(dest_dir, "save.dat").toPath()));
        assertArrayEquals("{}".getBytes("UTF-8"), Files.readAllBytes(new File(dest_dir, "cache/nested/prefs.json").toPath()));
    }

    @Test
    public void nothing_is_copied_while_external_storage_is_not_writeable() throws Exception
    {
        // A read-only mount makes the writeable check false, so the copy is expected to write
        // nothing and not throw.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        write(new File(m_activity.getFilesDir(), "save.dat"), "level 3");

        assertFalse(DeviceUtilities.is_external_storage_writeable());
        DeviceUtilities.copy_internal_files_to_external_storage("files", "backup");

        assertFalse(new File(m_activity.getExternalFilesDir("backup"), "save.dat").exists());
    }
}
