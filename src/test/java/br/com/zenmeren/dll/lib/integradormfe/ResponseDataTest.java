/*
 * Feeds ResponseData hand-written Integrador replies and checks how it reads values, errors,
 * timeouts and the JSON round trip. resposta wraps the given body in an Integrador element with
 * identifier 15, and the body may hold IntegradorResposta, Resposta or Erro.
 */
package br.com.zenmeren.dll.lib.integradormfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import br.com.zenmeren.util.KeyedConfig;

public class ResponseDataTest {

    private static ResponseData resposta(String corpo) throws Exception {
        return new ResponseData(DocumentHelper.parseText(
                "<Integrador><Identificador><Valor>15</Valor></Identificador>" + corpo + "</Integrador>"));
    }

    @Test
    public void leIdentificacaoEConteudoDeRespostaEIntegradorResposta() throws Exception {
        ResponseData r = resposta("<IntegradorResposta><Codigo>AP</Codigo><retorno>outro</retorno></IntegradorResposta>"
                + "<Resposta><retorno>15|08000|SAT em operacao</retorno><valor>12.50</valor><qtd>7</qtd>"
                + "<zeros>010</zeros><nove>09</nove></Resposta>");

        assertEquals("15", r.identificacao);
        assertFalse(r.isFail());
        assertFalse(r.isTimeOut());
        // IntegradorResposta and Resposta both hold a retorno, and getValue returns the one from
        // IntegradorResposta. A missing key gives an empty string, not null.
        assertEquals("outro", r.getValue("retorno"));
        assertEquals("AP", r.getValue("Codigo"));
        assertEquals("", r.getValue("ausente"));
        assertEquals(Double.valueOf(12.5), r.getValueAsDouble("valor"));
        assertEquals(Integer.valueOf(7), r.getValueAsInteger("qtd"));
        // Numbers are parsed as decimal, so leading zeros are ignored: 010 gives 10, and 09 gives
        // 9 as both Integer and Double.
        assertEquals(Integer.valueOf(10), r.getValueAsInteger("zeros"));
        assertEquals(Integer.valueOf(9), r.getValueAsInteger("nove"));
        assertEquals(Double.valueOf(9), r.getValueAsDouble("nove"));
        // The typed getters return null instead of throwing when the text is not a number of that
        // type: 12.50 is not an Integer, AP is not a Double, and a missing key gives null too.
        assertNull(r.getValueAsInteger("valor"));
        assertNull(r.getValueAsDouble("Codigo"));
        assertNull(r.getValueAsDouble("ausente"));
    }

    @Test
    public void erroComCodigoEhFalhaERetornoTimeoutEhTimeout() throws Exception {
        ResponseData falha = resposta("<Erro><Codigo>3</Codigo><Valor>Parametro ausente</Valor></Erro>");
        assertTrue(falha.isFail());
        assertEquals("3", falha.getError().getCode());
        assertEquals("Parametro ausente", falha.getError().getMsg());

        // An Erro element without a Codigo does not count as a failure.
        assertFalse(resposta("<Erro><Valor>sem codigo</Valor></Erro>").isFail());
        // A retorno whose text begins with TIMEOUT is reported as a timeout.
        assertTrue(resposta("<Resposta><retorno>TIMEOUT na comunicacao</retorno></Resposta>").isTimeOut());
    }

    @Test
    public void idRespostaFiscalTemPreferenciaSobreRetorno() throws Exception {
        // idRespostaFiscal wins when it has text. A blank one falls back to retorno, and with
        // neither present the result is an empty string.
        assertEquals("99", resposta("<Resposta><idRespostaFiscal>99</idRespostaFiscal><retorno>r</retorno></Resposta>")
                .getIdRespostaFiscal());
        assertEquals("r", resposta("<Resposta><idRespostaFiscal> </idRespostaFiscal><retorno>r</retorno></Resposta>")
                .getIdRespostaFiscal());
        assertEquals("", resposta("").getIdRespostaFiscal());
    }

    @Test
    public void fromJsonDeToStringDevolveIdentificacaoEConteudoOuErro() throws Exception {
        ResponseData original = resposta("<Resposta><IdPagamento>8</IdPagamento></Resposta>");
        // toString produces JSON that leaves out the raw reply XML, yet fromJson can still rebuild
        // the identification and the values from it.
        assertFalse(original.toString().contains("xmlRetorno"));
        ResponseData copia = ResponseData.fromJson(original.toString());
        assertEquals("15", copia.identificacao);
        assertEquals("8", copia.getValue("IdPagamento"));
        assertFalse(copia.isFail());

        // The (identifier, code, message) constructor builds an error reply whose code and message
        // survive the round trip. Text that is not valid JSON gives null instead of an exception.
        ResponseData erro = ResponseData.fromJson(new ResponseData(15, 9999, "Timeout").toString());
        assertEquals("9999", erro.getError().getCode());
        assertEquals("Timeout", erro.getError().getMsg());
        assertNull(ResponseData.fromJson("{nao e json"));
    }

    @Test
    public void chavesDoIntegradorTemSeusValoresPadrao() {
        // Defaults are held as strings, so the timeout of 30 and the boolean false are compared as
        // text.
        KeyedConfig.ConfigEditavelKey timeout = INTEGRADOR_KEYS.MFE_INTEGRADOR_TIMEOUT_RESPOSTA;
        assertEquals("30", timeout.getValorDefault());
        assertFalse(timeout.getIsMapeado());
        assertEquals("TEF", INTEGRADOR_KEYS.VFPE_SERIAL_POS.getValorDefault());
        assertEquals("false", INTEGRADOR_KEYS.VFPE_HABILITAR_VERIFICACAO_PAGAMENTO_POS_MFE.getValorDefault());
    }
}
