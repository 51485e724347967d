/*
 * Checks the DLL enum through its public methods: listarDllsSat(true) and listarDllsSat(false)
 * must return the 64-bit and 32-bit SAT libraries in declaration order, getFiles must put the main
 * library before its extra files, and toString must drop the _64 suffix that name keeps.
 */
package br.com.zenmeren.dll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class DLLTest {

    @Test
    public void listaAsDllsSatDe32e64BitsNaOrdemDeclarada() {
        assertEquals(Arrays.asList(DLL.SWEDA_64, DLL.TANCA_64, DLL.ELGIN_II_64, DLL.ELGIN_SMART_64, DLL.EPSON_64,
                DLL.URANO_64, DLL.DIMEP_64, DLL.MFE_64), DLL.listarDllsSat(true));
        assertEquals(Arrays.asList(DLL.TANCA, DLL.DIMEP, DLL.DIMEP_MONITORADO, DLL.URANO, DLL.SWEDA, DLL.BEMATECH,
                DLL.ELGIN, DLL.ELGIN_II, DLL.ELGIN_SMART, DLL.EPSON_SAT, DLL.MFE, DLL.CONTROL_ID), DLL.listarDllsSat(false));
    }

    @Test
    public void getFilesPoeOPrincipalAntesDosExtrasEmUmaCopia() {
        String[] files = DLL.BEMATECH.getFiles();
        assertArrayEquals(new String[]{"/native/BEMATECH/BemaSAT32.dll", "/native/BEMATECH/bemasat.xml"}, files);
        // Writing into the returned array and then calling getFiles again shows that each call
        // returns a copy, so a caller cannot change the enum's file list.
        files[0] = "alterado";
        assertEquals("/native/BEMATECH/BemaSAT32.dll", DLL.BEMATECH.getFiles()[0]);
        // DLL.SAT has no extra files, so its array holds only the main library.
        assertArrayEquals(new String[]{"/native/DEFAULT/SAT.DLL"}, DLL.SAT.getFiles());
    }

    @Test
    public void toStringOmiteOSufixo64MasNameOMantem() {
        assertEquals("DIMEP", DLL.DIMEP_64.toString());
        assertEquals("DIMEP_64", DLL.DIMEP_64.name());
        assertEquals("DIMEP_MONITORADO", DLL.DIMEP_MONITORADO.toString());
    }
}
