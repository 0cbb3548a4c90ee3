/*
 * Checks the three file actions of AccountSettingsActivity: backing up the database into the
 * public Downloads folder, restoring a chosen backup over it, and exporting one baby's records as
 * CSV. Each test grants the needed storage permission to the application before opening settings,
 * clicks a card and lets pending work run. It then compares files on disk byte for byte or line by
 * line, and checks the result dialog's text. Backups are recognised by the BreastFeedingBackup
 * prefix and the .db suffix, and the live database is the app's records.db.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.Manifest;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestBase {

    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private static AccountSettingsActivity openSettingsWith(MainActivity main, String permission) {
        // Granted before settings opens, so the card's action finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        return openSettings(main);
    }

    private static String message(AlertDialog dialog) {
        return text(dialog, android.R.id.message);
    }

    private static byte[] database() throws Exception {
        return Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("records.db").toPath());
    }

    @Test
    public void backupAppearsInDownloadsAsACopyOfTheDatabase() throws Exception {
        AccountSettingsActivity settings = openSettingsWith(launchWithBaby("Anna"), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        settings.findViewById(R.id.settings_backup_to_drive_card).performClick();
        settle();

        // Only files with the backup prefix and .db suffix count, and the single click must have
        // written exactly one.
        File[] backups = downloads.listFiles((dir, name) -> name.startsWith("BreastFeedingBackup") && name.endsWith(".db"));
        assertEquals(1, backups.length);
        assertArrayEquals(database(), Files.readAllBytes(backups[0].toPath()));
        assertEquals(settings.getString(R.string.backup_success), message(latestDialog()));
    }

    @Test
    public void restoreCopiesTheChosenBackupOverTheDatabaseOrReportsNoneFound() throws Exception {
        AccountSettingsActivity settings = openSettingsWith(launchWithBaby("Anna"), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Downloads may not exist yet; notes.txt puts a non-backup file there, so the first
        // restore must still report none found.
        downloads.mkdirs();
        Files.write(new File(downloads, "notes.txt").toPath(), new byte[]{1});

        settings.findViewById(R.id.settings_restore_from_drive_card).performClick();
        // The first dialog is a confirmation; OK leads on to the backup_not_found dialog because
        // no file name matches.
        ok(latestDialog());
        assertEquals(settings.getString(R.string.backup_not_found), text(latestDialog(), R.id.alertTitle));

        byte[] backup = "backup".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(downloads, "BreastFeedingBackup_1.db").toPath(), backup);
        settings.findViewById(R.id.settings_restore_from_drive_card).performClick();
        ok(latestDialog());
        AlertDialog choice = latestDialog();
        // Only BreastFeedingBackup_1.db is offered; notes.txt is filtered out.
        assertEquals(1, choice.getListView().getCount());
        ok(choice);

        // The database now holds exactly the bytes of "backup", so restore is a raw file copy.
        assertArrayEquals(backup, database());
        assertEquals(settings.getString(R.string.import_success), message(latestDialog()));
    }

    @Test
    public void csvHoldsTitleHeaderAndOneLinePerRecordWithDurationsAsMinutesAndSeconds() throws Exception {
        MainActivity main = launchWithBaby("Anna");
        add(main, 0, LocalTime.of(8, 0), "15");
        // A both-breasts record of 5 and 7 minutes; its CSV duration is their sum, written
        // "12:00".
        add(main, 6, LocalTime.of(9, 0), "5", "7");
        AlertDialog wet = addDialog(main, 4);
        ((EditText) wet.findViewById(R.id.note_et)).setText("wet");
        ok(wet);
        AccountSettingsActivity settings = openSettingsWith(main, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        settings.findViewById(R.id.settings_export_csv_card).performClick();
        settle();

        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "MyBabyData/MyBabyData_Anna.csv").toPath());
        assertEquals("\"" + settings.getString(R.string.app_name) + ": Anna\"", lines.get(0));
        assertTrue(lines.get(1).startsWith("##, " + settings.getString(R.string.entry) + ", "));
        assertEquals("", lines.get(2));
        // A quoted title, a header starting with "##", a blank line, then one line per record: 3 +
        // 3 = 6 lines.
        assertEquals(6, lines.size());
        String rows = String.join("\n", lines.subList(3, 6));
        // end date, end time, duration, quantity, note
        assertTrue(rows, rows.contains("\"" + settings.getString(R.string.left_breast) + "\""));
        // Left breast for 15 minutes: empty end date and end time, "15:00", then empty quantity
        // and note.
        assertTrue(rows, rows.contains("\"\",\"\",\"15:00\",\"\",\"\""));
        assertTrue(rows, rows.contains("\"\",\"\",\"12:00\",\"\",\"\""));
        assertTrue(rows, rows.contains("\"\",\"\",\"\",\"\",\"wet\""));
        assertTrue(message(latestDialog()).startsWith(settings.getString(R.string.export_success)));
    }
}
