package xmc.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import ca.renronor.mame.model.Chip;
import ca.renronor.mame.model.Dipvalue;
import ca.renronor.mame.model.Display;
import ca.renronor.mame.model.Machine;
import ca.renronor.mame.model.Mame;
import ca.renronor.mame.model.Rom;

/** XmlClassDescriptor's conversions as the mame.xml load (ParserHelper) uses them. */
public class ParserHelperTest {
    @Test
    public void attributesConvertAndUnknownsAreSkipped() throws Exception {
        Path xml = Files.createTempFile("conv", ".xml");
        Files.writeString(xml, "<mame build=\"t\" debug=\"yes\">\n"
                + "<machine name=\"m\" isbios=\"yes\" runnable=\"no\" odd=\"x\">\n"
                + "<description>A &amp; B</description>\n"
                + "<extra kind=\"x\"><year>1</year><rom name=\"lost\"/></extra>\n"
                + "<year>1999</year>\n"
                + "<rom name=\"r\" size=\"4294967296\" status=\"nodump\"/>\n"
                + "<chip type=\"cpu\" clock=\"fast\"/><chip type=\"audio\" clock=\"42\"/>\n"
                + "<display rotate=\"270\" refresh=\"59.5\"/>\n"
                + "<device fixed_image=\"true\"/>\n"
                + "<dipswitch name=\"d\"><dipvalue name=\"v\" default=\"yes\"/></dipswitch>\n"
                + "</machine>\n<machine name=\"n\"/>\n</mame>\n");
        Mame mame = (Mame) ParserHelper.parse(xml.toString(), "ca.renronor.mame.model", new Settings("app.properties"), false);
        Files.delete(xml);
        assertEquals(Mame.DebugEnum.yes, mame.getDebug());
        assertEquals(2, mame.getMachines().size());
        Machine m = mame.getMachine("m");
        assertEquals(Machine.IsbiosEnum.yes, m.getIsbios());
        assertEquals(Machine.RunnableEnum.no, m.getRunnable());
        assertEquals("A & B 1999", m.getDescription() + " " + m.getYear());
        assertEquals(1, m.getRoms().size());
        assertEquals(4294967296L, m.getRom(0).getSize());
        assertEquals(Rom.StatusEnum.nodump, m.getRom(0).getStatus());
        assertEquals(Chip.TypeEnum.cpu, m.getChip(0).getType());
        assertEquals(0, m.getChip(0).getClock());
        assertEquals(42, m.getChip(1).getClock());
        assertEquals(Display.RotateEnum._270, m.getDisplay(0).getRotate());
        assertEquals(59.5, m.getDisplay(0).getRefresh(), 0);
        assertTrue(m.getDevices().get(0).isFixed_image());
        assertEquals(Dipvalue.DefaultEnum.yes, m.getDipswitch(0).getDipvalue(0).getDefault());
    }
}
