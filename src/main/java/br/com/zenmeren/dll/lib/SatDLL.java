/*
 * Exposes SAT operations by calling the exports of the main library that Library opened. Each
 * method checks its text and byte arguments and throws IllegalArgumentException before any native
 * call. It then looks the export up by name on every call and invokes it with JNA, reading the
 * returned char pointer as a Java String; the false argument selects narrow rather than wide
 * characters. Byte-array overloads add a terminating zero, while String overloads rely on JNA's
 * own string conversion.
 */
package br.com.zenmeren.dll.lib;

import br.com.zenmeren.dll.DLL;
import br.com.zenmeren.dll.facade.SatFacade;

import com.sun.jna.Function;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SatDLL extends Library implements SatFacade {

    private static final String NON_NULL_ARGS_MSG = "Argumentos nao podem ser nulos ou vazios.";

    public SatDLL(DLL dll, List<File> satFiles) {
        super(dll, satFiles);
    }

    @Override
    public String enviarDadosVenda(int numeroSessao, String codigoAtivacao, byte[] bytesxml) {
        // isBlank rejects null, empty and whitespace-only codes; ArrayUtils.isEmpty already covers
        // a null array.
        if (StringUtils.isBlank(codigoAtivacao) || bytesxml == null || ArrayUtils.isEmpty(bytesxml)) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }

        final Function enviarDadosVenda = lib.getFunction("EnviarDadosVenda");
        // The byte array goes to native code as a pointer. No length argument is passed with it,
        // so a zero is appended and the native side reads it as a C string.
        return enviarDadosVenda.invokeString(new Object[]{numeroSessao, codigoAtivacao, ArrayUtils.add(bytesxml, (byte) 0)}, false);
    }
    
    @Override
    public String enviarDadosVenda(int numeroSessao, String codigoAtivacao, String xml) {
        // isAnyBlank fails if either value is null, empty or only whitespace.
        if (StringUtils.isAnyBlank(codigoAtivacao, xml)) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }
        final Function enviarDadosVenda = lib.getFunction("EnviarDadosVenda");
        return enviarDadosVenda.invokeString(new Object[]{numeroSessao, codigoAtivacao, xml}, false);
    }

    @Override
    public String cancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveAcesso, byte[] bytesxml) {
        // Same checks as the byte[] enviarDadosVenda, plus a non-blank access key.
        if (StringUtils.isBlank(codigoAtivacao) || StringUtils.isBlank(chaveAcesso) || bytesxml == null || bytesxml.length == 0) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }

        final Function cancelarUltimaVenda = lib.getFunction("CancelarUltimaVenda");
        // ArrayUtils.add returns a new array one element longer and leaves the caller's array
        // unchanged: three XML bytes are passed as four, the last being zero.
        return cancelarUltimaVenda.invokeString(new Object[]{numeroSessao, codigoAtivacao, chaveAcesso, ArrayUtils.add(bytesxml, (byte) 0)}, false);
    }

    @Override
    public String cancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveAcesso, String xml) {
        if (StringUtils.isAnyBlank(codigoAtivacao, chaveAcesso, xml)) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }

        final Function cancelarUltimaVenda = lib.getFunction("CancelarUltimaVenda");
        return cancelarUltimaVenda.invokeString(new Object[]{numeroSessao, codigoAtivacao, chaveAcesso, xml}, false);
    }

    @Override
    public String consultarSAT(int numeroSessao) {
        // No argument checks: the session number goes straight to the native call.
        final Function consultarSAT = lib.getFunction("ConsultarSAT");
        return consultarSAT.invokeString(new Object[]{numeroSessao}, false);
    }

    @Override
    public String testeFimAFim(int numeroSessao, String codigoAtivacao, byte[] bytesxml) {
        if (StringUtils.isBlank(codigoAtivacao) || bytesxml == null || bytesxml.length == 0) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }

        final Function testeFimAFim = lib.getFunction("TesteFimAFim");
        return testeFimAFim.invokeString(new Object[]{numeroSessao, codigoAtivacao, ArrayUtils.add(bytesxml, (byte) 0)}, false);
    }
    
    @Override
    public String consultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroSessaoConsultar) {
        // Only the activation code is checked; both session numbers are passed as given.
        if (StringUtils.isBlank(codigoAtivacao)) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }

        final Function consultarNumeroSessao = lib.getFunction("ConsultarNumeroSessao");
        return consultarNumeroSessao.invokeString(new Object[]{numeroSessao, codigoAtivacao, numeroSessaoConsultar}, false);
    }

    @Override
    public String desligarSAT() {
        final Function desligarSAT = lib.getFunction("DesligarSAT");
        // The export takes no arguments, so an empty array is passed.
        return desligarSAT.invokeString(new Object[0], false);
    }

    @Override
    public String consultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
        // Checks only the activation code, as consultarNumeroSessao does.
        if (StringUtils.isBlank(codigoAtivacao)) {
            throw new IllegalArgumentException(NON_NULL_ARGS_MSG);
        }

        final Function consultarStatusOperacional = lib.getFunction("ConsultarStatusOperacional");
        return consultarStatusOperacional.invokeString(new Object[]{numeroSessao, codigoAtivacao}, false);
    }
}
