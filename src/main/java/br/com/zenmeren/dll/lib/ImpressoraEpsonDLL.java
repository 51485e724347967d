/*
 * Binds Java calls to functions exported by a native library through JNA, one Java method per
 * exported symbol. Each method looks up its symbol by exact name through the lib handle inherited
 * from Library. It then packs its parameters into an Object array in the native parameter order
 * and returns the int from invokeInt without checking or translating it. No method keeps state of
 * its own; the only shared state is the inherited handle, which the superclass builds from the DLL
 * descriptor and file list. Any order between calls is left to the caller and the native side,
 * since nothing here tracks or enforces one.
 */
package br.com.zenmeren.dll.lib;

import br.com.zenmeren.dll.DLL;
import br.com.zenmeren.dll.facade.ImpressoraEpsonFacade;

import com.sun.jna.Function;

import java.io.File;
import java.util.List;

/**
 * Callers typed against ImpressoraEpsonFacade see only Java ints and byte arrays, while JNA's
 * Function type stays inside this class. Every override repeats the same lookup-then-invokeInt
 * shape, so a new binding copies that shape with the exact exported name.
 */
public class ImpressoraEpsonDLL extends Library implements ImpressoraEpsonFacade {

	/**
	 * Both arguments go straight to Library, which does the loading. This class adds no fields, so
	 * the lib read by every method is whatever the superclass built from dll and dlls.
	 */
	public ImpressoraEpsonDLL(final DLL dll, final List<File> dlls) {
		super(dll, dlls);
	}

	@Override
	public int configuraTaxaSerial(int valor) {
		// The symbol is resolved again on every call rather than cached. JNA's getFunction throws
		// UnsatisfiedLinkError when the loaded library has no export with exactly this name, so a
		// misspelt string surfaces only when the method first runs.
		final Function configuraTaxaSerial = this.lib.getFunction("ConfiguraTaxaSerial");
		// invokeInt boxes the int, sends it as a native 32-bit int and reads the return as one.
		// The value reaches the caller unchanged, so what any particular code means is defined by
		// the native library, not here.
		return configuraTaxaSerial.invokeInt(new Object[]{ valor });
	}

	@Override
	public int iniciaPorta(byte[] dados) {
		final Function iniciaPorta = this.lib.getFunction("IniciaPorta");
		// JNA passes a byte[] as a pointer to native memory holding the array's bytes and adds no
		// terminator. Callers sending text meant to be read as a C string must append the zero
		// byte themselves; a null array arrives as a null pointer.
		return iniciaPorta.invokeInt(new Object[]{ dados });
	}

	@Override
	public int fechaPorta() {
		final Function fechaPorta = this.lib.getFunction("FechaPorta");
		// invokeInt sends exactly the elements of the array and checks nothing against the native
		// signature, so this empty array must stay empty for a function that takes no parameters.
		return fechaPorta.invokeInt(new Object[]{});
	}

	@Override
	public int habilitaLog(int valor, byte[] dados) {
		final Function habilitaLog = this.lib.getFunction("Habilita_Log");
		// The int comes first, then the buffer, mirroring the native parameter list. JNA does no
		// signature checking, so swapping the two would still compile and run, with each value
		// landing in the wrong slot.
		return habilitaLog.invokeInt(new Object[]{ valor, dados });
	}

	@Override
	public int imprimeTexto(byte[] dados) {
		final Function imprimeTexto = this.lib.getFunction("ImprimeTexto");
		// imprimeTexto and imprimeTextoTag differ only in the exported name they resolve. The
		// bytes are forwarded as given, so the character encoding is whatever the caller used to
		// build the array.
		return imprimeTexto.invokeInt(new Object[]{ dados });
	}

	@Override
	public int imprimeTextoTag(byte[] dados) {
		final Function imprimeTextoTag = this.lib.getFunction("ImprimeTextoTag");
		return imprimeTextoTag.invokeInt(new Object[]{ dados });
	}

	@Override
	public int formataTX(byte[] dados, int valor1, int valor2, int valor3, int valor4, int valor5) {
		final Function formataTX = this.lib.getFunction("FormataTX");
		// The buffer goes first and the five ints follow in declaration order, each boxed to
		// Integer, which JNA maps to a native 32-bit int.
		return formataTX.invokeInt(new Object[]{ dados, valor1, valor2, valor3, valor4, valor5 });
	}

	@Override
	public int acionaGuilhotina(int valor) {
		final Function acionaGuilhotina = this.lib.getFunction("AcionaGuilhotina");
		return acionaGuilhotina.invokeInt(new Object[]{ valor });
	}

	@Override
	public int comandoTX(byte[] dados, int valor) {
		final Function comandoTX = this.lib.getFunction("ComandoTX");
		// Only the pointer to dados crosses the boundary, not its Java length. The native side
		// therefore cannot see where the array ends, except through its own arguments or the bytes
		// themselves.
		return comandoTX.invokeInt(new Object[]{ dados, valor });
	}

	@Override
	public int leStatus() {
		final Function leStatus = this.lib.getFunction("Le_Status");
		// These status reads take no arguments and report only through the returned int, unlike
		// leStatusSlip, which also receives a buffer.
		return leStatus.invokeInt(new Object[]{});
	}

	@Override
	public int leStatusGaveta() {
		final Function leStatusGaveta = this.lib.getFunction("Le_Status_Gaveta");
		return leStatusGaveta.invokeInt(new Object[]{});
	}

	@Override
	public int leModelo(byte[] dados) {
		final Function leModelo = this.lib.getFunction("LeModelo");
		// JNA allocates native memory matching the array's current length and copies it back into
		// the Java array after the call. A buffer the native side writes into must therefore be
		// sized by the caller beforehand.
		return leModelo.invokeInt(new Object[]{ dados });
	}

	@Override
	public int imprimeBmpEspecial(byte[] dados, int valor1, int valor2, int valor3) {
		final Function imprimeBmpEspecial = this.lib.getFunction("ImprimeBmpEspecial");
		// The image data comes first and the three ints follow, each mapped to a native int in
		// that position.
		return imprimeBmpEspecial.invokeInt(new Object[]{ dados, valor1, valor2, valor3 });
	}

	@Override
	public int acionaGaveta() {
		final Function acionaGaveta = this.lib.getFunction("AcionaGaveta");
		return acionaGaveta.invokeInt(new Object[]{});
	}
	
	@Override
	public int configuraCodigoBarras(int valor1, int valor2, int valor3, int valor4, int valor5) {
		final Function configuraCodigoBarras = this.lib.getFunction("ConfiguraCodigoBarras");
		// Only ints cross the boundary here, and this class stores none of them, so nothing on the
		// Java side remembers the last values sent.
		return configuraCodigoBarras.invokeInt(new Object[]{ valor1, valor2, valor3, valor4, valor5 });
	}
	
	@Override
	public int imprimeCodigoBarrasCODABAR(byte[] dados) {
		final Function imprimeCodigoBarrasCODABAR = this.lib.getFunction("ImprimeCodigoBarrasCODABAR");
		// Each barcode symbology has its own export and its own Java method, all taking a single
		// buffer. The caller picks the symbology by picking the method, since no type value is
		// passed.
		return imprimeCodigoBarrasCODABAR.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasCODE128(byte[] dados) {
		final Function imprimeCodigoBarrasCODE128 = this.lib.getFunction("ImprimeCodigoBarrasCODE128");
		return imprimeCodigoBarrasCODE128.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasCODE39(byte[] dados) {
		final Function imprimeCodigoBarrasCODE39 = this.lib.getFunction("ImprimeCodigoBarrasCODE39");
		return imprimeCodigoBarrasCODE39.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasCODE93(byte[] dados) {
		final Function imprimeCodigoBarrasCODE93 = this.lib.getFunction("ImprimeCodigoBarrasCODE93");
		return imprimeCodigoBarrasCODE93.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasEAN13(byte[] dados) {
		final Function imprimeCodigoBarrasEAN13 = this.lib.getFunction("ImprimeCodigoBarrasEAN13");
		return imprimeCodigoBarrasEAN13.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasEAN8(byte[] dados) {
		final Function imprimeCodigoBarrasEAN8 = this.lib.getFunction("ImprimeCodigoBarrasEAN8");
		return imprimeCodigoBarrasEAN8.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasITF(byte[] dados) {
		final Function imprimeCodigoBarrasITF = this.lib.getFunction("ImprimeCodigoBarrasITF");
		return imprimeCodigoBarrasITF.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasUPCA(byte[] dados) {
		final Function imprimeCodigoBarrasUPCA = this.lib.getFunction("ImprimeCodigoBarrasUPCA");
		return imprimeCodigoBarrasUPCA.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasUPCE(byte[] dados) {
		final Function imprimeCodigoBarrasUPCE = this.lib.getFunction("ImprimeCodigoBarrasUPCE");
		return imprimeCodigoBarrasUPCE.invokeInt(new Object[]{ dados });
	}
	
	@Override
	public int imprimeCodigoBarrasPDF417(final int valor1, final int valor2, final int valor3, final int valor4, final byte[] dados) {
		final Function imprimeCodigoBarrasPDF417 = this.lib.getFunction("ImprimeCodigoBarrasPDF417");
		// The four ints precede the buffer here, the reverse of most methods in this class. This
		// order has to match the native parameter list, because JNA places each element in the
		// slot its position implies.
		return imprimeCodigoBarrasPDF417.invokeInt(new Object[]{ valor1, valor2, valor3, valor4, dados });
	}

	@Override
	public int imprimeCodigoQrCode(int dwRestauracao, int dwModulo, int dwTipo, int dwVersao, int dwModo, byte[] pszCodigo) {
		final Function imprimeCodigoQRCODE = this.lib.getFunction("ImprimeCodigoQRCODE");
		// The exported name is capitalised differently from the Java method name and must stay
		// exactly as written. The six values are forwarded in signature order, with the buffer
		// last.
		return imprimeCodigoQRCODE.invokeInt(new Object[]{ dwRestauracao, dwModulo, dwTipo, dwVersao, dwModo, pszCodigo });
	}
	
	@Override
	public int gerarQRCodeArquivo(byte[] dados1, byte[] dados2) {
		final Function gerarQRCodeArquivo = this.lib.getFunction("GerarQRCodeArquivo");
		// dados1 and dados2 map to the first and second native parameters. Nothing here checks
		// either for null; JNA passes a null array as a null pointer.
		return gerarQRCodeArquivo.invokeInt(new Object[]{ dados1, dados2 });
	}

	@Override
	public int imprimeCheque(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6) {
		final Function imprimeCheque = this.lib.getFunction("ImprimeCheque");
		// With six parameters of the same type, the compiler cannot catch a swapped pair, so call
		// sites must follow the native parameter order exactly.
		return imprimeCheque.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6 });
	}

	@Override
	public int imprimeAutenticacao(byte[] dados1, byte[] dados2, byte[] dados3) {
		final Function imprimeAutenticacao = this.lib.getFunction("ImprimeAutenticacao");
		return imprimeAutenticacao.invokeInt(new Object[]{ dados1, dados2, dados3 });
	}

	@Override
	public int leMICR(byte[] dados) {
		final Function leMICR = this.lib.getFunction("LeMICR");
		// Whatever the native side writes into dados is visible in the caller's array once this
		// returns, separately from the int result.
		return leMICR.invokeInt(new Object[]{ dados });
	}

	@Override
	public int leStatusSlip(byte[] dados) {
		final Function leStatusSlip = this.lib.getFunction("Le_Status_Slip");
		return leStatusSlip.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeImprimir(byte[] dados1, byte[] dados2) {
		final Function epsonNFCeImprimir = this.lib.getFunction("EPSON_NFCe_Imprimir");
		// Exported names in this group use underscores, unlike the camel-case Java methods. Each
		// string must be copied from the export rather than derived from the method name.
		return epsonNFCeImprimir.invokeInt(new Object[]{ dados1, dados2 });
	}

	@Override
	public int epsonSATImprimir(byte[] dados1, byte[] dados2) {
		final Function epsonSATImprimir = this.lib.getFunction("EPSON_SAT_Imprimir");
		return epsonSATImprimir.invokeInt(new Object[]{ dados1, dados2 });
	}

	@Override
	public int epsonSATImprimirCancelamento(byte[] dados1, byte[] dados2, byte[] dados3) {
		final Function epsonSATImprimirCancelamento = this.lib.getFunction("EPSON_SAT_Imprimir_Cancelamento");
		// Three buffers go across in order; as with the other multi-buffer calls, only their
		// positions tie each array to its native meaning.
		return epsonSATImprimirCancelamento.invokeInt(new Object[]{ dados1, dados2, dados3 });
	}

	@Override
	public int epsonNFCeAbrir(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6, byte[] dados7, byte[] dados8, byte[] dados9) {
		final Function epsonNFCeAbrir = this.lib.getFunction("EPSON_NFCe_Abrir");
		// epsonNFCeAbrir takes nine buffers and epsonNFCeAbrirEX eleven. They are distinct exports
		// rather than overloads, and each resolves and calls only its own symbol.
		return epsonNFCeAbrir.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6, dados7, dados8, dados9 });
	}

	@Override
	public int epsonNFCeAbrirEX(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6, byte[] dados7, byte[] dados8, byte[] dados9, byte[] dados10, byte[] dados11) {
		final Function epsonNFCeAbrirEX = this.lib.getFunction("EPSON_NFCe_AbrirEX");
		return epsonNFCeAbrirEX.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6, dados7, dados8, dados9, dados10, dados11 });
	}

	@Override
	public int epsonNFCeVenderItem(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6, byte[] dados7, byte[] dados8) {
		final Function epsonNFCeVenderItem = this.lib.getFunction("EPSON_NFCe_Vender_Item");
		return epsonNFCeVenderItem.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6, dados7, dados8 });
	}

	@Override
	public int epsonNFCeVenderItemEX(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6, byte[] dados7, byte[] dados8, byte[] dados9, byte[] dados10, byte[] dados11, byte[] dados12, byte[] dados13) {
		final Function epsonNFCeVenderItemEX = this.lib.getFunction("EPSON_NFCe_Vender_ItemEX");
		// This call passes thirteen buffers against eight for epsonNFCeVenderItem. If the array
		// length here differs from the native signature, JNA does not report it; the mismatch
		// shows only as wrong values on the native side.
		return epsonNFCeVenderItemEX.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6, dados7, dados8, dados9, dados10, dados11, dados12, dados13 });
	}

	@Override
	public int epsonNFCeDescontoAcrescimoItem(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5) {
		final Function epsonNFCeDescontoAcrescimoItem = this.lib.getFunction("EPSON_NFCe_Desconto_Acrescimo_Item");
		return epsonNFCeDescontoAcrescimoItem.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5 });
	}

	@Override
	public int epsonNFCeCancelarItem(byte[] dados) {
		final Function epsonNFCeCancelarItem = this.lib.getFunction("EPSON_NFCe_Cancelar_Item");
		// A single buffer is the whole input, so any identifier the native side needs must be
		// encoded in dados by the caller.
		return epsonNFCeCancelarItem.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeCancelarItemParcial(byte[] dados1, byte[] dados2, byte[] dados3) {
		final Function epsonNFCeCancelarItemParcial = this.lib.getFunction("EPSON_NFCe_Cancelar_Item_Parcial");
		return epsonNFCeCancelarItemParcial.invokeInt(new Object[]{ dados1, dados2, dados3 });
	}

	@Override
	public int epsonNFCeCancelarDescontoAcrescimoItem(byte[] dados1, byte[] dados2) {
		final Function epsonNFCeCancelarDescontoAcrescimoItem = this.lib.getFunction("EPSON_NFCe_Cancelar_Desconto_Acrescimo_Item");
		return epsonNFCeCancelarDescontoAcrescimoItem.invokeInt(new Object[]{ dados1, dados2 });
	}

	@Override
	public int epsonNFCePagamento(byte[] dados1, byte[] dados2, byte[] dados3) {
		final Function epsonNFCePagamento = this.lib.getFunction("EPSON_NFCe_Pagamento");
		return epsonNFCePagamento.invokeInt(new Object[]{ dados1, dados2, dados3 });
	}

	@Override
	public int epsonNFCeEstornoPagamento(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4) {
		final Function epsonNFCeEstornoPagamento = this.lib.getFunction("EPSON_NFCe_Estorno_Pagamento");
		return epsonNFCeEstornoPagamento.invokeInt(new Object[]{ dados1, dados2, dados3, dados4 });
	}

	@Override
	public int epsonNFCeDadosConsumidor(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6, byte[] dados7, byte[] dados8, byte[] dados9, byte[] dados10) {
		final Function epsonNFCeDadosConsumidor = this.lib.getFunction("EPSON_NFCe_Dados_Consumidor");
		// Ten positional buffers are passed, and none is optional on the Java side. An unused
		// field still needs an array, or null, in its place to keep later arguments in their
		// slots.
		return epsonNFCeDadosConsumidor.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6, dados7, dados8, dados9, dados10 });
	}

	@Override
	public int epsonNFCeDadosLeiImposto(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5, byte[] dados6, byte[] dados7, byte[] dados8) {
		final Function epsonNFCeDadosLeiImposto = this.lib.getFunction("EPSON_NFCe_Dados_Lei_Imposto");
		return epsonNFCeDadosLeiImposto.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5, dados6, dados7, dados8 });
	}

	@Override
	public int epsonNFCeDadosLeiImpostoEX(byte[] dados) {
		final Function epsonNFCeDadosLeiImpostoEX = this.lib.getFunction("EPSON_NFCe_Dados_Lei_ImpostoEX");
		return epsonNFCeDadosLeiImpostoEX.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeFechar(byte[] dados) {
		final Function epsonNFCeFechar = this.lib.getFunction("EPSON_NFCe_Fechar");
		// dados is the only argument, and the int return is the only signal of the outcome
		// reaching Java.
		return epsonNFCeFechar.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeReimprimir() {
		final Function epsonNFCeReimprimir = this.lib.getFunction("EPSON_NFCe_Reimprimir");
		// Like fechaPorta, this passes an empty argument array for a native function without
		// parameters.
		return epsonNFCeReimprimir.invokeInt(new Object[]{});
	}

	@Override
	public int epsonNFCeCancelar(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4, byte[] dados5) {
		final Function epsonNFCeCancelar = this.lib.getFunction("EPSON_NFCe_Cancelar");
		return epsonNFCeCancelar.invokeInt(new Object[]{ dados1, dados2, dados3, dados4, dados5 });
	}

	@Override
	public int epsonNFCeInutilizarNumeros(byte[] dados1, byte[] dados2, byte[] dados3, byte[] dados4) {
		final Function epsonNFCeInutilizarNumeros = this.lib.getFunction("EPSON_NFCe_Inutilizar_Numeros");
		return epsonNFCeInutilizarNumeros.invokeInt(new Object[]{ dados1, dados2, dados3, dados4 });
	}

	@Override
	public int epsonNFCeObterErro(byte[] dados1, byte[] dados2) {
		final Function epsonNFCeObterErro = this.lib.getFunction("EPSON_NFCe_Obter_Erro");
		// If the native side writes text into dados1 or dados2, it appears in the caller's arrays
		// after the call, because JNA copies byte arrays back. The returned int is a separate
		// value from that text.
		return epsonNFCeObterErro.invokeInt(new Object[]{ dados1, dados2 });
	}

	@Override
	public int epsonNFCeObterEstado(byte[] dados) {
		final Function epsonNFCeObterEstado = this.lib.getFunction("EPSON_NFCe_Obter_Estado");
		return epsonNFCeObterEstado.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeVerificaServidor(byte[] dados) {
		final Function epsonNFCeVerificaServidor = this.lib.getFunction("EPSON_NFCe_Verifica_Servidor");
		// This method follows the same single-buffer shape as epsonNFCeObterEstado, differing only
		// in the resolved name.
		return epsonNFCeVerificaServidor.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeImprimirMensagem(byte[] dados) {
		final Function epsonNFCeImprimirMensagem = this.lib.getFunction("EPSON_NFCe_Imprimir_Mensagem");
		return epsonNFCeImprimirMensagem.invokeInt(new Object[]{ dados });
	}

	@Override
	public int epsonNFCeObterInformacao(byte[] dados1, byte[] dados2) {
		final Function epsonNFCeObterInformacao = this.lib.getFunction("EPSON_NFCe_Obter_Informacao");
		// As with epsonNFCeObterErro, any text the native side writes into either buffer comes
		// back through the caller's arrays, so both need enough length before the call.
		return epsonNFCeObterInformacao.invokeInt(new Object[]{ dados1, dados2 });
	}

}
