package br.com.zenmeren.dll.lib.integradormfe;

import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.UnicodeReader;
import br.com.zenmeren.util.xml.Dom4JUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;

@Deprecated
class ResponseWatcher implements Runnable {
	private static final Logger LOG = Logger.getLogger(ResponseWatcher.class);
	private final WatchService watcher;
	private final File responseDir;

	private Map<String, ResponseData> responsesMap = new ConcurrentHashMap<>();
	static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();


	ResponseWatcher(File responseDir) throws IOException {
		this.responseDir = responseDir;
		this.watcher = FileSystems.getDefault().newWatchService();
		// Only modify events are registered; create and delete events in the directory are never
		// delivered.
		responseDir.toPath().register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);
	}

	/**
	 * Quando uma instancia dessa classe eh executada em uma Thread separada o
	 * monitoramento do diretorio eh iniciado. Toda vez que um arquivo eh modificado no
	 * diretorio o arquivo modificado, que contem o retorno da operacao, eh lido por
	 * processEvent.
	 */
	@Override
	public void run() {
		while (true) {
			try {
				WatchKey key = watcher.take();
				// ao entrar aqui, sinal que um arquivo da pasta de resposta foi modificado.
				for (WatchEvent<?> event : key.pollEvents()) {
					processEvent(event);
				}
				// Without reset the key stops queuing events, and the directory would no longer be
				// watched.
				key.reset();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and closes the watch service before leaving the loop,
				// which ends the watcher thread for good.
				Thread.currentThread().interrupt();
				IOUtils.closeQuietly(watcher);
				LOG.warn("O servico de monitoramento sera interrompido porque foi solicitada sua interrupcao por outro processo.");
				return;
			}
		}
	}

	/**
	 * Processa o arquivo modificado. O objeto da resposta eh inserido em um mapa para o
	 * posterior resgate por uma outra Thread.
	 *
	 * @param event Evento ocorrido.
	 */
	private void processEvent(WatchEvent<?> event) {
		try {
			if (event.context() instanceof Path) {
				Path path = (Path) event.context();
				String filename = path.toFile().getName();
				// The event context is a path relative to the watched directory, so it is resolved
				// against responseDir.
				String xml = getConteudoArquivo(new File(responseDir, filename));
				Document document = Dom4JUtil.parse(xml);
				ResponseData responseData = new ResponseData(document);
				String id = responseData.identificacao;
				if (StringUtils.isNotBlank(id)) {
					// para fins de debug e necessario gravar o retorno.
					LOG.debug(String.format("Resposta obtida para o comando %s:" + System.lineSeparator() + "%s", id, xml));

					// armazena em memoria o retorno da operacao para a posterior leitura.
					Object lock = getLock(id);
					// The put and notifyAll happen under the lock the waiter uses, so the entry is
					// in the map by the time the waiter regains the lock.
					synchronized (lock) {
						this.responsesMap.put(id, responseData);

						// notifica a Thread que realizou a operacao que sua resposta ja esta disponivel.
						lock.notifyAll();

						// exclui o objeto do mapa para que o GC o desaloque da memoria.
						LOCKS.remove(id);
					}
					LOG.debug("Enviada notificacao de resposta para lock " + id);
				} else {
					LOG.warn("O documento relacionado ao evento nao possui tag que permita identificacao do arquivo de origem. Será desconsiderado");
				}
			}
		} catch (IOException | DocumentException e) {
			// A file still being written fails here and is skipped; a later modify event on the
			// same file gets another attempt.
			LOG.error("Nao foi possivel abrir ou processar o arquivo criado na pasta de resposta. Talvez nao seja um xml valido ou o integrador ainda nao concluiu sua escrita.", e);
		} catch (Exception e) {
			LOG.error("Ouve uma falha nao identificavel la leitura do arquivo recebido. Ignorando evento.", e);
		}
	}

	private String getConteudoArquivo(File file) throws IOException {
		try (UnicodeReader reader = new UnicodeReader(new FileInputStream(file), "UTF-8")) {
			return Arquivo.getConteudos(reader);
        }
	}

	protected boolean containsKey(String identificacao) {
		return this.responsesMap.containsKey(identificacao);
	}

	protected ResponseData getAndRemoveValue(String identificacao) {
		return this.responsesMap.remove(identificacao);
	}

	/**
	 * Returns the lock shared by the watcher and the waiting caller for one key; computeIfAbsent keeps
	 * a single object per key when both create it concurrently, and never returns null.
	 */
	public static Object getLock(String key) {
		// adiciona o lock na lista apenas se ja nao estiver presente
		return LOCKS.computeIfAbsent(key, k -> new Object());
	}
}
