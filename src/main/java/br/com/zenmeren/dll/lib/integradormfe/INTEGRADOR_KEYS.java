/*
 * Lists configuration keys for the integrator and payment settings. Each key has a default value
 * kept as a string and a mapped flag, both read through getters.
 */
package br.com.zenmeren.dll.lib.integradormfe;

import br.com.zenmeren.util.KeyedConfig;

@Deprecated
public enum INTEGRADOR_KEYS implements KeyedConfig.ConfigEditavelKey {
	MFE_INTEGRADOR_INPUT_DIR("C:\\Integrador\\Input", false),
	MFE_INTEGRADOR_OUTPUT_DIR("C:\\Integrador\\Output", false),
	MFE_INTEGRADOR_TIMEOUT_RESPOSTA("30", false),
	
	VFPE_CHAVE_ACESSO_VALIDADOR("", false),
	VFPE_CHAVE_REQUISICAO("", false),
	VFPE_CODIGO_ESTABELECIMENTO("", false),
	VFPE_SERIAL_POS("TEF", false),
	VFPE_DISPOSITIVOS_POS("", false),
	VFPE_HABILITAR_VERIFICACAO_PAGAMENTO_POS_MFE("false", false);
	
	private final String valorDefault;
	
	private final Boolean isMapeado;
	
	/**
	 * Every constant passes false for isMapeado.
	 */
	INTEGRADOR_KEYS(String valorDefault, boolean isMapeado) {
		this.valorDefault = valorDefault;
		this.isMapeado = isMapeado;
	}
	
	public String getValorDefault() {
		return valorDefault;
	}
	public Boolean getIsMapeado() {
		return isMapeado;
	}
}
