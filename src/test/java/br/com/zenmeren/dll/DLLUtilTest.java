/*
 * Exercises DLLUtil's handling of temporary folders for native libraries on the real file system
 * under java.io.tmpdir. Each test first clears the folder of one DLL constant, then copies,
 * creates or deletes files and checks which names remain. nomes turns a file list into sorted
 * names, so the order the file system returns does not matter. cria writes a file whose content is
 * its own name.
 */
package br.com.zenmeren.dll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class DLLUtilTest {

    private static List<String> nomes(List<File> arquivos) {
        List<String> nomes = new ArrayList<>();
        for (File arquivo : arquivos) {
            nomes.add(arquivo.getName());
        }
        Collections.sort(nomes);
        return nomes;
    }

    private static File cria(File dir, String nome) throws Exception {
        File arquivo = new File(dir, nome);
        FileUtils.writeStringToFile(arquivo, nome, "UTF-8");
        return arquivo;
    }

    @Test
    public void copiaTodosOsArquivosDaDllEReusaOQueJaExiste() throws Exception {
        DLLUtil.deleteDLLTempFilesFromPreviousLoads(DLL.BEMATECH);
        File dir = DLLUtil.getTempDir(DLL.BEMATECH);
        assertEquals(new File(System.getProperty("java.io.tmpdir"), "BEMATECH"), dir);
        // DIMEP and DIMEP_64 print the same toString but must get different folders, so 32-bit and
        // 64-bit copies do not collide.
        assertNotEquals(DLLUtil.getTempDir(DLL.DIMEP), DLLUtil.getTempDir(DLL.DIMEP_64));

        List<File> copiados = DLLUtil.createDLLTempFiles(DLL.BEMATECH);
        assertEquals(2, copiados.size());
        for (int i = 0; i < copiados.size(); i++) {
            assertEquals(dir, copiados.get(i).getParentFile());
            try (InputStream original = DLLUtil.class.getResourceAsStream(DLL.BEMATECH.getFiles()[i])) {
                assertArrayEquals(IOUtils.toByteArray(original), FileUtils.readFileToByteArray(copiados.get(i)));
            }
        }

        // The second copy is edited and the copy is run again, which shows that createDLLTempFiles
        // leaves an existing file alone instead of copying it again from the jar.
        FileUtils.writeStringToFile(copiados.get(1), "editado", "UTF-8");
        DLLUtil.createDLLTempFiles(DLL.BEMATECH);
        assertEquals("editado", FileUtils.readFileToString(copiados.get(1), "UTF-8"));
    }

    @Test
    public void listaSoDllEInfDaPastaDaDllComESemSufixo() throws Exception {
        DLLUtil.deleteDLLTempFilesFromPreviousLoads(DLL.TANCA);
        File dir = DLLUtil.getTempDir(DLL.TANCA);
        // The names mix upper-case and lower-case extensions, include a .txt that must be ignored,
        // and use the suffixes 2 and 12, so the filter is checked on case, extension and index.
        for (String nome : new String[]{"SAT.DLL", "SAT2.dll", "drv2.INF", "drv.inf", "leia2.txt", "SAT12.dll"}) {
            cria(dir, nome);
        }

        assertEquals(nomes(DLLUtil.getDLLTempFiles(DLL.TANCA)),
                nomes(DLLUtil.getDLLTempFiles(DLL.TANCA, dir, null)));
        assertEquals(Arrays.asList("SAT.DLL", "SAT12.dll", "SAT2.dll", "drv.inf", "drv2.INF"), nomes(DLLUtil.getDLLTempFiles(DLL.TANCA)));
        // With index 2, SAT2.dll and drv2.INF match, and SAT12.dll matches as well because its
        // base name also ends in 2. SAT.DLL and drv.inf have no suffix and drop out.
        assertEquals(Arrays.asList("SAT12.dll", "SAT2.dll", "drv2.INF"), nomes(DLLUtil.getDLLTempFiles(DLL.TANCA, dir, 2)));
        // Listing TANCA's folder for URANO, or passing a null folder, gives an empty list rather
        // than an exception.
        assertTrue(DLLUtil.getDLLTempFiles(DLL.URANO, dir, null).isEmpty());
        assertTrue(DLLUtil.getDLLTempFiles(DLL.TANCA, null, null).isEmpty());
    }

    @Test
    public void apagaSoOsArquivosDoSufixoOuAPastaInteira() throws Exception {
        File dir = DLLUtil.getTempDir(DLL.URANO);
        File semSufixo = cria(dir, "URANO.dll");
        File texto = cria(dir, "nota3.txt");
        cria(dir, "URANO3.dll");
        cria(dir, "URANO3.inf");

        // Index 3 removes only the .dll and .inf files with suffix 3. The unsuffixed library and
        // nota3.txt, which also ends in 3, both stay.
        DLLUtil.deleteDLLTempFilesFromPreviousLoadsByIndex(DLL.URANO, 3);
        assertEquals(Arrays.asList("URANO.dll", "nota3.txt"), nomes(new ArrayList<>(FileUtils.listFiles(dir, null, false))));
        assertTrue(semSufixo.exists() && texto.exists());

        // Without an index the whole folder is removed, not just its files.
        DLLUtil.deleteDLLTempFilesFromPreviousLoads(DLL.URANO);
        assertFalse(dir.exists());
    }
}
