/*
 * Declares a printer contract made entirely of abstract operations that take ints or byte arrays
 * and return an int, with no fields or default methods, so every piece of state and behavior lives
 * in the implementing class. The int return value is the only direct result, so any longer data
 * can only reach the caller through an array the caller passes in. Text arguments must already be
 * turned into bytes by the caller, because the contract fixes no charset, length or terminator.
 */
package br.com.zenmeren.dll.facade;

/**
 * The public abstract modifiers on each member are implicit for Java interface methods, so
 * removing them changes nothing. Giving a member a body would require the default keyword and
 * would then bind every implementation to that code.
 */
public interface ImpressoraEpsonFacade {

    public abstract int configuraTaxaSerial(int parametro);

    /**
     * As with every byte array parameter here, the encoding and any terminator are settled between
     * the caller and the implementation, since the signature carries neither.
     */
    public abstract int iniciaPorta(byte parametro[]);

    public abstract int fechaPorta();

    public abstract int habilitaLog(int parametro, byte parametro1[]);

    public abstract int imprimeTexto(byte parametro[]);

    public abstract int imprimeTextoTag(byte parametro[]);

    public abstract int formataTX(byte parametro[], int parametro1, int parametro2, int parametro3, int parametro4, int parametro5);

    public abstract int acionaGuilhotina(int parametro);

    public abstract int comandoTX(byte parametro[], int parametro1);

    public abstract int leStatus();

    public abstract int leStatusGaveta();

    /**
     * Any result beyond the int must be written into the passed array, so the caller has to
     * allocate it before the call and size it to whatever the implementation writes.
     */
    public abstract int leModelo(byte parametro[]);

    public abstract int imprimeBmpEspecial(byte parametro[], int parametro1, int parametro2, int parametro3);

    public abstract int acionaGaveta();

    public abstract int configuraCodigoBarras(int parametro, int parametro1, int parametro2, int parametro3, int parametro4);

    public abstract int imprimeCodigoBarrasCODABAR(byte parametro[]);

    public abstract int imprimeCodigoBarrasCODE128(byte parametro[]);

    public abstract int imprimeCodigoBarrasCODE39(byte parametro[]);

    public abstract int imprimeCodigoBarrasCODE93(byte parametro[]);

    public abstract int imprimeCodigoBarrasEAN13(byte parametro[]);

    public abstract int imprimeCodigoBarrasEAN8(byte parametro[]);

    public abstract int imprimeCodigoBarrasITF(byte parametro[]);

    public abstract int imprimeCodigoBarrasUPCA(byte parametro[]);

    public abstract int imprimeCodigoBarrasUPCE(byte parametro[]);

    public abstract int imprimeCodigoBarrasPDF417(int parametro, int parametro1, int parametro2, int parametro3, byte parametro4[]);

    /**
     * This is the only member with descriptive parameter names. Like imprimeCodigoBarrasPDF417, it
     * takes its int settings first and its data array last, but with five ints instead of four.
     */
    public abstract int imprimeCodigoQrCode(int dwRestauracao, int dwModulo, int dwTipo, int dwVersao, int dwModo, byte pszCodigo[]);

    public abstract int gerarQRCodeArquivo(byte parametro[], byte parametro1[]);

    public abstract int imprimeCheque(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[]);

    public abstract int imprimeAutenticacao(byte parametro[], byte parametro1[], byte parametro2[]);

    public abstract int leMICR(byte parametro[]);

    public abstract int leStatusSlip(byte parametro[]);

    public abstract int epsonNFCeImprimir(byte parametro[], byte parametro1[]);

    public abstract int epsonSATImprimir(byte parametro[], byte parametro1[]);

    public abstract int epsonSATImprimirCancelamento(byte parametro[], byte parametro1[], byte parametro2[]);

    public abstract int epsonNFCeAbrir(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[], byte parametro6[], byte parametro7[], byte parametro8[]);

    /**
     * The EX form adds two trailing arrays to the nine of epsonNFCeAbrir, making eleven. Position
     * alone ties each argument to its meaning, so a shifted argument still compiles.
     */
    public abstract int epsonNFCeAbrirEX(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[], byte parametro6[], byte parametro7[], byte parametro8[], byte parametro9[], byte parametro10[]);

    public abstract int epsonNFCeVenderItem(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[], byte parametro6[], byte parametro7[]);

    /**
     * This EX form takes thirteen arrays, five more than epsonNFCeVenderItem. Same-typed
     * parameters leave ordering mistakes invisible to the compiler.
     */
    public abstract int epsonNFCeVenderItemEX(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[], byte parametro6[], byte parametro7[], byte parametro8[], byte parametro9[], byte parametro10[], byte parametro11[], byte parametro12[]);

    public abstract int epsonNFCeDescontoAcrescimoItem(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[]);

    public abstract int epsonNFCeCancelarItem(byte parametro[]);

    public abstract int epsonNFCeCancelarItemParcial(byte parametro[], byte parametro1[], byte parametro2[]);

    public abstract int epsonNFCeCancelarDescontoAcrescimoItem(byte parametro[], byte parametro1[]);

    public abstract int epsonNFCePagamento(byte parametro[], byte parametro1[], byte parametro2[]);

    public abstract int epsonNFCeEstornoPagamento(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[]);

    public abstract int epsonNFCeDadosConsumidor(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[], byte parametro6[], byte parametro7[], byte parametro8[], byte parametro9[]);

    public abstract int epsonNFCeDadosLeiImposto(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[], byte parametro5[], byte parametro6[], byte parametro7[]);

    /**
     * Unlike epsonNFCeDadosLeiImposto with its eight arrays, this variant takes a single array, so
     * the caller packs all of that data into one buffer.
     */
    public abstract int epsonNFCeDadosLeiImpostoEX(byte parametro[]);

    public abstract int epsonNFCeFechar(byte parametro[]);

    /**
     * This is one of five members that take no arguments, along with fechaPorta, leStatus,
     * leStatusGaveta and acionaGaveta. For each of them, the returned int is the whole result.
     */
    public abstract int epsonNFCeReimprimir();

    public abstract int epsonNFCeCancelar(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[], byte parametro4[]);

    public abstract int epsonNFCeInutilizarNumeros(byte parametro[], byte parametro1[], byte parametro2[], byte parametro3[]);

    public abstract int epsonNFCeObterErro(byte parametro[], byte parametro1[]);

    public abstract int epsonNFCeObterEstado(byte parametro[]);

    public abstract int epsonNFCeVerificaServidor(byte parametro[]);

    public abstract int epsonNFCeImprimirMensagem(byte parametro[]);

    public abstract int epsonNFCeObterInformacao(byte parametro[], byte parametro1[]);

}
