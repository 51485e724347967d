package br.com.zenmeren.dll;

import br.com.zenmeren.dll.lib.Library;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utilitario para operacoes com as dlls do sistema operacional
 */
public final class DLLUtil {

    /**Logger*/
    private static final Logger LOG = Logger.getLogger(DLLUtil.class);

    private DLLUtil() {
    }

    /**
     * Apaga dlls temporarias de inicializacoes anteriores das dlls
     *
     * @param dll {@link DLL} DLL que sera utilizada
     */
    public static void deleteDLLTempFilesFromPreviousLoads(DLL dll) {
        // A null folder means it could not be created, so there is nothing to delete.
        File tempDir = getTempDir(dll);
        if (tempDir == null) {
            return;
        }

        try {
            //removendo arquivos de dll's que ja existirem na pasta TEMP
            LOG.info(new StringBuilder("Deletando DLLs antigas do diretorio temporario se existirem: ").append(tempDir.getAbsolutePath()).toString());
            // This removes the whole folder, itself included, and the next getTempDir call
            // recreates it. A failure is only logged, so callers carry on.
            FileUtils.deleteDirectory(tempDir);
        } catch (IOException e) {
            LOG.error(new StringBuilder("Falha ao deletar o diretorio temporario com arquivos antigos da DLL ").append(dll.name()).toString(), e);
        }
    }

    /**
     * Apaga dlls temporarias de inicializacoes anteriores da dll
     * @param dll {@link DLL} DLL que sera utilizada
     * @param indexSuffix {@linkplain Integer} Suffixo a ser adicionado ao prefixo do nome da dll original
     * caso nao haja arquivos da dll aguardando excecao de removercao
     */
    public static void deleteDLLTempFilesFromPreviousLoadsByIndex(final DLL dll, final Integer indexSuffix) {
        File tempDir = getTempDir(dll);
        if (tempDir == null) {
            return;
        }

        LOG.info(new StringBuilder("Deletando arquivos DLLs do diretorio temporario: ").append(tempDir.getAbsolutePath()).toString());
        // This matches names ending in the suffix plus .dll or .inf, ignoring the case of the
        // name. With suffix 2, dllsat2.dll matches and dllsat.dll does not. A null suffix matches
        // every .dll and .inf.
        FilenameFilter filenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                String sufixo = (indexSuffix != null? indexSuffix.toString() : StringUtils.EMPTY);
                if (dir.getName().equals(dll.name()) 
                        && (name.toLowerCase().endsWith(new StringBuilder(sufixo).append(".dll").toString()) 
                                || name.toLowerCase().endsWith(new StringBuilder(sufixo).append(".inf").toString()))) {
                    return true;
                }                 
                return false;
            }
        };

        File[] dllFiles = tempDir.listFiles(filenameFilter);
        if (ArrayUtils.isNotEmpty(dllFiles)) {
        	for(File dllFile : dllFiles){
        		String pathFile = dllFile.getAbsolutePath(); 
        		// A file that cannot be deleted is only logged, and the loop goes on to the rest.
        		if(!dllFile.delete()){
        			LOG.warn(new StringBuilder("Nao conseguiu deletar arquivo: ").append(pathFile).toString());
        		} else{
        			LOG.info(new StringBuilder("Arquivo DLL deletado com sucesso: ").append(pathFile).toString());
        		}
        	}
        }
    }

    /**
     * Cria uma copia temporaria da DLL.
     *
     * O java não consegue carregar uma dll dentro de um jar.
     *
     * Esse método copia a dlls de dentro do jar para uma pasta temporaria do
     * sistema, onde elas poderão ser carregadas.
     *
     * @param dll {@link DLL} Enum com as dlls a serem copiadas.
     * @return {@link List} Lista com a localizacao da instancia da DLL no
     * sistema
     * @throws IOException Falha ao copiar a DLL
     */
    public static List<File> createDLLTempFiles(DLL dll) throws IOException {
        List<File> files = new ArrayList<>();
        for (String path : dll.getFiles()) {
            // Blank paths are skipped, so nothing is copied for them.
            if (StringUtils.isBlank(path)) {
                continue;
            }
            String filename = getFileName(path);
            // getFileName keeps the leading slash, and File(parent, child) still resolves
            // "/dllsat.dll" inside the temp folder.
            File dllDestination = new File(getTempDir(dll), filename);
            // An existing file is reused as is, without comparing it with the packaged one.
            if (dllDestination.exists()) {
                files.add(dllDestination);
                LOG.debug(String.format("Arquivo %s ja existe e portantao nao sera copiado",
                        dllDestination.getAbsolutePath()));
            } else {
                copyDllFile(path, dllDestination);
                // A file missing from the jar is not created, and is left out of the list.
                if (dllDestination.exists()) {
                    files.add(dllDestination);
                }
            }
        }
        return files;
    }

    /**
     * Copia dll da origem (uma pasta do jar) para uma pasta temporaria.
     *
     * @param inputPath String
     * @param outputFile File
     * @throws IOException Falha ao copiar arquivo
     */
    private static void copyDllFile(String inputPath, File outputFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = Library.class.getResourceAsStream(inputPath);
            if (is != null) {
                os = new FileOutputStream(outputFile);
                int result = IOUtils.copy(is, os);
                // A zero byte count is only logged, and no exception reaches the caller.
                if (result > 0) {
                    LOG.debug(String.format("Arquivo de dll copiado: %s", outputFile.getAbsolutePath()));
                } else {
                    LOG.error(String.format("Falha ao copiar arquivo de DLL: %s", outputFile.getAbsolutePath()));
                }
            } else {
                LOG.warn(String.format("Não consegui encontrar DLL para copiar arquivo: %s", inputPath));
            }
        } finally {
            // closeQuietly accepts null and swallows close errors, so both streams get closed
            // whichever branch ran.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Nome do arquivo, a partir da ultima barra (inclusive).
     *
     * <pre>
     * getFileName("/abc") = "/abc"
     * getFileName("/abc/d/ef") = "/ef"
     * </pre>
     *
     * @param path String
     * @return String
     */
    private static String getFileName(String path) {
        // A path with no '/' gives index -1 and substring throws. Every DLL path contains one.
        return path.substring(path.lastIndexOf('/'));
    }

    /**
     * Localiza as dll's copiadas para a pasta temporaria.
     *
     * @param dll {@link DLL} DLL para selecao de arquivos
     * @param tempDir {@link File} Diretorio temporario dos arquivos da dll
     * @param indexSuffix {@linkplain Integer} Suffixo a ser adicionado ao prefixo do nome da dll original
     * caso nao haja arquivos da dll aguardando excecao de removercao
     * @return {@link List} Lista com as dll's encontradas na pasta temporaria
     */
    public static List<File> getDLLTempFiles(final DLL dll, File tempDir, final Integer indexSuffix) {
        // Null inputs give an empty, immutable list rather than null.
        if (tempDir == null || dll == null) {
            return Collections.emptyList();
        }
        FilenameFilter filenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
            	String sufixo = (indexSuffix != null? indexSuffix.toString() : StringUtils.EMPTY);
                if (dir.getName().equals(dll.name())
                    && (name.toLowerCase().endsWith(new StringBuilder(sufixo).append(".dll").toString())
                    || name.toLowerCase().endsWith(new StringBuilder(sufixo).append(".inf").toString()))) {
                    return true;
                }
                return false;
            }
        };
        // listFiles returns null when the folder cannot be read, and isNotEmpty treats that as
        // empty.
        File[] dllFiles = tempDir.listFiles(filenameFilter);
        if (ArrayUtils.isNotEmpty(dllFiles)) {
            List<File> dllFilesList = new ArrayList<>();
            CollectionUtils.addAll(dllFilesList, dllFiles);
            return dllFilesList;
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Localiza as dll's na pasta temporaria
     *
     * @param dll {@link DLL} DLL copiada para a pasta temporaria
     * @return {@link List} Lista com os arquivos da dll
     */
    public static List<File> getDLLTempFiles(DLL dll){
    	return getDLLTempFiles(dll, getTempDir(dll), null);
    }

    /**
     * Pasta temporaria de execucao da DLL
     *
     * @param dll {@link DLL} Enum com a DLL
     * @return {@link File} Diretorio com os arquivos da DLL temporaria
     */
    public static File getTempDir(DLL dll) {
        // There is one folder per name() under java.io.tmpdir, so TANCA and TANCA_64 stay apart.
        // mkdirs returns false when the folder already exists, hence the exists check.
        File tempDir = new File(FileUtils.getTempDirectory(), new StringBuilder(dll.name()).append("/").toString());
        if (tempDir.mkdirs() || tempDir.exists()) {
            return tempDir;
        } else {
            LOG.debug("Nao foi possivel criar diretorio temporario para colocacao de bibliotecas nativas");
            return null;
        }
    }

}
