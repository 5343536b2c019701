/*
 * Robolectric tests for FileHandler, which keeps app files under a "plus_event" folder on external
 * storage while it is mounted and falls back to the app's files directory otherwise. Each test
 * works through FileHandler's static helpers against real files in the emulated storage and checks
 * paths, contents and existence. Tests that switch storage to removed do so part-way through,
 * after their mounted-state checks.
 */
package com.torbevo.backend.core;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {

    private Context context;
    private File base;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resetting to mounted before every test matters because two tests switch storage to
        // removed, and each test must start from the external-storage layout held in base.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = new File(Environment.getExternalStorageDirectory(), "plus_event");
    }

    @Test
    public void baseFolderIsOnExternalStorageWhenMountedElseInFilesDir() {
        assertTrue(FileHandler.getBaseFolder(context, "Images").isDirectory());
        // getTempFile only builds a path under the base folder; nothing checks that it creates the
        // file.
        assertEquals(new File(base, "a"), FileHandler.getTempFile(context, "a"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(new File(context.getFilesDir(), "Images"), FileHandler.getBaseFolder(context, "Images"));
        // When storage is removed, getBaseFolder still creates the named folder, now inside the
        // files directory.
        assertTrue(new File(context.getFilesDir(), "Images").isDirectory());
        assertEquals(new File(context.getFilesDir(), "a"), FileHandler.getTempFile(context, "a"));
    }

    @Test
    public void looksUpFilesInAFolder() throws IOException {
        assertFalse(FileHandler.isFolderHasFile(context, "Images"));
        assertFalse(FileHandler.isThisfileExists(context, "Images", "a.png"));

        File file = new File(base, "Images/a.png");
        // Files.write does not create parent folders, so this write depends on base/Images already
        // existing after the lookups above.
        Files.write(file.toPath(), new byte[] {1});

        assertTrue(FileHandler.isFolderHasFile(context, "Images"));
        assertTrue(FileHandler.isThisfileExists(context, "Images", "a.png"));
        assertArrayEquals(new File[] {file}, FileHandler.getFilesFromFolder(context, "Images"));
    }

    @Test
    public void copiesAFileInAndReturnsNullForAMissingSource() throws IOException {
        File from = File.createTempFile("source", ".bin");
        byte[] bytes = new byte[3000];
        // A non-zero last byte makes the comparison fail if the copy drops the tail of the 3000
        // bytes.
        bytes[2999] = 7;
        Files.write(from.toPath(), bytes);

        String path = FileHandler.copyFile(context, from.getPath(), "copy.bin");
        assertEquals(new File(base, "copy.bin").getAbsolutePath(), path);
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        FileHandler.getInstance().writeFileFromFile(context, from.getPath(), "second.bin");
        assertArrayEquals(bytes, Files.readAllBytes(new File(base, "second.bin").toPath()));

        // A missing source must give null and leave no partial target file behind.
        assertNull(FileHandler.copyFile(context, "/no/such/file", "missing.bin"));
        assertFalse(new File(base, "missing.bin").exists());
    }

    @Test
    public void backsUpTheDatabaseOnlyWhenThereIsOne() throws IOException {
        File backup = new File(base, "PLUS Events/PLUS Events");
        File db = new File(Environment.getDataDirectory(), "data/torbevo.PlusEvents/databases/PLUS Events");
        // Deleting first makes sure no database remains from another run, so the no-backup case
        // really has nothing to copy.
        db.delete();
        FileHandler.copyDB(context);
        assertFalse(backup.exists());

        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[] {4, 5, 6});
        try {
            FileHandler.copyDB(context);
        } finally {
            // The finally block removes the fake database even if copyDB throws.
            db.delete();
        }
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void handsAFileOutByContentUriWithOrWithoutExternalStorage() {
        // The path after the provider authority names the storage root: "plus_event" when mounted,
        // "files" when removed.
        assertEquals("content://torbevo.PlusEvents.provider/plus_event/a.png",
                FileHandler.getUri(context, FileHandler.getTempFile(context, "a.png")).toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("content://torbevo.PlusEvents.provider/files/a.png",
                FileHandler.getUri(context, FileHandler.getTempFile(context, "a.png")).toString());
    }

    @Test
    public void deletesTheBaseFolderWithAllItHolds() throws IOException {
        // A nested folder name makes getBaseFolder create both levels, so deletion must remove the
        // file two levels down as well.
        Files.write(new File(FileHandler.getBaseFolder(context, "Images/Thumbs"), "a.png").toPath(), new byte[] {1});
        Files.write(FileHandler.getTempFile(context, "b.txt").toPath(), new byte[] {2});

        FileHandler.deleteMainFolder(context);

        assertFalse(base.exists());
    }
}
