/*
 * Checks the save in two ways. The first test starts two child JVMs that share a temporary
 * user.home, so the file record store written by the "play" run is the one the "continue" run
 * reads. The second test runs in this JVM and checks that a start with no record resets progress
 * and writes a new record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Comparator;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J8: progress is kept in the record store "AMAZING" across a close and a restart. */
public class SaveContinueTest {
    @Test
    public void secondStartContinuesWithTheFirstRunsProgress() throws Exception {
        // Both child runs share this home, and it keeps their saves away from the real one.
        File home = Files.createTempDirectory("saves-home").toFile();
        try {
            String played = runProgram(home, "play");
            // Money 4800 is the 5000 set by the child minus the item bought; a fresh start places
            // the menu cursor on item 5.
            assertEquals("cursor=5 state=81 stage=12 money=4800", played.substring(0, played.indexOf(" item0=")));
            assertTrue(new File(home, ".microemulator/suite-null/AMAZING.rs").isFile());

            String continued = runProgram(home, "continue");
            // Once a save exists, the menu cursor starts on item 6; every other value must come
            // back unchanged.
            assertEquals(played.replace("cursor=5", "cursor=6"), continued);
        } finally {
            // Reverse order deletes files before their directories, so each directory is empty
            // when it is removed.
            Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    @Test
    public void withNoRecordTheGameIsResetAndAFreshRecordWritten() throws Exception {
        StreetSoccerScreen.stageIndex = 12;
        Player.money = 5000;
        GameDriver.toMainMenu(false);
        assertEquals(0, StreetSoccerScreen.stageIndex);
        assertEquals(0, Player.money);
        assertEquals(-1, StreetSoccerScreen.itemLevels[0]);
        assertEquals(5, Constants.mainMenuItems[StreetSoccerScreen.mainMenuIndex]);
        // With false, the store is not created, so this throws if the game wrote no record.
        RecordStore store = RecordStore.openRecordStore("AMAZING", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    /** Runs SaveContinueChild in a new JVM with user.home set to home and returns its RESULT line. */
    private static String runProgram(File home, String mode) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process child = new ProcessBuilder(java, "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "SaveContinueChild", mode)
                .redirectErrorStream(true).start();
        String result = null;
        BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), "UTF-8"));
        // Output is read to its end before waitFor, so the child cannot block on a full pipe.
        for (String line; (line = out.readLine()) != null;) {
            if (line.startsWith("RESULT ")) {
                // If several RESULT lines appear, the last one wins; without any, null is
                // returned.
                result = line.substring(7);
            }
        }
        assertEquals(0, child.waitFor());
        return result;
    }
}
