/*
 * Loads a set of native libraries for one DLL value and keeps a JNA handle to its main library,
 * which subclasses use to look up and call native functions. Each listed .dll file is loaded into
 * the process first, then the main library is opened. A file that fails to load is logged and
 * skipped, and unload releases the handle.
 */
package br.com.zenmeren.dll.lib;

import br.com.zenmeren.dll.DLL;

import com.sun.jna.NativeLibrary;

import java.io.File;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class Library {

    private final static Logger LOG = Logger.getLogger(Library.class);

    private static final String DLL_EXTENSION = ".dll";

    protected DLL dll;

    protected NativeLibrary lib;

    public Library(DLL dll, List<File> dllFiles) {
        LOG.debug("Carregando DLLs " + dll.name());
        this.dll = dll;
        // For DLL.CONTROL_ID the extra files are skipped and only the main library is opened.
        if (isDllValida(dll)) {
            loadDLLs(dllFiles);
        }
        this.lib = NativeLibrary.getInstance(dll.getMain());
        if (lib != null) {
            LOG.info("DLL " + dll.name() + " carregada com sucesso");
        }
    }

    /**
     * After this lib is null, so subclass calls that use it must not follow.
     */
    public void unload() {
        if (this.lib != null) {
            this.lib.dispose();
        }
        this.lib = null;
    }

    private void loadDLLs(List<File> dllFiles) {
        if (CollectionUtils.isNotEmpty(dllFiles)) {
            for (File dllFile : dllFiles) {
                if (dllFile.getAbsolutePath().toLowerCase().endsWith(DLL_EXTENSION)) {
                    try {
                        System.load(dllFile.getAbsolutePath());
                    } catch (UnsatisfiedLinkError ule) {
                        LOG.trace(ule);
                        LOG.warn(
                                "Os conversores do SAT estao ativos, porem ocorreu um erro ao carregar a DLL: " + ule.getMessage());
                    }
                }
            }
        }
    }

    private boolean isDllValida(DLL dll) {
        return !DLL.CONTROL_ID.equals(dll);
    }

}
