/*
 * Installs the sample data, deletes history.dat, then reads a machine through DataAccess. The
 * machine must still get its info, cheats, genre and tags while its history stays null, and the
 * index file must exist afterwards.
 */
package ca.renronor.maws.parser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SampleData;

/** The start-up load with history.dat removed: the files after it and the index still load. */
public class HistoryMissingTest {
    @Test
    public void restLoadsWithoutHistoryDat() throws Exception {
        SampleData.install();
        // The file is deleted after install but before the first DataAccess call.
        Files.delete(SampleData.DIR.resolve("history.dat"));
        Machine a = DataAccess.da.getMachine("astrorun");
        assertNull(a.getHistory());
        assertTrue(a.getInfo().contains("0.37b5"));
        assertEquals(3, a.getCheats().size());
        assertEquals("Shooter", a.getGenre());
        assertEquals(asList("Favourites"), a.getTags());
        assertTrue(DataAccess.hasIndexFile());
    }
}
