/*
 * Loads the libraries as SatDLL does, then makes sure a satdimep.ini file exists in the
 * installation folder. It copies the stream for native/DIMEP/satdimep.ini only when the file is
 * not there yet.
 */
package br.com.zenmeren.dll.lib;

import br.com.zenmeren.dll.DLL;
import br.com.zenmeren.util.Arquivo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class SatDLLDimep extends SatDLL {

	private final static Logger LOG = Logger.getLogger(SatDLLDimep.class);

	private static final String DIMEP_PROPERTIES_FILENAME = "satdimep.ini";
	
	private static final File DIRETORIO_PADRAO_INSTALACAO = new File("C:\\Oobj\\Aplicativos\\Oobj\\motor-periferico-std");
	
	public SatDLLDimep(DLL dimep, List<File> dllFiles, File dir) {
		super(dimep, dllFiles);
		InputStream dimepIni = null;
		try {
			dimepIni = Arquivo.getInputStreamArquivoEmJar("native/DIMEP/" + DIMEP_PROPERTIES_FILENAME);
			File satDimepIni = null;
			// The fixed installation folder is used when it exists; otherwise the dir argument is
			// used.
			if (DIRETORIO_PADRAO_INSTALACAO.exists()) {
				satDimepIni = new File(DIRETORIO_PADRAO_INSTALACAO, DIMEP_PROPERTIES_FILENAME);
			}else {
				satDimepIni = new File(dir, DIMEP_PROPERTIES_FILENAME); 
			}
			// An existing file is never overwritten, so local edits survive later starts.
			if (satDimepIni != null && !satDimepIni.exists()) {
				FileUtils.copyInputStreamToFile(dimepIni, satDimepIni);
				LOG.debug("Arquivo '" + DIMEP_PROPERTIES_FILENAME + "' copiado para pasta de instalacao com sucesso: " + satDimepIni.getAbsolutePath());
			}
		} catch (IOException e) {
			// A copy failure is only logged, so construction still succeeds.
			LOG.error("Erro ao copiar " + DIMEP_PROPERTIES_FILENAME + " para diretorio de instalacao: " + dir.getAbsolutePath(), e);
		} finally {
			IOUtils.closeQuietly(dimepIni);
		}
	}

}
