package br.com.zenmeren.dll;

import java.util.Arrays;
import java.util.List;

/**
 * Enumerador que lista todas as dll's usadas no SAT.
 */
public enum DLL {
    /**Biblioteca teste em memoria.*/
    MOCK(""),
    /**Biblioteca DLL padrao*/
    DEFAULT("/native/DEFAULT/SAT.DLL"),
    /**Biblioteca Principal*/
    SAT("/native/DEFAULT/SAT.DLL"),
    
    /**Biblioteca da tanca*/
    TANCA("/native/TANCA/SAT.DLL"),
    /**Biblioteca da urano*/
    URANO("/native/URANO/URANO.dll"),
    /**Biblioteca do dimep*/
    DIMEP("/native/DIMEP/dllsat.dll"),
    
    /**Biblioteca do Dimep 64*/                        
    DIMEP_64("/native/DIMEP/x64/dllsat.dll"),
    
    /**Biblioteca da DIMEP SAT MONITORAPDO*/
    DIMEP_MONITORADO("/native/DIMEP_MONITORADO/dllsat.dll", "/native/DIMEP_MONITORADO/monitorasat.xml", "/native/DIMEP_MONITORADO/satdimep.dll", "/native/DIMEP_MONITORADO/zlib.dll", "/native/DIMEP_MONITORADO/zlib1.dll"),    
    /**Biblioteca do sweda*/
    SWEDA("/native/SWEDA/x32/SATDLL.dll", "/native/SWEDA/x32/iconv.dll", 
    		"/native/SWEDA/x32/libxml2.dll", "/native/SWEDA/x32/msvcp100.dll", 
    			"/native/SWEDA/x32/msvcr100.dll", "/native/SWEDA/x32/zlib1.dll"),
    /**Biblioteca da Bematech*/
    BEMATECH("/native/BEMATECH/BemaSAT32.dll", "/native/BEMATECH/bemasat.xml"),
    /**Biblioteca da elgin*/
    ELGIN("/native/ELGIN/dllsat.dll", "/native/ELGIN/zlib.dll"),
    ELGIN_II("/native/ELGIN_II/x32/dllsat.dll", 
    			"/native/ELGIN_II/x32/libwinpthread-1.dll",
    			"/native/ELGIN_II/x32/libgcc_s_dw2-1.dll",
    			"/native/ELGIN_II/x32/libstdc++-6.dll",
    			"/native/ELGIN_II/x32/Qt5Core.dll",
    			"/native/ELGIN_II/x32/Qt5SerialPort.dll",
    			"/native/ELGIN_II/x32/zlib.dll"),
    /**Biblioteca da elgin smart*/
    ELGIN_SMART("/native/ELGIN_SMART/x32/dllsat.dll"),
    /**Biblioteca da Epson*/
    EPSON_SAT("/native/EPSON_SAT/SAT-A10.dll"),
    /**Impressora Epson*/
    EPSON("/native/EPSON/x32/InterfaceEpsonNF.dll"),
    /**Controld iD*/
    CONTROL_ID("/native/CONTROL_ID/libsatid.dll"),
    /**Biblioteca MFE*/
    MFE("/native/MFE/x32/mfe.dll"),    
    
    /**Biblioteca Elgin Smart 64*/
    ELGIN_SMART_64("/native/ELGIN_SMART/x64/dllsat.dll"),
    /**Impressora Epson 64*/
    EPSON_64("/native/EPSON/x64/InterfaceEpsonNF.dll"),
    ELGIN_II_64("/native/ELGIN_II/x64/dllsat.dll", 
    			"/native/ELGIN_II/x64/libwinpthread-1.dll",
    			"/native/ELGIN_II/x64/libgcc_s_dw2-1.dll",
    			"/native/ELGIN_II/x64/libstdc++-6.dll",
    			"/native/ELGIN_II/x64/Qt5Core.dll",
    			"/native/ELGIN_II/x64/Qt5SerialPort.dll",
    			"/native/ELGIN_II/x64/zlib.dll"),
    /**Biblioteca do sweda*/
    SWEDA_64("/native/SWEDA/x64/SATDLL.dll", 
    		"/native/SWEDA/x64/iconv.dll", "/native/SWEDA/x64/libxml2.dll", 
    			"/native/SWEDA/x64/msvcp120.dll", 
    				"/native/SWEDA/x64/msvcr120.dll","/native/SWEDA/x64/zlib1.dll"),
    
    /**Biblioteca da tanca*/
    TANCA_64("/native/TANCA/x64/SAT_x64.dll"),
    
    /**Biblioteca da urano*/
    URANO_64("/native/URANO_64/URANO_64.dll"),
    
    /**Biblioteca MFE*/
    MFE_64("/native/MFE/x64/mfe.dll"),
    ;
    
    /**Nome do arquivo principal*/
    private String main;
    /**Nome dos arquivos da dll*/
    private String[] files;
    
    /**
     * main is the file that gets loaded; files are extra files copied next to it. Their order is
     * kept, and getFiles puts main first.
     */
    private DLL(String main,String ...files){
        this.main = main;
        this.files = files;
    }

    public String getMain() {
        return main;
    }


    public String[] getFiles() {
        // A new array is built on each call, so changing it leaves the enum untouched. Main sits
        // at index 0 and the extras follow in declared order: BEMATECH gives 2 entries, ELGIN_II
        // gives 7.
        String [] allFiles = new String[files.length + 1] ;
        allFiles[0] = main;
        System.arraycopy(files, 0, allFiles, 1, files.length);
        return allFiles;
    }

    @Override
    public String toString() {
        // Every "_64" is dropped from the printed name, so DIMEP_64 prints as DIMEP. name() keeps
        // the suffix, and temp folders are named with name(), so 32 and 64-bit copies stay apart.
        return super.toString().replace("_64", "");
    }

    /**
     * Lista as dll's encapsuladas para sistemas
     * @param isArquitetura64 Sistemas na arquitetura 64 bits ?
     * @return {@linkplain List} Lista com a configuracao das dll's
     */
    public static List<DLL> listarDllsSat(boolean isArquitetura64) {
        // Only entries in these two lists are offered. MOCK, DEFAULT, SAT and EPSON are in
        // neither.
        if (isArquitetura64) {
            return getDllsSat64();
        }
        return getDllsSat32();
    }
       
    
    /**
     * Lista as dll's encapsuladas para sistemas na arquitetura 64bit
     * @return Lista com a configuracao das dll's
     */
    private static List<DLL> getDllsSat64(){
    	// Arrays.asList gives a fixed-size list, so add or remove throws
    	// UnsupportedOperationException. The order is kept as written.
    	return Arrays.asList(SWEDA_64, TANCA_64, ELGIN_II_64, ELGIN_SMART_64, EPSON_64, URANO_64,DIMEP_64, MFE_64);
    	
    }
    
    
    
    /**
     * Lista as Dll disponiveis para arquitetura 32 bits
     * @return {@link List}
     */
    private static List<DLL> getDllsSat32() {
    	return Arrays.asList(TANCA,DIMEP,DIMEP_MONITORADO, URANO, SWEDA, BEMATECH, ELGIN, ELGIN_II, ELGIN_SMART, EPSON_SAT, MFE, CONTROL_ID);
    }    
}
